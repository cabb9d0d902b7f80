/*
 * Inflates a no-connection layout into itself and forwards taps on its reload text to an optional
 * listener. Making the view visible also puts the dnsSwitch found in its hierarchy into the
 * NO_INTERNET state.
 */
package com.dordezo.keepsolidsmartdns.ui.customview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.NoInternetListener
import com.dordezo.keepsolidsmartdns.R

/**
 * attrs is non-null, so this view can only be built with an AttributeSet, as XML inflation
 * supplies.
 */
class NoInternetConnectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    var listener: NoInternetListener? = null

    init {
        initView()
    }

    @SuppressLint("InflateParams")
    fun initView() {
        // With this as root, the inflated children are attached to this LinearLayout, and the
        // returned view is this view.
        val view = LayoutInflater.from(context).inflate(R.layout.view_no_internet_connection, this)
        view.findViewById<TextView>(R.id.reloadTV).setOnClickListener { onReloadClicked(it) }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            // The state change runs in a posted runnable after the current message; the second
            // lookup tolerates the switch being gone by then.
            findViewById<BradaZaSwitch>(R.id.dnsSwitch).post {
                findViewById<BradaZaSwitch>(R.id.dnsSwitch)?.setSwitchState(BradaZaSwitch.SwitchState.NO_INTERNET)
            }
        }
    }

    fun onReloadClicked(view: View) {
        // Without a listener, a reload tap does nothing.
        listener?.onReloadClicked()
    }

}
