/*
 * Screen callbacks the registration presenter drives: finishing registration, opening the
 * confirmation screen, returning to the auth screen, showing live password strength and reporting
 * each kind of rejected password.
 */
package app.registration

import app.ui.PasswordValidator
import com.dordezo.sdk.emaui.model.EMAResult
import mvp.base.PresenterView

interface RegistrationView : PresenterView {

    fun onRegistered(emaResult: EMAResult)

    fun openConfirmScreen(login: String,
                          afterManualAttempt: Boolean,
                          required: Boolean,
                          afterMerge: Boolean)

    fun returnToAuthScreen()

    fun setPassCheckResults(result: PasswordValidator.PasswordStrength, passwordFocusLost: Boolean)

    fun showSignUpPassNotPassError()

    fun showWrongSignupPassword()

    fun showEmptySignupPass()

}
