/*
 * Screen contract for the manuals presenter: list display plus an error view with a reload
 * callback.
 */
package app.manuals

import app.base.BaseView
import app.callbacks.NoInternetListener
import com.dordezo.keepsolidsmartdns.api.response.Manual

interface ManualsView : BaseView {
    fun showManuals(items: ArrayList<Manual>)
    fun showErrorView(listener: NoInternetListener)
    fun hideErrorView()
}
