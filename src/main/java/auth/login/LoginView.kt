/*
 * Declares the screen callbacks LoginPresenterImpl drives on top of PresenterView: delivering a
 * successful login, opening confirmation and two-factor screens, and showing a dedicated
 * xauth-expired error.
 */
package auth.login

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses
import com.dordezo.sdk.emaui.model.EMAResult
import mvp.base.PresenterView

interface LoginView: PresenterView {

    fun onLoginSuccess(result: EMAResult)

    fun openConfirmScreen(
        login: String,
        afterManualAttempt: Boolean,
        required: Boolean,
        afterMerge: Boolean
    )

    fun openTfaScreen(
        login: String,
        password: String,
        tfaStatuses: TFAStatuses,
        recoveryCodesLeft: Int,
        authType: Int
    )

    fun showXauthExpiredError()

}
