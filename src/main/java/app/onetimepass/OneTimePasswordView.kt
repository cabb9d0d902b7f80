/*
 * Callbacks reporting a confirmed result, a wrong pin code, or a return to authentication.
 */
package app.onetimepass

import mvp.base.PresenterView
import com.dordezo.sdk.emaui.model.EMAResult

interface OneTimePasswordView: PresenterView {
    fun onConfirmed(emaResult: EMAResult)
    fun onWrongCodeError()
    fun returnToAuthScreen()
}
