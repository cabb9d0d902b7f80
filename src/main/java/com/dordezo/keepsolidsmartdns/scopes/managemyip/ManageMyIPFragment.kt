/*
 * Screen for the account's IP in the presenter pattern. The presenter, resolved lazily from Koin,
 * gets the apply and reset taps. It answers through fillIP, which fills the edit field, and
 * updateIP, which shows the registered address.
 */
package com.dordezo.keepsolidsmartdns.scopes.managemyip

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.ip.IpPresenter
import app.ip.IpView
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.scopes.basemvp.BaseMvpFragment
import org.koin.android.ext.android.inject

/**
 * Shows the account's registered IP and registers the address typed in its field.
 */
class ManageMyIPFragment : BaseMvpFragment<IpView, IpPresenter>(), IpView {

    private val injectedPresenter: IpPresenter by inject()

    override fun getPresenter(): IpPresenter = injectedPresenter

    override fun getLayoutId(): Int = R.layout.fragment_manage_my_ip

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.applyTV).setOnClickListener {
            // The field is read at tap time, so the presenter gets whatever text is there then, an
            // empty string included.
            getPresenter().applyIp(requireView().findViewById<EditText>(R.id.ipET).text.toString())
        }
        view.findViewById<View>(R.id.resetTV).setOnClickListener {
            getPresenter().resetIp()
        }
    }

    /**
     * Both callbacks go through the nullable view, so a reply arriving after the view is destroyed
     * is dropped instead of throwing.
     */
    override fun fillIP(ip: String) {
        view?.findViewById<EditText>(R.id.ipET)?.setText(ip)
    }

    override fun updateIP(ip: String) {
        view?.findViewById<TextView>(R.id.registeredIpTV)?.text = ip
    }
}
