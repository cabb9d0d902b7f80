/*
 * Drives the purchase screen. It loads the purchase list through PurchaseManager, drops mdBundle
 * entries and shows the rest. Buying and restoring both end in startPurchase, which validates the
 * item through apiManager and, on success, clears the cached purchases, refreshes AccountService
 * and pops the screen. Every subscription goes into BasePresenter's disposables through ?., so
 * nothing is added while it is null.
 */
package app.purchase

import api.bradaza.AccountService
import api.bradaza.BradaZaRepository
import app.base.BasePresenter
import app.callbacks.NoInternetListener
import app.core.Logger
import app.core.OptionalValue
import app.core.SchedulerProvider
import app.core.toArrayList
import app.navigation.StoreManager
import app.purchase.PurchaseManager
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.exceptions.KsdnsPurchaseException
import com.dordezo.keepsolidsmartdns.api.response.APIRecurringType
import com.dordezo.keepsolidsmartdns.api.response.AccountStatus
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import io.reactivex.Single
import org.koin.core.component.KoinComponent

class PurchasePresenterImpl(
        private val apiManager: BradaZaRepository,
        private val purchaseManager: PurchaseManager,
        private val buildInfoProvider: StoreManager,
        private val facade: AccountService
) : BasePresenter<PurchaseView>(), PurchasePresenter, KoinComponent {

    /**
     * Set in selectPurchase only for web store builds, and cleared only when the status call in
     * onResume succeeds; after a failure the next onResume tries again.
     */
    private var awaitingWebStoreReturn: Boolean = false

    /**
     * Keeps the entries whose mdBundle is false, in their original order; an all-bundle list gives
     * an empty list, which updateUI still receives.
     */
    private fun filterMdBundles(infos: ArrayList<SdnsPurchaseInfo>): ArrayList<SdnsPurchaseInfo> {
        val fixedInfos = arrayListOf<SdnsPurchaseInfo>()
        for (info in infos) {
            if (!info.mdBundle) {
                fixedInfos.add(info)
            }
        }
        return fixedInfos.toArrayList()
    }

    private fun onPurchasesLoaded(infos: ArrayList<SdnsPurchaseInfo>) {
        Logger.debug(logTag, "getPurchasesInfos $infos")
        view?.hideProgressDialog()
        view?.updateUI(infos)
    }

    /**
     * Error code 3001 pops this screen, an IllegalStateException goes to handleError, and any
     * other error shows an error view whose reload hides it and calls loadPurchases again.
     */
    private fun onPurchasesError(throwable: Throwable) {
        throwable.printStackTrace()
        view?.hideProgressDialog()
        if (throwable is KSException
                && throwable.response.responseCode == 3001) {
            view?.getBaseRouter()?.popBackStack(1)
        } else if (throwable is IllegalStateException) {
            handleError(throwable)
        } else {
            view?.showErrorView(
                    object : NoInternetListener {
                        override fun onReloadClicked() {
                            view?.hideErrorView()
                            loadPurchases()
                        }
                    })
        }
    }

    private fun onWebStoreChecked(accountStatus: AccountStatus) {
        awaitingWebStoreReturn = false
    }

    /**
     * When data is present it is cast to a Single of the restored item, which is fed to
     * startPurchase with restore true; when it is absent, only the progress dialog is hidden.
     */
    private fun onPurchasesResult(hasNext: OptionalValue<*>) {
        if (hasNext.data != null) {
            disposables?.add((hasNext.data as Single<KSPurchaseItem>)
                    .map { purchase -> onPurchaseItemSelected(purchase) }
                    .subscribe())
        } else {
            view?.hideProgressDialog()
        }
    }

    private fun onPurchaseItemSelected(purchase: KSPurchaseItem) {
        startPurchase(purchase, true)
    }

    private fun onLoadError(t: Throwable) {
        view?.hideProgressDialog()
        handleError(t)
    }

    /**
     * Only restore changes the flow: a restore shows the restore alert before the shared clear,
     * refresh and pop.
     */
    private fun onRestoreSuccess(restore: Boolean, aBoolean: Boolean?) {
        view?.hideProgressDialog()
        purchaseManager.clearPurchases()
        facade.refreshAll()

        if (restore) {
            view?.showError(R.string.S_RESTORE_ALERT_MESSAGE)
        }
        view?.getBaseRouter()?.popBackStack(1)
    }

    private fun onRestoreError(t: Throwable) {
        view?.hideProgressDialog()
        handleError(t)
    }


    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }


    /**
     * Runs its check only after selectPurchase has sent the user to the web store; success clears
     * the flag, and a failure only prints the stack trace.
     */
    override fun onResume() {
        super.onResume()
        if (awaitingWebStoreReturn) {
            disposables?.add(
                    apiManager.getAccountStatus(true).subscribe(
                            { onWebStoreChecked(it) },
                            { logError(it) }))
        }
    }

    override fun getCurrentPurchase(): SdnsPurchaseInfo? {
        return purchaseManager.findLifetimePurchase()
    }



    override fun loadPurchases() {
        view?.showProgressDialog()
        disposables?.add(
                purchaseManager.loadPurchaseList(view?.getBaseActivity())
                        .map { infos -> filterMdBundles(infos) }
                        .compose(SchedulerProvider.defaultSingleSchedulers())
                        .subscribe(
                                { onPurchasesLoaded(it) },
                                { onPurchasesError(it) }))
    }

    /**
     * The progress dialog shown here is hidden by onPurchasesResult when there is nothing to
     * restore, by onLoadError on failure, or by the validation that follows.
     */
    override fun refreshStatus() {
        view?.showProgressDialog()
        disposables?.add(
                purchaseManager.restorePurchases()
                        .compose(SchedulerProvider.defaultSingleSchedulers())
                        .subscribe(
                                { onPurchasesResult(it) },
                                { onLoadError(it) })
        )
    }

    /**
     * A missing account status counts as not lifetime, and an isMdLifetime account is excluded
     * even when isLifetimeSubscription is true.
     */
    override fun isLifetime(): Boolean {
        val status = model.getAccountStatus()
        return status != null && status.isLifetimeSubscription && !status.isMdLifetime
    }

    /**
     * Returns silently when there is no activity or the id is not among the loaded purchases.
     * Otherwise the cases are checked in order. An mdBundle purchase with an INFINITY period opens
     * the upgrade screen with an empty first id. Next, an id that findMatchingPurchase maps to an
     * existing purchase opens it with both ids. Only after both does the store purchase start.
     */
    override fun selectPurchase(purchaseId: String) {
        val activity = view?.getBaseActivity() ?: return
        val purchase = purchaseManager.purchases.firstOrNull { it.id == purchaseId } ?: return

        if (purchase.mdBundle && purchase.getRecurringPeriod() == APIRecurringType.INFINITY) {
            view?.getBaseRouter()?.showUpgradeToMdFragment("", purchaseId, true)
            return
        }

        val activePurchase = purchaseManager.findMatchingPurchase(purchaseId)?.id
        if (activePurchase != null) {
            view?.getBaseRouter()?.showUpgradeToMdFragment(purchaseId, activePurchase)
            return
        }

        if (buildInfoProvider.storeType == StoreManager.StoreType.WebStore) {
            // Must be set before buyPurchase, since a web store purchase leaves the app and
            // returns through onResume.
            awaitingWebStoreReturn = true
        }

        purchaseManager.buyPurchase(
                purchaseId,
                activity,
                object : PurchaseManager.PurchaseResultListener {
                    // The purchase is looked up again by id for analytics, so those helpers get
                    // null if the id is no longer listed; the item is then validated with restore
                    // false.
                    override fun onPurchased(purchaseId: String, ksPurchaseItem: KSPurchaseItem) {
                        view?.showProgressDialog()
                        val purchaseInfo = purchaseManager.purchases
                                .firstOrNull { it.id == purchaseId }
                        KSDNSApplication.instance.firebaseAnalyticsHelper.logPurchase(purchaseInfo)
                        KSDNSApplication.instance.appsFlyerHelper.trackPurchase(purchaseInfo)
                        startPurchase(ksPurchaseItem)
                    }

                    override fun onError(code: Int, msg: String) {
                        view?.hideProgressDialog()
                        handleError(KsdnsPurchaseException(code, msg))
                    }
                })
    }

    /**
     * Shared by the buy listener (restore false) and the restored item from refreshStatus (restore
     * true).
     */
    fun startPurchase(purchase: KSPurchaseItem, restore: Boolean = false) {
        view?.showProgressDialog()
        disposables?.add(
                apiManager.validatePurchaseRx(purchase)
                        .subscribe(
                                { onRestoreSuccess(restore, it) },
                                { onRestoreError(it) })
        )
    }
}
