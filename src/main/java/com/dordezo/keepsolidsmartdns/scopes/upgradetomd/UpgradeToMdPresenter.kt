/*
 * Runs an upgrade purchase screen. onCreate reads two product ids and an upgrade-only flag from
 * the view's arguments. It then makes sure the purchase manager's list is loaded, fetching it
 * first when empty, and loadPurchases looks up both products to either pop back one screen or
 * refresh the UI. Picking an option stores the choice and starts buying the matching id, with this
 * presenter as the result listener. onPurchased logs analytics and validates the purchase with the
 * API; success clears cached purchases, refreshes account data and pops two screens, and every
 * error path hides the progress dialog and goes to handleError.
 */
package com.dordezo.keepsolidsmartdns.scopes.upgradetomd

import com.evernote.android.state.StateReflection
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem
import com.dordezo.keepsolidsmartdns.api.exceptions.KsdnsPurchaseException
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import api.bradaza.AccountService
import api.bradaza.BradaZaRepository
import app.base.BasePresenter
import app.purchase.PurchaseManager
import app.rx.SchedulerTransformers
import app.bradaza.purchase.SdnsPurchasePresenter
import app.bradaza.purchase.SdnsPurchaseView

class UpgradeToMdPresenter(
    private val apiManager: BradaZaRepository,
    private val purchaseManager: PurchaseManager,
    private val facade: AccountService
) : BasePresenter<SdnsPurchaseView>(), SdnsPurchasePresenter,
    PurchaseManager.PurchaseResultListener {
    var purchaseId = ""
    var mdPurchaseId = ""
    /**
     * Only this field carries the state-saving annotation; the ids and flag are read from the
     * arguments again in each onCreate.
     */
    @field:StateReflection
    var mdPurchaseSelected = false
    var onlyUpgradeAvailable = false
    var currentPurchase: SdnsPurchaseInfo? = null
    var mdPurchase: SdnsPurchaseInfo? = null

    private fun onPurchasesLoaded(purchases: ArrayList<SdnsPurchaseInfo>) {
        loadPurchases()
    }

    private fun onLoadError(ex: Throwable) {
        handleError(ex)
    }

    private fun onPurchaseSucceeded(response: Boolean) {
        view?.hideProgressDialog()
        purchaseManager.clearPurchases()
        facade.refreshAll()
        view?.getBaseRouter()?.popBackStack(2)
    }

    private fun onPurchaseError(ex: Throwable) {
        view?.hideProgressDialog()
        handleError(ex)
    }

    override fun setPurchasesSelected(selected: Boolean) {
        mdPurchaseSelected = selected
        // The view gets isTrialAvailable(), not selected, so in upgrade-only mode it is told true
        // even when selected is false.
        view?.updatePurchasesSelected(isTrialAvailable())

        // This local shadows the field: selected true buys mdPurchaseId, false buys purchaseId.
        val purchaseId =
            if (mdPurchaseSelected) mdPurchaseId else purchaseId
        
        // With no attached activity, the choice is stored but no purchase starts.
        view?.getBaseActivity()?.let { purchaseManager.buyPurchase(purchaseId, it, this) }
    }

    fun loadPurchases() {
        currentPurchase = purchaseManager.purchases.firstOrNull { p -> p.id == purchaseId }
        mdPurchase = purchaseManager.purchases.firstOrNull { p -> p.id == mdPurchaseId }

        // The upgrade product must always exist, and the current one only outside upgrade-only
        // mode. For example, onlyUpgradeAvailable true with currentPurchase null still reaches
        // updateUI.
        if ((currentPurchase == null && !onlyUpgradeAvailable)
            || mdPurchase == null
        ) {
            view?.getBaseRouter()?.popBackStack(1)
            return
        }

        view?.updateUI()
    }

    fun upgradePurchase(purchase: KSPurchaseItem) {
        view?.showProgressDialog()

        // The dialog shown above stays up until onPurchaseSucceeded or onPurchaseError hides it.
        disposables?.add(
            apiManager.validatePurchaseRx(purchase)
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(
                    { response -> onPurchaseSucceeded(response) },
                    { throwable -> onPurchaseError(throwable) }
                )
        )
    }

    override fun onPurchased(id: String, ksPurchase: KSPurchaseItem) {
        // If the id is not in the cached list, null is passed to both trackers.
        val localPurchase = purchaseManager.purchases.firstOrNull { p -> p.id == id }
        KSDNSApplication.instance.firebaseAnalyticsHelper.logPurchase(localPurchase)
        KSDNSApplication.instance.appsFlyerHelper.trackPurchase(localPurchase)

        upgradePurchase(ksPurchase)
    }

    override fun onCreate() {
        super.onCreate()

        // These must be set before loadPurchases runs, since it matches products by these ids.
        purchaseId = view?.getArgumentString("BUNDLE_PURCHASE") ?: ""
        mdPurchaseId = view?.getArgumentString("BUNDLE_PURCHASE_MD") ?: ""
        onlyUpgradeAvailable = view?.getArgumentBoolean("BUNDLE_ONLY_UPGRADE_AVAILABLE") ?: false

        // Both branches end in loadPurchases, which always reads the manager's list, not the
        // emitted one.
        if (purchaseManager.purchases.isEmpty()) {
            disposables?.add(purchaseManager.loadPurchaseList(view?.getBaseActivity())
                .compose(SchedulerTransformers.observableTransformer())
                .subscribe(
                    { purchases -> onPurchasesLoaded(purchases) },
                    { ex -> onLoadError(ex) }
                ))
        } else {
            loadPurchases()
        }
    }

    /**
     * Error code and message from the purchase manager are wrapped so handleError gets a
     * Throwable.
     */
    override fun onError(error: Int, message: String) {
        view?.hideProgressDialog()
        handleError(KsdnsPurchaseException(error, message))
    }

    companion object {
    }

    override fun refreshPurchases() {
        // Passing isTrialAvailable() keeps an existing selection or upgrade-only mode, and it also
        // starts a purchase again.
        setPurchasesSelected(isTrialAvailable())
    }

    override fun isPurchasesSelected(): Boolean = onlyUpgradeAvailable

    /**
     * The upgrade product is reported as the monthly option and the current product as the yearly
     * one.
     */
    override fun getMonthlyPurchaseInfo(): SdnsPurchaseInfo? = mdPurchase

    override fun getYearlyPurchaseInfo(): SdnsPurchaseInfo? = currentPurchase

    override fun isTrialAvailable(): Boolean = mdPurchaseSelected || onlyUpgradeAvailable
}
