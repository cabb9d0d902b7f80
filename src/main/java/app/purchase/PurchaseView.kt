/*
 * View contract for the purchase screen: showing the filtered purchase list, and showing or hiding
 * an error view with a reload listener.
 */
package app.purchase

import app.base.BaseView
import app.callbacks.NoInternetListener
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo

interface PurchaseView : BaseView {
    fun showErrorView(listener: NoInternetListener)

    fun updateUI(purchaseInfos: ArrayList<SdnsPurchaseInfo>)

    fun hideErrorView()

}
