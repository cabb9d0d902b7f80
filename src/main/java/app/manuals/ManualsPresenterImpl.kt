/*
 * Loads manuals from the repository as an Rx stream and drives the view: it shows progress, then
 * either shows the list or an error view whose reload button starts the same load again.
 */
package app.manuals

import api.bradaza.BradaZaRepository
import app.base.BasePresenter
import app.callbacks.NoInternetListener
import com.dordezo.keepsolidsmartdns.api.response.Manual

class ManualsPresenterImpl(private val apiManager: BradaZaRepository) :
    BasePresenter<ManualsView>(), ManualsPresenter {
    override fun loadManuals() {
        // With no disposables container, nothing is loaded and no progress is shown.
        val disposables = disposables ?: return
        view?.showProgressDialog()
        disposables.add(apiManager.fetchManualsRx().subscribe(
            { onManualsLoaded(it) }
        ) { onManualsError(it) })
    }

    private fun onManualsLoaded(items: ArrayList<Manual>) {
        view?.hideProgressDialog()
        view?.showManuals(items)
    }

    private fun onManualsError(e: Throwable) {
        view?.hideProgressDialog()
        // Retry hides the error view first, then repeats the whole load, progress dialog included.
        view?.showErrorView(object : NoInternetListener {
            override fun onReloadClicked() {
                view?.hideErrorView()
                loadManuals()
            }
        })
    }
}
