package app.emailconfirm

import com.dordezo.sdk.emaui.model.EMAResult
import mvp.base.PresenterView

/**
 * Callbacks the presenter uses to report confirmation, enable skipping, or return to
 * authentication.
 */
interface ConfirmationView: PresenterView {
    fun setSkipEnabled(isSkipEnabled: Boolean)
    fun onConfirmed(emaResult: EMAResult)
    fun onWrongCodeError()
    fun returnToAuthScreen()
    fun onSkipped(emaResult: EMAResult)
}
