/*
 * Shows the purchase options as rows inflated into purchaseItemsLL and sends row taps to a
 * presenter resolved from Koin. After the view is created, loading is posted to the presenter,
 * which is expected to call updateUI with the list. updateUI sorts the list by total period,
 * rebuilds every row, and keeps each purchase id in its row's tag for the click handler. For a
 * lifetime account, only the current purchase is shown. A "bundle_id" fragment argument preselects
 * one purchase once rows exist.
 */
package com.dordezo.keepsolidsmartdns.scopes.purchases

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.purchase.PurchasePresenter
import app.purchase.PurchaseView
import app.scope.getKoin
import app.callbacks.NoInternetListener
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.response.APIPurchasePeriodTypeSDK
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import com.dordezo.keepsolidsmartdns.scopes.basemvp.BaseMvpFragment
import kotlinx.android.synthetic.main.fragment_purchases.*
import java.math.BigDecimal

class PurchasesFragment : BaseMvpFragment<PurchaseView, PurchasePresenter>(), PurchaseView {

    /**
     * Lazy delegate for presenter
     */
    private val presenterLazy: Lazy<PurchasePresenter> = lazy {
        // Resolved on the first getPresenter call, with no qualifier and no parameters, and then
        // reused.
        getKoin().get(PurchasePresenter::class, null, null)
    }

    override fun getPresenter(): PurchasePresenter = presenterLazy.value

    override fun getLayoutId() = R.layout.fragment_purchases

    override fun hideErrorView() {
        // The listener is cleared so the hidden error view keeps no callback.
        noInternetError.listener = null
        noInternetError.setVisibility(View.GONE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        restoreTV.setOnClickListener {
            getPresenter().refreshStatus()
        }

        // Posting defers loading until after the current main-thread work, so the views used by
        // updateUI are in place when results arrive.
        view.post {
            getPresenter().loadPurchases()
        }
    }

    override fun showErrorView(listener: NoInternetListener) {
        noInternetError.listener = listener
        noInternetError.setVisibility(View.VISIBLE)
    }

    @SuppressLint("SetTextI18n")
    override fun updateUI(purchaseInfos: ArrayList<SdnsPurchaseInfo>) {
        // Sorting mutates the caller's list in place, shortest total period first; the bundle_id
        // lookup below searches this sorted list.
        if (purchaseInfos.size > 1) {
            purchaseInfos.sortWith(PeriodComparator<SdnsPurchaseInfo>())
        }

        // Clears the old rows so repeated updateUI calls replace rows instead of adding to them.
        purchaseItemsLL.removeAllViews()

        val layoutInflater = LayoutInflater.from(activity)

        // In the lifetime case, the list is ignored; if there is no current purchase, the method
        // returns with nothing shown and skips the bundle_id selection.
        if (getPresenter().isLifetime()) {
            getPresenter().getCurrentPurchase()?.let {
                val purchaseView: View = layoutInflater.inflate(R.layout.item_purchase, null)
                purchaseView.findViewById<TextView>(R.id.purchaseTitleTV).text =
                    it.title
                purchaseView.findViewById<TextView>(R.id.purchaseTextTV).text =
                    it.text
                purchaseView.findViewById<TextView>(R.id.purchasePriceTV).text =
                    it.cost.toInt().toString()
                // Two-digit fraction of the price, for example cost 12.99 gives 12.99 - 12.0 =
                // 0.99, moved two places to 99, so "99"; cost 5.5 gives "50" and cost 5 gives
                // "00".
                purchaseView.findViewById<TextView>(R.id.purchasePriceDecimalTV).text = String.format("%02d",
                    (it.cost - BigDecimal.valueOf(Math.floor(it.cost.toDouble()))).movePointRight(
                        2
                    ).toInt())
                purchaseView.findViewById<TextView>(R.id.purchaseCurrencyTV).text =
                    it.currency.toString()
                purchaseView.findViewById<TextView>(R.id.purchasePeriodTV).text =
                    it.getPeriodString()

                val constraintLayout = (purchaseView.findViewById<ConstraintLayout>(R.id.constraintLayout))

                // Only recurring DAY, MONTH and YEAR purchases get their own background; every
                // other type, and every non-recurring purchase, uses the three-year drawable.
                if (it.isRecurring) {
                    val backgroundId = when (it.periodType) {
                        APIPurchasePeriodTypeSDK.DAY -> R.drawable.purchase_7days_bg
                        APIPurchasePeriodTypeSDK.MONTH -> R.drawable.purchase_1month_bg
                        APIPurchasePeriodTypeSDK.YEAR -> R.drawable.purchase_1year_bg
                        else -> R.drawable.purchase_3years_bg
                    }
                    constraintLayout.setBackgroundResource(backgroundId)
                } else {
                    constraintLayout.setBackgroundResource(R.drawable.purchase_3years_bg)
                }

                purchaseView.setTag(it.id)
                purchaseView.setOnClickListener { v: View? ->
                    getPresenter().selectPurchase(purchaseView.getTag() as String)
                }
                purchaseItemsLL.addView(purchaseView)
            } ?: return
        } else {
            for (pur in purchaseInfos) {
                val purchaseView: View = layoutInflater.inflate(R.layout.item_purchase, null)
                purchaseView.findViewById<TextView>(R.id.purchaseTitleTV).text =
                    pur.title
                purchaseView.findViewById<TextView>(R.id.purchaseTextTV).text =
                    pur.text
                purchaseView.findViewById<TextView>(R.id.purchasePriceTV).text =
                    pur.cost.toInt().toString()
                purchaseView.findViewById<TextView>(R.id.purchasePriceDecimalTV).text = String.format("%02d",
                    (pur.cost - BigDecimal.valueOf(Math.floor(pur.cost.toDouble()))).movePointRight(
                        2
                    ).toInt())
                purchaseView.findViewById<TextView>(R.id.purchaseCurrencyTV).text =
                    pur.currency.toString()
                purchaseView.findViewById<TextView>(R.id.purchasePeriodTV).text =
                    pur.getPeriodString()

                val constraintLayout = (purchaseView.findViewById<ConstraintLayout>(R.id.constraintLayout))

                if (pur.isRecurring) {
                    val backgroundId = when (pur.periodType) {
                        APIPurchasePeriodTypeSDK.DAY -> R.drawable.purchase_7days_bg
                        APIPurchasePeriodTypeSDK.MONTH -> R.drawable.purchase_1month_bg
                        APIPurchasePeriodTypeSDK.YEAR -> R.drawable.purchase_1year_bg
                        else -> R.drawable.purchase_3years_bg
                    }
                    constraintLayout.setBackgroundResource(backgroundId)
                } else {
                    constraintLayout.setBackgroundResource(R.drawable.purchase_3years_bg)
                }

                // The click handler reads the id back from the tag, so it must be a String or the
                // cast throws.
                purchaseView.tag = pur.id
                purchaseView.setOnClickListener {
                    getPresenter().selectPurchase(purchaseView.tag as String)
                }
                purchaseItemsLL.addView(purchaseView)
            }
        }

        // The argument is read once and passed to removeArgument before selecting. first throws
        // NoSuchElementException if no listed purchase has that id.
        if (this.arguments?.getString("bundle_id") != null) {
            val pID = arguments?.getString("bundle_id")
            removeArgument("bundle_id")
            val purchase: SdnsPurchaseInfo = purchaseInfos.first { it.id == pID }
            getPresenter().selectPurchase(purchase.id)
        }
    }

    /**
     * Orders purchases by days() times periodLength, for example days() 7 with length 2 gives 14,
     * which sorts before days() 30 with length 1 at 30. A null type or length counts as 0, so
     * those purchases sort first. Items that are not SdnsPurchaseInfo fail the cast.
     */
    class PeriodComparator<T> : Comparator<Any> {
        override fun compare(obj1: Any, obj2: Any): Int {
            val pob1 = obj1 as SdnsPurchaseInfo
            val pob2 = obj2 as SdnsPurchaseInfo
            val p1 = (pob1.periodType?.days() ?: 0) * (pob1.periodLength ?: 0)
            val p2 = (pob2.periodType?.days() ?: 0) * (pob2.periodLength ?: 0)
            return compareValues(p1, p2)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
