/*
 * Presenter contract for SdnsPurchaseView: it tracks whether yearly purchases are selected,
 * refreshes purchase data, and exposes monthly and yearly info, either of which may be null.
 */
package app.bradaza.purchase

import app.base.Presenter
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo

interface SdnsPurchasePresenter : Presenter<SdnsPurchaseView> {
    fun setPurchasesSelected(yearlyPurchasesSelected: Boolean)
    fun refreshPurchases()
    fun isPurchasesSelected(): Boolean
    fun getMonthlyPurchaseInfo(): SdnsPurchaseInfo?
    fun getYearlyPurchaseInfo(): SdnsPurchaseInfo?
    fun isTrialAvailable(): Boolean
}
