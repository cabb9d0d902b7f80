/*
 * Presenter contract for the manuals screen that adds one call to load manuals.
 */
package app.manuals

import app.base.Presenter

interface ManualsPresenter : Presenter<ManualsView> {
    fun loadManuals()
}
