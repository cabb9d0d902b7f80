/*
 * View side of the purchase screen, told whether yearly purchases are selected and asked to
 * refresh its UI.
 */
package app.bradaza.purchase

import app.base.BaseView

interface SdnsPurchaseView : BaseView {
    fun updatePurchasesSelected(yearlyPurchasesSelected: Boolean)
    fun updateUI()
}
