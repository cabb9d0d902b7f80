/*
 * Lets the user register a chosen IP address for the account and fetch the address the server
 * currently sees, keeping the shown registered address up to date. applyIp and resetIp each show a
 * progress dialog and subscribe to a repository call; the result handlers hide the dialog and
 * either update the view or pass the error to handleError. Subscriptions go into the base class's
 * disposables. Between onCreate and onDestroy, a local broadcast receiver redraws the registered
 * address whenever "ACCOUNT_STATUS_CHANGED" is sent.
 */
package com.dordezo.keepsolidsmartdns.scopes.managemyip

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.base.BasePresenter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.ActivityRunner
import app.core.Logger
import app.ip.IpPresenter
import app.ip.IpView
import api.bradaza.BradaZaRepository
import com.dordezo.keepsolidsmartdns.api.response.AccountStatus
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import com.dordezo.keepsolidsmartdns.dns.KSDNSService
import org.koin.core.component.KoinComponent

class ManageMyIPPresenter(private val apiManager: BradaZaRepository) : BasePresenter<IpView>(),
    IpPresenter, KoinComponent {

    override fun applyIp(ip: String) {
        KSDNSApplication.getInstance().firebaseAnalyticsHelper.sendEvent("managemyip_via_settings")

        view?.showProgressDialog()

        // If disposables is null, the subscription is still made but never added to it.
        disposables?.add(apiManager.updateUserIpRx(ip)
            .subscribe({ aStatus ->
                onIpUpdateSuccess(ip, aStatus)
            }, { e ->
                onIpUpdateError(e)
            }))
    }

    /**
     * Listens for the account-status-changed local broadcast and re-reads the stored status on the
     * activity's UI thread, so the shown address follows changes made elsewhere.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.warning(
                logTag,
                "broadcastReceiver ${intent?.action} ${KSDNSService.isServiceEnabled()}"
            )
            ActivityRunner.runOnUiThread(this@ManageMyIPPresenter.view?.getBaseActivity()) {
                showRegisteredIp()
            }
        }
    }

    /**
     * Does nothing when the model holds no account status; a null whitelistedIp is shown as an
     * empty string.
     */
    private fun showRegisteredIp() {
        model.getAccountStatus()?.let {
            view?.updateIP(it.whitelistedIp ?: "")
        }
    }

    override fun onCreate() {
        // Registration needs an attached view with an activity; without one, no broadcasts are
        // received.
        view?.getBaseActivity()?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(broadcastReceiver,
                IntentFilter("ACCOUNT_STATUS_CHANGED")
            )
        }
        // The registered address shows at once, from the account status saved last.
        showRegisteredIp()

        super.onCreate()
    }

    override fun onDestroy() {
        view?.getBaseActivity()?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(broadcastReceiver)
        }
        super.onDestroy()
    }

    /**
     * Only loads the account status and puts its currentIp into the input; no update call is made
     * until applyIp runs.
     */
    override fun resetIp() {
        view?.showProgressDialog()
        disposables?.add(apiManager.getAccountStatus()
            .subscribe({ aStatus ->
                onIpStatusLoaded(aStatus)
            }, { e ->
                onIpStatusError(e)
            }))
    }

    private fun onIpStatusLoaded(status: AccountStatus) {
        view?.hideProgressDialog()
        view?.fillIP(status.currentIp)
    }

    private fun onIpStatusError(e: Throwable) {
        view?.hideProgressDialog()
        handleError(e)
    }

    private fun onIpUpdateSuccess(ip: String, aStatus: AccountStatus) {
        view?.hideProgressDialog()

        // Success is reported through the view's showError call, using the platform's OK string as
        // the text.
        view?.getBaseActivity()?.let {
            view?.showError(it.getString(android.R.string.ok))
        }
        // Shows the address that was sent, not a value read back from aStatus.
        view?.updateIP(ip)
    }

    private fun onIpUpdateError(e: Throwable) {
        view?.hideProgressDialog()
        handleError(e)
    }
}
