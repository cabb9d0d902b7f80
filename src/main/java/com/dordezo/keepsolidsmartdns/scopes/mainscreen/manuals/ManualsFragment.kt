/*
 * Shows a list of manuals in a RecyclerView and opens a tapped manual in a web view through the
 * base router. The presenter is injected with Koin and asked to load manuals once the view exists.
 * The ManualsView methods refill the list and toggle the progress bar and no-internet error view.
 * The fragment and its adapter share one list, so updates change that list in place and then
 * notify the adapter.
 */
package com.dordezo.keepsolidsmartdns.scopes.mainscreen.manuals

import android.os.Bundle
import android.text.SpannableString
import android.view.View

import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.response.Manual
import com.dordezo.keepsolidsmartdns.scopes.basemvp.BaseMvpFragment

import app.callbacks.NoInternetListener

import app.adapter.ItemClickListener

import app.core.SpanUtils

import kotlinx.android.synthetic.main.fragment_manuals.*

import org.koin.android.ext.android.inject

import app.manuals.ManualsAdapter
import app.manuals.ManualsPresenter
import app.manuals.ManualsView

class ManualsFragment : BaseMvpFragment<ManualsView, ManualsPresenter>(), ManualsView,
    ItemClickListener {

    private val injectedPresenter by inject<ManualsPresenter>()

    override fun getPresenter() = injectedPresenter

    /**
     * The adapter holds this same list instance, so it must be changed in place; assigning a new
     * list would leave the adapter on the old one.
     */
    private val items = ArrayList<Manual>()
    private val adapter = ManualsAdapter(items, this)

    private fun onHowToUseClick(view: View) {
        getBaseRouter().showHowToUseFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_manuals
    }

    override fun hideErrorView() {
        // Dropping the listener keeps the hidden error view from holding a retry callback.
        noInternetError.listener = null
        noInternetError.visibility = View.GONE
    }

    override fun OnItemClick(position: Int) {
        // The position is used directly as an index, so it has to come from the adapter built over
        // this same list.
        val manual = items[position]
        // Set before navigating so that this transition uses only alpha; onResume clears it when
        // the fragment shows again.
        useOnlyAlphaAnimation = true
        getBaseRouter().openWebView(manual.name, manual.link)
    }

    override fun onResume() {
        super.onResume()
        useOnlyAlphaAnimation = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.adapter = adapter
        getPresenter().loadManuals()

        howToUseTV.let { tv ->
            tv.text = SpanUtils.applySpans(SpannableString(tv.text))
            tv.setOnClickListener(this::onHowToUseClick)
        }
    }

    override fun showErrorView(listener: NoInternetListener) {
        noInternetError.listener = listener
        noInternetError.visibility = View.VISIBLE
    }

    override fun showManuals(items: ArrayList<Manual>) {
        this.items.clear()
        this.items.addAll(items)
        adapter.notifyDataSetChanged()
    }

    override fun hideProgressDialog() {
        pbLoading.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showProgressDialog() {
        pbLoading.visibility = View.VISIBLE
    }
}
