/*
 * Wires the settings screen: three rows open other screens through the base router, and two
 * switches mirror boolean preferences. Each switch takes its stored value before its listener is
 * attached and writes every change straight back under the same key. Only the night mode switch
 * also restarts the main activity.
 */
package com.dordezo.keepsolidsmartdns.scopes.mainscreen.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.core.AppPreferences
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment
import org.koin.android.ext.android.inject

/**
 * Settings tab: the help center, About and We recommend, and the night mode and automatic IP
 * sending switches.
 */
class SettingsFragment : BaseFragment() {

    /**
     * Resolved from Koin lazily, on its first read in onViewCreated.
     */
    private val storage: AppPreferences by inject()

    override fun getLayoutId(): Int = R.layout.fragment_settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.supportRL).setOnClickListener {
            getBaseRouter().showHelpCenter(getBaseActivity())
        }
        view.findViewById<View>(R.id.aboutRL).setOnClickListener {
            getBaseRouter().showAboutFragment()
        }
        view.findViewById<View>(R.id.weRecommendRL).setOnClickListener {
            getBaseRouter().showWeRecommendFragment()
        }

        val nightModeSwitch = view.findViewById<SwitchCompat>(R.id.nightModeSwitch)
        // Set while no listener exists, so restoring a stored true is not taken as a user change
        // that would write the key again and restart the activity.
        nightModeSwitch.isChecked = storage.getBoolean("FORCE_NIGHT_MODE")
        // The night mode is applied when the activity is created, so it starts again on Settings.
        nightModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            storage.putBoolean("FORCE_NIGHT_MODE", isChecked)
            getBaseRouter().restartMainActivity(activity, true)
        }

        val autoSendIpSwitch = view.findViewById<SwitchCompat>(R.id.autoSendIpSwitch)
        autoSendIpSwitch.isChecked = storage.getBoolean("AUTO_SEND_IP")
        autoSendIpSwitch.setOnCheckedChangeListener { _, isChecked ->
            storage.putBoolean("AUTO_SEND_IP", isChecked)
        }
    }
}
