/*
 * Wires the app's services and presenters into a Koin module. Shared services are registered as
 * singletons, while presenters are registered as factories bound under their interface types. Each
 * get() resolves a constructor argument by type from the loaded definitions when the object is
 * built.
 */
package app.di

import app.login.LoginPresenter
import app.login.LoginPresenterImpl
import app.manuals.ManualsPresenter
import app.manuals.ManualsPresenterImpl
import app.navigation.StoreManager
import app.connection.ConnectionController
import app.core.AppPreferences
import app.core.DialogManager
import app.ip.IpPresenter
import app.purchase.PurchaseManager
import app.purchase.PurchasePresenter
import app.purchase.PurchasePresenterImpl
import app.bradaza.purchase.SdnsPurchasePresenter
import api.bradaza.AccountService
import api.bradaza.BradaZaRepository
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.scopes.managemyip.ManageMyIPPresenter
import com.dordezo.keepsolidsmartdns.scopes.mainscreen.home.HomePresenter
import com.dordezo.keepsolidsmartdns.scopes.upgradetomd.UpgradeToMdPresenter
import com.dordezo.keepsolidsmartdns.utils.NetworkUtils
import org.koin.dsl.module

val appModule = module {
    // The container keeps whatever getInstance returns on first request and hands out that same
    // reference afterwards.
    single { KSFacade.getInstance() }
    single { AccountService(get(), get(), get(), get()) }
    single { AppPreferences() }
    single { BradaZaRepository(get(), get(), get(), get()) }
    single { PurchaseManager(get(), get(), get(), get()) }
    single { DialogManager() }
    single { StoreManager(get()) }
    single { NetworkUtils() }

    // Bound under the interface type, so callers must ask for ConnectionController, not
    // HomePresenter; every request builds a new presenter.
    factory<ConnectionController> { HomePresenter(get(), get(), get()) }
    factory<PurchasePresenter> { PurchasePresenterImpl(get(), get(), get(), get()) }
    factory<SdnsPurchasePresenter> { UpgradeToMdPresenter(get(), get(), get()) }
    factory<LoginPresenter> { LoginPresenterImpl(get(), get(), get(), get() ,get()) }
    factory<ManualsPresenter> { ManualsPresenterImpl(get()) }
    factory<IpPresenter> { ManageMyIPPresenter(get()) }
}
