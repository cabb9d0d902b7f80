/*
 * Shows the About screen, whose label joins a localized prefix with a fixed version string.
 */
package com.dordezo.keepsolidsmartdns.scopes.about

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment

class AboutFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_about
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val aboutLabel = requireView().findViewById<TextView>(R.id.appVersionTV)
        // The version and build number are literal text here, not read from the package.
        aboutLabel.text = "${getString(R.string.S_APP_VERSION_LABEL)}1.16.3 (113)"
    }
}
