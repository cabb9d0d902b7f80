/*
 * Shows the DNS service's on/off state on the home screen through a switch, status texts and a DNS
 * address panel, and turns switch changes into connect, release and disconnect calls on the
 * injected ConnectionController. When the view is created it sets up listeners and syncs the UI.
 * It then routes a deep link, or forwards a launch action to the parent MainScreenFragment, or
 * shows a one-time subscription-expired dialog, and finally replaces the activity intent with a
 * cleared one. On resume, an account with time left and enough connections may get a rate-us
 * prompt, whose version and time are saved back to preferences. The controller drives updateUI,
 * updateStatus and switchOff through ConnectionView.
 */
package com.dordezo.keepsolidsmartdns.scopes.mainscreen.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.evernote.android.state.StateReflection
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import com.dordezo.keepsolidsmartdns.dns.KSDNSService
import com.dordezo.keepsolidsmartdns.scopes.basemvp.BaseMvpFragment
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.MainScreenFragment
import com.dordezo.keepsolidsmartdns.ui.customview.BradaZaSwitch
import app.connection.ConnectionController
import app.connection.ConnectionView
import app.core.AppPreferences
import app.core.DialogManager
import app.core.Logger
import app.core.calendarFromMillis
import app.core.daysBetween
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_home.*
import app.navigation.NavigationManager
import org.koin.android.ext.android.inject

class HomeFragment : BaseMvpFragment<ConnectionView, ConnectionController>(), ConnectionView {

    /**
     * The annotation marks this flag for saving in instance state, so the expired-subscription
     * dialog is not offered again when the fragment is recreated.
     */
    @StateReflection
    private var subscriptionExpiredShowed = false

    /**
     * Koin resolves these delegates lazily on first access, and the getters below only expose
     * them.
     */
    private val presenterDelegate by inject<ConnectionController>()

    private val appPrefsDelegate by inject<AppPreferences>()

    private val appPrefs: AppPreferences
        get() = appPrefsDelegate

    private val dialogHelperDelegate by inject<DialogManager>()

    private val dialogHelper: DialogManager
        get() = dialogHelperDelegate

    override fun onResume() {

        super.onResume()

        // A null account status, or one with zero or negative time left, skips the whole rate-us
        // check.
        appPrefs.getAccountStatus()?.takeIf { it.timeLeft() > 0L }?.let {

            val connectionCount = appPrefs.getInt("CONNECTION_COUNT")
            val rateUsShowedVersion = appPrefs.getString("RATE_US_SHOWED_VERSION")
            val rateUsShowedTimestamp = appPrefs.getLong("RATE_US_SHOWED_TIME")

            // Ask for a rating once per version, and at least 60 days after the last request
            if (connectionCount >= 3 && rateUsShowedVersion != "1.16.3") {

                // Reached only with at least 3 recorded connections and a stored version other
                // than the literal one. For example, a count of 5 with a different stored version
                // goes on to the day check.
                val showedCalendar = rateUsShowedTimestamp.calendarFromMillis()
                val currentCalendar = Calendar.getInstance()

                // The day count runs from the last prompt's time to now. With a prompt 59 days ago
                // nothing is shown, and at 60 days the dialog appears.
                val daysBetween = showedCalendar.daysBetween(currentCalendar)

                if (daysBetween >= 60L) {

                    dialogHelper.showThreeButtonDialog(
                        title = getString(R.string.RATE_US_TITLE),
                        msg = getString(R.string.RATE_US_TEXT),
                        context = getBaseActivity(),
                        cancelable = true,
                        positiveTitle = getString(R.string.RATE_US),
                        positiveCallback = { d, w -> onRateUsClick(d, w) },
                        negativeTitle = getString(R.string.NOT_NOW),
                        negativeCallback = { d, w -> onRateUsLaterClick(d, w) }
                    )

                    // The version and time are written as soon as the dialog is shown, whatever
                    // button is pressed later, so dismissing it still counts as shown.
                    appPrefs.putString("RATE_US_SHOWED_VERSION", "1.16.3")
                    appPrefs.putLong("RATE_US_SHOWED_TIME", System.currentTimeMillis())
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger.debug(LOG_TAG, "onViewCreated subscriptionExpiredShowed=$subscriptionExpiredShowed")

        // Listeners are set first. Passing true lets applySwitchState pick FORCE_ON when the
        // service is already running at view creation.
        setupListeners()

        updateUI(true)

        val deepLink = NavigationManager.getDeepLink(getBaseActivity().intent)

        Logger.debug(LOG_TAG, "onViewCreated url=$deepLink")

        // The paths are exclusive: a deep link goes to the router; otherwise a nonzero
        // LAUNCH_ACTION extra goes to the parent; otherwise the expired dialog may show.
        if (deepLink.isNullOrEmpty()) {
            var launchAction = getBaseActivity().intent.getIntExtra("LAUNCH_ACTION", 0)

            Logger.debug(LOG_TAG, "onViewCreated launchAction=$launchAction")

            // The cast requires this fragment to be a child of MainScreenFragment and throws
            // otherwise.
            if (launchAction != 0) {
                (parentFragment as MainScreenFragment).runLaunchAction(launchAction)
            } else {

                if (!subscriptionExpiredShowed) {

                    val deepLink = NavigationManager.getDeepLink(activity?.intent)

                    if (deepLink.isNullOrEmpty()) {

                        // Only a strictly negative timeLeft counts as expired, so an account with
                        // exactly zero gets neither this dialog nor the rate-us prompt.
                        appPrefs.getAccountStatus()?.takeIf { it.timeLeft() < 0L }?.let {
                            // The flag is set before the dialog is built, so a second pass through
                            // this method in the same saved state skips it.
                            subscriptionExpiredShowed = true

                            // The dialog is not cancelable, so it closes only through Get or
                            // Cancel.
                            dialogHelper.showThreeButtonDialog(
                                title = getString(R.string.S_SUBSCRIPTION_EXPIRED_ALERT_TITLE),
                                msg = getString(R.string.S_SUBSCRIPTION_EXPIRED_ALERT_MESSAGE),
                                context = getBaseActivity(),
                                cancelable = false,
                                positiveTitle = getString(R.string.S_GET),
                                positiveCallback = { d, w ->
                                    onSubscriptionGetClick(d, w)
                                },
                                negativeTitle = getString(R.string.S_CANCEL),
                                negativeCallback = { d, w ->
                                    onSubscriptionCancelClick(d, w)
                                }
                            )
                        }
                    }
                }
            }
        } else {
            getBaseRouter().handleDeepLink(getBaseActivity(), deepLink, getPresenter().getUserInfo())
        }

        // This runs on every path, including after routing a deep link, and the activity keeps the
        // returned intent.
        val clearIntent = NavigationManager.clearDeepLink(getBaseActivity().intent)
        getBaseActivity().intent = clearIntent
    }

    /**
     * Dialog callbacks receive the dialog and the pressed button id; these handlers use only the
     * dialog.
     */
    private fun onRateUsClick(d: DialogInterface, w: Int) {
        d.dismiss()
        getBaseRouter().openRateUsStore(getBaseActivity())
    }

    private fun onRateUsLaterClick(d: DialogInterface, w: Int) {
        d.dismiss()
    }

    private fun onSubscriptionGetClick(d: DialogInterface, w: Int) {
        d.dismiss()
        getBaseRouter().showPurchasesFragment()
    }

    private fun onSubscriptionCancelClick(d: DialogInterface, w: Int) {
        d.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun getPresenter(): ConnectionController {
        return presenterDelegate
    }

    fun setupListeners() {
        // ON connects only when the service is not running. OFF always releases the controller,
        // then disconnects only when the service is running. Any other state, such as FORCE_ON
        // from applySwitchState, is ignored.
        dnsSwitch.listener = object : BradaZaSwitch.SwitchListener {
            override fun onStateChanged(newState: BradaZaSwitch.SwitchState) {

                // The event is sent for every state change, before the new state is checked.
                KSDNSApplication.instance.firebaseAnalyticsHelper.sendEvent("bradaza_main_screen")

                when (newState) {
                    BradaZaSwitch.SwitchState.ON -> {
                        if (!KSDNSService.isServiceEnabled()) {
                            getPresenter().connect()
                        }
                    }
                    BradaZaSwitch.SwitchState.OFF -> {

                        getPresenter().release()

                        if (KSDNSService.isServiceEnabled()) {
                            getPresenter().disconnect()
                        }
                    }
                    else -> {
                        /*do nothing*/
                    }
                }
            }

            // The switch asks the live service state rather than keeping its own checked flag.
            override fun isChecked(): Boolean {
                return KSDNSService.isServiceEnabled()
            }
        }

        purchasesFL.setOnClickListener {
            onPurchasesClick(it)
        }

        statusDescriptionTV.setOnClickListener {
            onStatusDescriptionClick(it)
        }

        // A tap on this view is forwarded to the switch as a click.
        dnsSwitchFocusableView.setOnClickListener {
            onDnsSwitchFocusClick(it)
        }
    }

    /**
     * Without an access token the user is sent to showEma instead of purchases.
     */
    private fun onPurchasesClick(view: View) {
        val accessToken = KSFacade.getInstance().accessToken

        if (accessToken.isNullOrEmpty()) {
            getBaseRouter().showEma(getBaseFragment(), null)
        } else {
            getBaseRouter().showPurchasesFragment()
        }
    }

    private fun onStatusDescriptionClick(view: View?) {

        // Taps do nothing while the DNS service is off.
        if (!KSDNSService.isServiceEnabled()) return

        val accessToken = KSFacade.getInstance().accessToken

        if (accessToken.isNullOrEmpty()) {
            getBaseRouter().showEma(getBaseFragment(), null)
        } else {
            getBaseRouter().showManageMyIpFragment()
        }
    }

    private fun onDnsSwitchFocusClick(view: View?) {
        dnsSwitch.performClick()
    }

    /**
     * The label is chosen in order. An enabled service shows connected; otherwise a controller
     * reporting connected shows connecting; otherwise it shows disconnected. For example, service
     * off with the controller connected gives connecting.
     */
    override fun updateStatus() {

        val connectionState = KSDNSService.isServiceEnabled()

        statusTV.text = getString(
            when {
                connectionState -> {
                    R.string.S_CONNECTION_STATUS_CONNECTED
                }
                getPresenter().isConnected() -> {
                    R.string.S_CONNECTION_STATUS_CONNECTING
                }
                else -> {
                    R.string.S_CONNECTION_STATUS_DISCONNECTED
                }
            }
        )
    }

    override fun updateUI(afterViewCreated: Boolean) {

        val connectionState = KSDNSService.isServiceEnabled()

        // The service state is read now, but the switch update is posted to run later on the
        // switch's message queue.
        dnsSwitch.post {
            applySwitchState(connectionState, afterViewCreated)
        }

        // When detached, the method stops here, while the posted switch update is still pending.
        val activity = activity ?: return

        // The blot is hidden only while connected in day mode; in every other case it is visible.
        dnsBlotIV.visibility = when (connectionState) {
            true -> {
                when {
                    !appPrefs.isNightMode(getBaseActivity().resources.configuration) -> View.INVISIBLE
                    else -> View.VISIBLE
                }
            }
            else -> {
                View.VISIBLE
            }
        }

        // The IP text uses the title color only while connected in day mode, and white otherwise.
        val color = ContextCompat.getColor(activity, when (connectionState) {
            true -> when {
                !appPrefs.isNightMode(getBaseActivity().resources.configuration) -> R.color.settings_item_title
                else -> android.R.color.white
            }
            else -> {
                android.R.color.white
            }
        })

        choosedDNSIPTV.setTextColor(color)

        // An empty or missing primary DNS hides the whole address panel.
        if (appPrefs.getPrimaryDns().isNullOrEmpty()) {
            dnsIPsLayout.visibility = View.GONE
        } else {
            choosedDNSIPTV.text = appPrefs.getPrimaryDns()
            dnsIPsLayout.visibility = View.VISIBLE
        }

        dnsIPsLayout.setBackgroundResource(
            when (connectionState) {
                true -> R.drawable.dns_bg_connected
                else -> R.drawable.dns_bg
            }
        )

        statusTV.setTextColor(
            ContextCompat.getColor(
                activity, when (connectionState) {
                    true -> R.color.connected
                    else -> R.color.disconnected
                }
            )
        )

        updateStatus()

        // The hint color is reset on every call, so an error color from an earlier call does not
        // stay when the tip text returns.
        statusDescriptionTV.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.homeScreenStatusHintColor))

        // While connected, the checks run in priority order. A missing account status or a missing
        // token gives the not-registered error; an IP differing from the whitelisted one gives the
        // mismatch error; otherwise the on tip is shown.
        if (connectionState) {

            if (appPrefs.getAccountStatus() == null) {
                statusDescriptionTV.setText(R.string.S_CURRENT_IP_NOT_REGISTERED_ALERT_MESSAGE)
                statusDescriptionTV.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.error_message))
            } else {

                val accessToken = KSFacade.getInstance().accessToken

                when {
                    accessToken.isNullOrEmpty() -> {
                        statusDescriptionTV.setText(R.string.S_CURRENT_IP_NOT_REGISTERED_ALERT_MESSAGE)
                        statusDescriptionTV.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.error_message))
                    }
                    // When both IPs are null they compare equal, and this falls through to the on
                    // tip.
                    appPrefs.getAccountStatus()?.currentIp != appPrefs.getAccountStatus()?.whitelistedIp -> {
                        statusDescriptionTV.setText(R.string.S_CURRENT_IP_NOT_MATCH_REGISTERED_IP_ALERT_MESSAGE)
                        statusDescriptionTV.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.error_message))
                    }
                    else -> {
                        statusDescriptionTV.setText(R.string.S_DNS_ON_TIP)
                    }
                }
            }
        } else {
            statusDescriptionTV.setText(R.string.S_DNS_OFF_TIP)
        }
    }

    override fun switchOff() {
        // The controller calls this through ConnectionView to move the switch to OFF.
        dnsSwitch.setSwitchState(BradaZaSwitch.SwitchState.OFF, true)
    }

    /**
     * Mapping: a running service with afterViewCreated true gives FORCE_ON, a running service with
     * false gives ON, and a stopped service gives OFF.
     */
    private fun applySwitchState(connectionState: Boolean, afterViewCreated: Boolean) {
        val switchState = when {
            connectionState -> {
                when {
                    afterViewCreated -> BradaZaSwitch.SwitchState.FORCE_ON
                    else -> BradaZaSwitch.SwitchState.ON
                }
            }
            else -> {
                BradaZaSwitch.SwitchState.OFF
            }
        }

        // The posted call may run after the view is gone, so the switch is reached through a safe
        // call.
        dnsSwitch?.setSwitchState(switchState)
    }
}
