/*
 * Shows the how-to-use screen, records in AppPreferences that it has been shown, and lets the user
 * share the instructions. Tapping the share icon builds the instruction text from string
 * resources. That text goes to NavigationManager.shareText, with the how-to-use label as title.
 */
package com.dordezo.keepsolidsmartdns.scopes.howtouse

import android.os.Bundle
import android.view.View
import app.core.AppPreferences
import app.navigation.NavigationManager
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_how_to_use.*
import org.koin.android.ext.android.inject

class HowToUseFragment : BaseFragment() {

    /**
     * Koin resolves the preferences lazily, on first access in onViewCreated.
     */
    val storage: AppPreferences by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Remember that the how-to-use page has been shown.
        storage.putBoolean("HOW_TO_USE_SHOWED", true)

        // shareIV comes from the synthetic layout binding, so the listener can only be set once
        // the view exists.
        shareIV.setOnClickListener { showHowToUse(it) }
    }

    override fun getLayoutId(): Int = R.layout.fragment_how_to_use

    private fun showHowToUse(it: View) {
        // Sections are split by a blank line, steps by single newlines, and the last hint has no
        // trailing newline.
        val howTo = StringBuilder().apply {
            // How to connect to DNS
            append(getString(R.string.S_HOW_TO_CONNECT_TO_DNS_LABEL)).append("\n\n")
            append(getString(R.string.S_TURN_THE_TOGGLE_SWITCH_ON_LABEL)).append("\n")
            append(getString(R.string.S_ALLOW_ADDING_DNS_CONFIG_LABEL)).append("\n\n")
            // How to manage your IP
            append(getString(R.string.S_HOW_TO_MANAGE_YOUR_IP_LABEL)).append("\n\n")
            append(getString(R.string.S_GO_TO_SETTINGS_LABEL)).append("\n")
            append(getString(R.string.S_ENTER_YOUR_NEW_IP_LABEL)).append("\n")
            append(getString(R.string.S_PRESS_UPDATE_IP_LABEL)).append("\n\n")
            // IP detection hint
            append(getString(R.string.S_IF_YOU_WANT_YOUR_IP_ADDRESS_TO_BE_DETECTED_LABEL))
        }.toString()
        NavigationManager.shareText(
            getBaseActivity(),
            getString(R.string.S_HOW_TO_USE_LABEL),
            howTo
        )
    }

}
