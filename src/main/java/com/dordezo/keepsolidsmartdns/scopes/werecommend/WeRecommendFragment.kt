/*
 * Shows a fixed list of three recommended apps and lets the user open each one. onViewCreated
 * attaches the adapter and fills the list. onResume then checks each package against the
 * PackageManager and redraws. A tap launches the app if it is marked installed, or otherwise opens
 * its link through the base router. The items list is the same object the adapter draws from, so
 * each change to it is followed by a notify call.
 */
package com.dordezo.keepsolidsmartdns.scopes.werecommend

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ui.recommend.RecommendAdapter
import app.core.SchedulerProvider
import app.info.AppInfo
import app.adapter.ItemClickListener
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment

class WeRecommendFragment : BaseFragment(), ItemClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_werecommend

    private var viewDisposable: Disposable? = null
    private var resumeDisposable: Disposable? = null

    /**
     * Shared by reference with the adapter below; mutating it without notifyDataSetChanged leaves
     * the screen stale.
     */
    private val items = ArrayList<AppInfo>()
    private val adapter = RecommendAdapter(items, this)

    override fun OnItemClick(position: Int) {
        // The position comes from the adapter, so it indexes this same list.
        val item = items[position]
        // isInstalled is set by refreshInstalledStatus.
        if (item.isInstalled) {
            // Once the fragment is detached, activity is null and the tap is ignored.
            val context = activity ?: return
            val intent = context.packageManager.getLaunchIntentForPackage(item.packageName)
            // getLaunchIntentForPackage gives null for a package with no launchable activity; the
            // tap then does nothing.
            context.startActivity(intent ?: return)
        } else {
            getBaseRouter().openUri(Uri.parse(item.url))
        }
    }

    override fun onDestroyView() {
        viewDisposable?.dispose()
        viewDisposable = null

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        resumeDisposable?.dispose()
        resumeDisposable = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the store after installing or removing an app
        // updates the flags.
        refreshInstalledStatus()
        resumeDisposable = Single.just(Unit)
            .subscribeOn(SchedulerProvider.backgroundScheduler())
            .subscribe()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached before the list is filled, so it first sees an empty list and
        // relies on the notify in loadRecommendations.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        loadRecommendations()

        viewDisposable = Single.just(Unit)
            .subscribeOn(SchedulerProvider.backgroundScheduler())
            .subscribe()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshInstalledStatus() {
        // Leaves all flags unchanged when the fragment has no activity.
        val packageManager = activity?.packageManager ?: return

        items.forEach { appInfo ->
            try {
                // Only whether this call throws matters; its return value is discarded.
                packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_ACTIVITIES)
                appInfo.isInstalled = true
            } catch (e: PackageManager.NameNotFoundException) {
                // NameNotFoundException means the package is not present on the device.
                appInfo.isInstalled = false
            }
        }

        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged", "CheckResult")
    fun loadRecommendations() {
        // Clearing first keeps repeat calls from stacking entries: two calls still leave three
        // items, not six.
        items.clear()
        // Each entry pairs string and drawable resources with a package id and a store link for
        // that same id.
        items.add(
            AppInfo(
                R.string.VPN_UNLIMITED,
                R.string.S_VPN_UNLIMITED_PRODUCT_DESCRIPTION,
                R.drawable.ic_we_recommend_vpnu,
                "com.simplexsolutionsinc.vpn_unlimited",
                "https://play.google.com/store/apps/details?id=com.simplexsolutionsinc.vpn_unlimited"
            )
        )
        items.add(
            AppInfo(
                R.string.PASSWARDEN,
                R.string.PASSWARDEN_DESCRIPTION,
                R.drawable.ic_we_recommend_pw,
                "com.dordezo.passwarden",
                "https://play.google.com/store/apps/details?id=com.dordezo.passwarden"
            )
        )
        items.add(
            AppInfo(
                R.string.DNS_FIREWALL,
                R.string.DNSFW_DESCRIPTION,
                R.drawable.ic_we_recommend_fw,
                "com.dordezo.dnsfirewall",
                "https://play.google.com/store/apps/details?id=com.dordezo.dnsfirewall"
            )
        )

        adapter.notifyDataSetChanged()
    }
}
