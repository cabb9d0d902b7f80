/*
 * Drives the home screen's connect and disconnect actions for a DNS service and keeps its view in
 * step with local broadcasts. onCreate registers three receivers on LocalBroadcastManager and
 * onDestroy unregisters the same three, so the two calls must be paired and made while the view
 * still has an activity. When no access token exists, connect enables KSDNSService at once.
 * Otherwise it first fetches the account status, may push the current IP through the repository,
 * and enables the service only if that chain succeeds. The disposable from that chain is shared by
 * connect, release and isConnected.
 */
package com.dordezo.keepsolidsmartdns.scopes.mainscreen.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import app.base.BasePresenter
import app.connection.ConnectionController
import app.connection.ConnectionView
import app.core.ActivityRunner
import app.core.DialogManager
import app.core.Logger
import api.bradaza.AccountService
import api.bradaza.BradaZaRepository
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.dns.KSDNSService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class HomePresenter(
    private val apiManager: BradaZaRepository,
    private val dialogProvider: DialogManager,
    private val ksdnsFacade: AccountService
): BasePresenter<ConnectionView>(), ConnectionController {

    /**
     * Holds the subscription to the account chain that connect starts; release disposes and clears
     * it, and isConnected reads its disposed flag.
     */
    private var connectDisposable: Disposable? = null

    /**
     * A status change broadcast only refreshes the view on the UI thread; the intent is logged but
     * not otherwise read.
     */
    private val statusChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.warning(logTag, "broadcastReceiver ${intent?.action} ${KSDNSService.isServiceEnabled()}")
            ActivityRunner.runOnUiThread(view?.getBaseActivity()) {
                view?.updateUI()
            }
        }
    }

    /**
     * Reacts to the service start broadcast by running the IP registration check on the UI thread,
     * since that check may show a dialog.
     */
    private val serviceStartedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.warning(logTag, "serviceStartedBroadcastReceiver ${intent?.action} ${KSDNSService.isServiceEnabled()}")
            ActivityRunner.runOnUiThread(view?.getBaseActivity()) {
                checkIpRegistration()
            }
        }
    }

    private val accountStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.warning(logTag, "broadcastReceiver ${intent?.action} ${KSDNSService.isServiceEnabled()}")
            ActivityRunner.runOnUiThread(view?.getBaseActivity()) {
                view?.updateUI()
            }
        }
    }

    /**
     * With no access token, it offers a dialog whose action opens showEma. With a token, it
     * compares currentIp with whitelistedIp from the model's account status and offers a dialog to
     * update the IP only when they differ. For example, currentIp "a" and whitelistedIp "b" show
     * the update dialog. If the status is missing, both sides are null and compare equal, so
     * nothing is shown.
     */
    private fun checkIpRegistration() {
        view?.getBaseActivity()?.let { activity ->
            fun showIpRegistrationAlert() {
                val accessToken = KSFacade.getInstance().accessToken
                if (accessToken.isNullOrEmpty()) {
                    val message = activity.getString(R.string.S_CURRENT_IP_NOT_REGISTERED_ALERT_MESSAGE)
                    val cancel = activity.getString(android.R.string.cancel)
                    val cancelListener = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }
                    val action = activity.getString(R.string.S_CURRENT_IP_NOT_REGISTERED_ALERT_ACTION_TITLE)
                    val actionListener = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        view?.getBaseRouter()?.showEma(view?.getBaseFragment(),
                            null
                        )
                    }
                    dialogProvider.showThreeButtonDialog(
                        null,
                        message,
                        activity,
                        true,
                        cancel,
                        cancelListener,
                        action,
                        actionListener
                    )
                } else {
                    if (this@HomePresenter.model.getAccountStatus()?.currentIp != this@HomePresenter.model.getAccountStatus()?.whitelistedIp) {
                        val message = activity.getString(R.string.S_CURRENT_IP_NOT_MATCH_REGISTERED_IP_ALERT_MESSAGE)
                        val cancel = activity.getString(android.R.string.cancel)
                        val cancelListener = DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        }
                        val action = activity.getString(R.string.S_UPDATE_IP_ALERT_ACTION_TITLE)
                        val actionListener = DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            view?.getBaseRouter()?.showManageMyIpFragment()
                        }
                        dialogProvider.showThreeButtonDialog(
                            null,
                            message,
                            activity,
                            true,
                            cancel,
                            cancelListener,
                            action,
                            actionListener)
                    }
                }
            }
            // The alert is skipped, not deferred, once the activity has saved its state, so a
            // start broadcast arriving then shows nothing.
            if (!activity.isStateSaved()) {
                showIpRegistrationAlert()
            }
        }
    }

    /**
     * Without a token, the account request is bypassed and the service is enabled directly.
     */
    override fun connect() {
        val accessToken = KSFacade.getInstance().accessToken
        if (accessToken.isNullOrEmpty()) {
            view?.getBaseActivity()?.let {
                KSDNSService.enable(it)
            }
        } else {
            // If AUTO_SEND_IP is false, the fetched status passes through unchanged. On success
            // the service is enabled. On failure the view is switched off, the error goes to
            // handleError and the status is refreshed. No scheduler is set here, so threading
            // depends on the Singles returned by the services.
            connectDisposable = ksdnsFacade.fetchAccountStatus()
                .flatMap { status ->
                    // When enabled, the current IP is sent to the account before the service starts
                    if (model.getBoolean("AUTO_SEND_IP")) {
                        apiManager.updateUserIpRx(status.currentIp)
                    } else {
                        Single.just(status)
                    }
                }
                .subscribe( {
                    view?.getBaseActivity()?.let {
                        KSDNSService.enable(it)
                    }
                }, {
                    view?.switchOff()
                    handleError(it)
                    view?.updateStatus()
                })
            // Runs right after subscribing, so the view refreshes while the request may still be
            // pending.
            view?.updateStatus()
        }
    }

    /**
     * Receivers are registered before super.onCreate. If the view has no activity at this point,
     * nothing is registered.
     */
    override fun onCreate() {
        view?.getBaseActivity()?.let {
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(statusChangedReceiver, IntentFilter("com.dordezo.keepsolidsmartdns.KSDNS_STATUS_CHANGED"))
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(serviceStartedReceiver, IntentFilter("com.dordezo.keepsolidsmartdns.KSDNS_SERVICE_STARTED"))
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(accountStatusReceiver, IntentFilter("ACCOUNT_STATUS_CHANGED"))
        }
        super.onCreate()
    }

    /**
     * Unregisters before super.onDestroy, while the view and its activity are still reachable.
     */
    override fun onDestroy() {
        view?.getBaseActivity()?.let {
            LocalBroadcastManager.getInstance(it)
                .unregisterReceiver(statusChangedReceiver)
            LocalBroadcastManager.getInstance(it)
                .unregisterReceiver(serviceStartedReceiver)
            LocalBroadcastManager.getInstance(it)
                .unregisterReceiver(accountStatusReceiver)
        }

        super.onDestroy()
    }

    /**
     * Disposing stops an in-flight chain before it can enable the service; it does not disable a
     * service that is already running.
     */
    override fun release() {
        connectDisposable?.dispose()
        connectDisposable = null
    }

    /**
     * True only while connectDisposable is non-null and not disposed. It is false before any
     * token-based connect and after release.
     */
    override fun isConnected(): Boolean = connectDisposable?.isDisposed?.let {
        !it
    } ?: false

    /**
     * Only disables the service; a pending connect chain stays subscribed until release is called.
     */
    override fun disconnect() {
        view?.getBaseActivity()?.let {
            KSDNSService.disable(it)
        }
    }

    /**
     * Returns the model's stored user info, which may be null.
     */
    override fun getUserInfo(): KSAccountUserInfo? = model.loadUserInfo()
}
