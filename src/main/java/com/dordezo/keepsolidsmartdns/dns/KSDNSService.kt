/*
 * Runs a foreground VpnService that sets up a VPN interface carrying the two stored DNS servers
 * and keeps it open until told to stop. A worker thread builds and establishes the interface, then
 * sleeps in a loop until the running flag is cleared. The companion object is the control surface.
 * enable asks for VPN consent or proceeds at once, handleActivityResult starts the service with
 * the enable action, and disable sends the disable action and then stops the service; status
 * changes go out as local broadcasts. Network events are debounced for 5 seconds on a main-thread
 * handler, then the account status is fetched and the current IP is reported if enabled. stopVpn
 * is the shared teardown for the disable action, onRevoke, onDestroy and the worker's exit.
 */
package com.dordezo.keepsolidsmartdns.dns

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor

import androidx.core.app.NotificationCompat

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.MainActivity
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.response.AccountStatus
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity

import app.core.AppPreferences
import app.core.Logger

import api.bradaza.AccountService
import api.bradaza.BradaZaRepository

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import io.reactivex.Single
import io.reactivex.SingleSource

import io.reactivex.disposables.Disposable

import org.koin.android.ext.android.inject

import java.net.InetAddress

@SuppressLint("CheckResult")
class KSDNSService : VpnService(), Runnable {

    /**
     * Injected lazily through Koin and read only through accountRepository.
     */
    private val repositoryLazy: AccountService by inject()

    private val accountRepository get() = repositoryLazy

    private val storageLazy: AppPreferences by inject()
    private val storage
        get() = storageLazy

    private val bradaZaRepository: BradaZaRepository by inject()

    /**
     * Static state and entry points, so callers can start, stop or query the service without
     * holding an instance.
     */
    companion object Control {
        val logTab: String = KSDNSService::class.java.simpleName
        // Set to true when the enable action is handled and to false at the start of stopVpn, so
        // it shows what was requested, not whether establish succeeded.
        private var enabled = false

        // Both network sources, the callback and the receiver, come through here into the 5-second
        // debounce.
        private fun onNetworkChanged(service: KSDNSService) {
            service.scheduleNetworkChange()
        }

        // Runs on the main looper once events have been quiet for 5 seconds. It disposes any
        // earlier request first, so only the latest request can deliver a result. Without a
        // non-empty access token it does nothing more.
        private fun onConnectivityChanged(service: KSDNSService) {
            Logger.debug(logTab, "connectivityChangeRunnable")
            service.disposable?.dispose()
            service.disposable = null
            Logger.debug(
                logTab,
                "connectivityChangeRunnable storage.getBoolean(Storage.AUTO_SEND_IP).not() ${!service.storage.getBoolean("AUTO_SEND_IP")}"
            )

            Logger.debug(logTab, "connectivityChangeRunnable request")
            val at = KSFacade.getInstance().accessToken
            if (!at.isNullOrEmpty()) {
                // Fetches the account status, optionally reports its IP, then announces the
                // change; errors are only printed.
                service.disposable = service.accountRepository.fetchAccountStatus()
                    .flatMap { account -> service.sendIpIfEnabled(account) }
                    .subscribe(
                        { status -> service.broadcastAccountStatus(status) },
                        { e -> printError(e) }
                    )
            }
        }

        // Reports the current IP only when auto-sending is enabled
        private fun KSDNSService.sendIpIfEnabled(account: AccountStatus): SingleSource<AccountStatus> {
            Logger.debug(logTab, "connectivityChangeRunnable ${account.currentIp}")
            if (!storage.getBoolean("AUTO_SEND_IP")) {
                return Single.just(account)
            }
            // The Single from the IP update replaces the fetched account as the value passed on to
            // the broadcast.
            return accountRepository.updateUserIpRx(account.currentIp)
        }

        private fun KSDNSService.broadcastAccountStatus(status: AccountStatus) {
            // The intent carries no extras, so receivers must read any new status themselves.
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("ACCOUNT_STATUS_CHANGED"))
        }

        private fun printError(e: Throwable) {
            e.printStackTrace();
        }

        // The disable action reaches stopVpn through onStartCommand, and stopService leads to
        // onDestroy, which calls stopVpn again. A repeat call is tolerated because stopVpn nulls
        // its fields and broadcasts only when a worker existed.
        fun disable(context: Context) {
            Logger.warning(logTab, "disableService")
            context.startService(
                Intent(context, KSDNSService::class.java)
                    .setAction("com.dordezo.keepsolidsmartdns.ACTION_DISABLE")
            )
            context.stopService(Intent(context, KSDNSService::class.java))
        }

        // VpnService.prepare returns an Intent when the user still has to grant VPN consent. In
        // that case the consent screen opens with request code 7001, this returns false, and the
        // caller must pass the result on to handleActivityResult. A null result means consent is
        // already held, so the service starts at once and this returns true.
        fun enable(activity: BaseActivity): Boolean {
            Logger.warning(logTab, "enableService")
            val prepare = prepare(KSDNSApplication.instance)
            var started = false
            if (prepare != null) {
                activity.startActivityForResult(prepare, 7001)
            } else {
                handleActivityResult(activity, 7001, Activity.RESULT_OK, null)
                started = true
            }
            return started
        }

        // Starts the service only on RESULT_OK, but sends both broadcasts whatever the result, so
        // listeners should check isServiceEnabled.
        fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            if (resultCode == Activity.RESULT_OK) {
                activity.startService(
                    Intent(activity, KSDNSService::class.java)
                        .setAction("com.dordezo.keepsolidsmartdns.ACTION_ENABLE")
                )
            }
            val i = Intent("com.dordezo.keepsolidsmartdns.KSDNS_SERVICE_STARTED")
            LocalBroadcastManager.getInstance(activity).sendBroadcast(i)

            broadcastStatusChanged(activity)
        }

        fun broadcastStatusChanged(context: Context) {
            val intent = Intent("com.dordezo.keepsolidsmartdns.KSDNS_STATUS_CHANGED")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun isServiceEnabled() = enabled
    }

    private var vpnInterface: ParcelFileDescriptor? = null
    /**
     * Non-null while a worker is running. onStartCommand uses it to avoid starting a second
     * thread, and run compares it with the current thread on exit.
     */
    private var workerThread: Thread? = null
    /**
     * Loop flag for run, cleared by stopVpn from another thread.
     */
    private var running = false
    private val cache = HashMap<String, String>()
    /**
     * The in-flight account request. Each debounced network change replaces it, and onDestroy
     * disposes it.
     */
    private var disposable: Disposable? = null

    /**
     * On Android O and later it creates the low-importance channel before building; re-creating an
     * existing channel id is harmless. Both PendingIntents are immutable, which targets from
     * Android 12 on must declare.
     */
    private fun buildNotification(): Notification {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "dordezo_dns_service";
            val channel = NotificationChannel(
                channelId,
                "ExampleService",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder(this, channelId)
        } else {
            NotificationCompat.Builder(this)
        }

        val intent = Intent("com.dordezo.keepsolidsmartdns.STATUS_BAR_DISABLE")
        intent.setClass(this@KSDNSService, KSDNSNotificationBroadcastReceiver::class.java)
        // Tapping the notification body opens MainActivity.
        val disablePendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )

        builder
            .setWhen(0L)
            .setContentTitle(getString(R.string.S_CONNECTION_STATUS_CONNECTED))
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setSmallIcon(R.drawable.notification_icon)
            .setAutoCancel(false)
            .setOngoing(true)
            .setContentIntent(disablePendingIntent)
            .addAction(
                0,
                getString(R.string.S_DISCONNECT),
                PendingIntent.getBroadcast(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            )

        return builder.build()
    }

    /**
     * Removing before posting debounces bursts: onLost and then onAvailable one second later
     * produce a single run, 5 seconds after onAvailable.
     */
    private fun scheduleNetworkChange() {
        Logger.debug(logTab, "startNetworkChangeRunnable")
        handler.removeCallbacks(networkChangeRunnable)
        handler.postDelayed(networkChangeRunnable, 5000)
    }

    /**
     * Registers the network listener that matches the API level, and goes foreground right away
     * with notification id 5678.
     */
    override fun onCreate() {
        super.onCreate()

        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val builder = NetworkRequest.Builder()
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback)
        } else {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(connectivityReceiver, filter)
        }

        startForeground(5678, buildNotification())
    }

    /**
     * Unregisters through the same API-level branch as onCreate and cancels any pending debounce,
     * so the runnable cannot fire after destroy.
     */
    override fun onDestroy() {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } else {
            unregisterReceiver(connectivityReceiver)
        }

        handler.removeCallbacks(networkChangeRunnable)

        disposable?.dispose()
        disposable = null

        stopVpn()
    }

    /**
     * A null intent or an unknown action does nothing and returns START_NOT_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (intent != null && intent.action != null) {
            when (intent.action) {
                "com.dordezo.keepsolidsmartdns.ACTION_ENABLE" -> {
                    // Both DNS servers are required. Without them the service stops itself and is
                    // not restarted.
                    if (storage.getPrimaryDns() == null || storage.getSecondaryDns() == null) {
                        stopSelf()
                        return START_NOT_STICKY
                    }

                    enabled = true

                    // Counts each enable for a logged-in user, including enables while a worker is
                    // already running.
                    if (storage.loadUserInfo() != null) {
                        storage.putInt("CONNECTION_COUNT", storage.getInt("CONNECTION_COUNT") + 1)
                    }

                    // Prevents a second worker when enable arrives again, for example as a
                    // redelivered intent.
                    if (workerThread == null) {
                        this.workerThread = Thread(this, "KSDNSThread")
                        running = true
                        this.workerThread?.start()
                    }
                    broadcastStatusChanged(this)
                    // If the process is killed, the system restarts the service and redelivers
                    // this enable intent, which rebuilds the tunnel.
                    return START_REDELIVER_INTENT
                }
                "com.dordezo.keepsolidsmartdns.ACTION_DISABLE" -> {
                    stopVpn()
                }
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Closing the interface tears down the tunnel. Clearing running and interrupting wakes the
     * worker from its sleep at once. Nulling workerThread stops the worker's finally block from
     * calling this again. stopSelf runs every time, but the status broadcast is sent only if a
     * worker existed.
     */
    fun stopVpn() {
        Logger.debug(logTab, "stopThread")
        enabled = false
        var wasRunning = false
        try {
            vpnInterface?.close()
            vpnInterface = null

            if (this.workerThread != null) {
                this.running = false
                wasRunning = true
                this.workerThread?.interrupt()
                this.workerThread = null
            }
            cache.clear()
        } catch (e: Exception) {
            Logger.logException(logTab, e)
        }
        stopSelf()
        if (wasRunning) {
            Logger.warning(logTab, "KSDNS service has stopped")
            broadcastStatusChanged(this)
        }

    }

    /**
     * Runs on the worker thread. Any exception ends the worker, and the finally block then tears
     * down.
     */
    override fun run() {

        try {
            val builder = Builder().setSession(getString(R.string.APP_NAME))
            builder.setConfigureIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    Intent(this, MainActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
            // Throws IllegalArgumentException if a DNS value was cleared after onStartCommand
            // checked it; the catch below handles it.
            val dnsServerPrimary = requireNotNull(storage.getPrimaryDns()) { "DNSServerPrimary == null" }
            val dnsServerSecondary = requireNotNull(storage.getSecondaryDns()) { "DNSServerSecondary == null" }
            val addresses = arrayOf("10.0.34.1", "192.0.12.1", "192.168.43.1")
            val addressProbeCount = addresses.size
            var addressIndex = 0
            // Use the first interface address the system accepts
            while (addressIndex < addressProbeCount)
                try {
                    val address = addresses[addressIndex]
                    builder.addAddress(address, 24)
                    break
                } catch (e: IllegalArgumentException) {
                    addressIndex++
                }

            // A literal IP is parsed without a lookup; a host name needs DNS and can throw
            // UnknownHostException.
            val primaryInetAddress = InetAddress.getByName(dnsServerPrimary)
            val secondaryInetAddress = InetAddress.getByName(dnsServerSecondary)
            builder.addDnsServer(primaryInetAddress)
            builder.addDnsServer(secondaryInetAddress)

            // Play Store traffic bypasses the VPN. If that package is not installed,
            // PackageManager.NameNotFoundException ends the worker through the catch.
            builder.addDisallowedApplication("com.android.vending")

            // Returns null when the app lacks VPN consent; the wait loop below still runs until
            // stopVpn.
            vpnInterface = builder.establish();
            Logger.warning(logTab, "KSDNS service is started ${dnsServerPrimary} HostAddress ${primaryInetAddress.hostAddress}")
            Logger.warning(logTab, "KSDNS service is started ${dnsServerSecondary} HostAddress ${secondaryInetAddress.hostAddress}")
            // The service field holds the interface open, so this loop only waits. An interrupt
            // from stopVpn makes sleep throw, and the worker exits through the catch.
            while (running) {
                Thread.sleep(1000)
            }

        } catch (e: Exception) {
            Logger.logException(logTab, e)
        } finally {
            Logger.debug(logTab, "quit")
            // Runs on every exit, including a failed establish or address lookup, while this thread
            // is still the service's worker. After stopVpn it is not, so the status broadcast is
            // not sent twice, and a worker started since keeps its tunnel.
            if (workerThread == Thread.currentThread()) stopVpn()
        }
    }

    /**
     * Called when the user revokes consent or another VPN takes over.
     */
    override fun onRevoke() {
        stopVpn()
    }

    /**
     * Debounced network work and its Rx subscription call start on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * The path for devices below API 23, registered only in onCreate's else branch.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            onNetworkChanged(this@KSDNSService)
        }
    }

    /**
     * NewApi is suppressed because this callback is registered only on API 23 and above.
     */
    @SuppressLint("NewApi")
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            onNetworkChanged(this@KSDNSService)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            onNetworkChanged(this@KSDNSService)
        }
    }

    private val networkChangeRunnable = Runnable {
        onConnectivityChanged(this@KSDNSService)
    }

}
