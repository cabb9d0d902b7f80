/*
 * Watches for connectivity changes and tells registered listeners that something changed. On
 * construction it registers with the system: a NetworkCallback on API 23 and later, and a
 * CONNECTIVITY_ACTION broadcast receiver before that. Every event takes the same path:
 * handleNetworkEvent, then startNetworkChangeRunnable, then the runnable, then notifyListeners.
 * Each listener is called synchronously on the thread that delivered the event, with no details,
 * so a listener must query state itself, for example through isNetworkAvailable. That method polls
 * the networks the system knows at the time of the call.
 */
package com.dordezo.keepsolidsmartdns.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.core.Logger
import app.core.NetworkListener
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import java.util.concurrent.CopyOnWriteArrayList

class NetworkUtils {

    private val TAG = this::class.java.simpleName

    /**
     * Iteration works on a snapshot, so a listener added during a notification pass is not called
     * until the next event.
     */
    private val listeners = CopyOnWriteArrayList<NetworkListener>()

    /**
     * The runnable is invoked directly, never posted, so notification happens on the caller's
     * thread.
     */
    private val connectivityChangeRunnable = Runnable { onConnectivityChanged(this) }

    private val connectivityChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // The intent's contents are ignored; any connectivity broadcast triggers the same
            // notification.
            handleNetworkEvent(this@NetworkUtils)
        }
    }

    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {

            @SuppressLint("NewApi")
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // onAvailable and onLost both produce the same argument-free notification.
                handleNetworkEvent(this@NetworkUtils)
            }

            @SuppressLint("NewApi")
            override fun onLost(network: Network) {
                super.onLost(network)
                handleNetworkEvent(this@NetworkUtils)
            }
        }

    init {
        // Each instance registers its own callback or receiver with the application context, so
        // KSDNSApplication.instance must exist before construction.
        registerNetworkListener()
    }

    fun notifyListeners() {
        listeners.forEach { it.onNetworkChanged() }
    }

    fun startNetworkChangeRunnable() {
        Logger.debug(TAG, "startNetworkChangeRunnable")
        connectivityChangeRunnable.run()
    }

    fun registerNetworkListener() {
        Logger.debug(TAG, "startNetworkListener")

        val connectivityManager = KSDNSApplication.instance.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(), networkCallback
            )
        } else {
            // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver the current
            // state at once.
            KSDNSApplication.instance.registerReceiver(
                connectivityChangeReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    private fun onConnectivityChanged(utils: NetworkUtils) {
        Logger.debug(utils.TAG, "connectivityChangeRunnable")
        utils.notifyListeners()
    }

    private fun handleNetworkEvent(utils: NetworkUtils) {
        utils.startNetworkChangeRunnable()
    }

    fun isNetworkAvailable(): Boolean {
        // If the service is missing or of another type, the network is reported as unavailable.
        val connectivityManager =
            KSDNSApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        val activeNetworkList = connectivityManager.allNetworks

        // Networks without capabilities are skipped; return@forEach moves on to the next network.
        activeNetworkList.forEach { network ->
            (connectivityManager.getNetworkCapabilities(network) ?: return@forEach).apply {
                // Wi-Fi, cellular, VPN or Ethernet counts even without the INTERNET capability,
                // while Bluetooth counts only with it. A Wi-Fi network lacking internet still
                // yields true.
                if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasTransport(
                        NetworkCapabilities.TRANSPORT_CELLULAR
                    )
                    || hasTransport(NetworkCapabilities.TRANSPORT_VPN) || hasTransport(
                        NetworkCapabilities.TRANSPORT_ETHERNET
                    )
                    ||
                    (hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) && hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    ))
                ) {
                    // Because forEach is inline, this returns from isNetworkAvailable itself on
                    // the first match.
                    return true
                }
            }
        }
        return false
    }

    fun addListener(listener: NetworkListener) {
        // Duplicates are kept, so a listener added twice is called twice per event.
        listeners.add(listener)
    }

}
