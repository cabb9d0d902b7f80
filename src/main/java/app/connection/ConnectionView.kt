/*
 * View side that its presenter asks to refresh status or UI, or to switch off.
 */
package app.connection

import app.base.BaseView

interface ConnectionView : BaseView {
    fun updateStatus()
    fun updateUI(afterViewCreated: Boolean = false)
    fun switchOff()
}
