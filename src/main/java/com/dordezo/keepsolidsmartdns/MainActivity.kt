package com.dordezo.keepsolidsmartdns

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment
import com.dordezo.sdk.emaui.api.EMAHelper

/**
 * The launcher activity: its screens are fragments in R.id.fragmentContainer, starting with the
 * splash. Its intent (data, or extras target, bundleId and LAUNCH_ACTION) is read by HomeFragment.
 */
class MainActivity : BaseActivity() {

    /** The sign-in screens' Contact support opens the help center. */
    private val supportReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = getBaseRouter().showHelpCenter(this@MainActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        registerReceiver(supportReceiver, IntentFilter(EMAHelper.getSupportBroadcastAction(this)))
        // A recreated activity keeps the screens the fragment manager restores.
        if (savedInstanceState == null) {
            navigateHome()
        }
    }

    /**
     * After sign-in the app starts over from the splash, which loads the new account.
     */
    override fun onUserAuthorized() {
        restart()
    }

    override fun onDestroy() {
        unregisterReceiver(supportReceiver)
        super.onDestroy()
    }

    override fun getBaseFragment(): BaseFragment? = getBaseRouter().getCurrentBaseFragment()

    override fun getArgumentString(key: String): String? = intent?.getStringExtra(key)

    override fun getArgumentBoolean(key: String): Boolean? = intent?.extras?.getBoolean(key, false)
}
