/*
 * Contract for registering with login and password, cancelling a pending attempt, and rating a
 * typed password.
 */
package app.registration

import mvp.base.MvpPresenter

interface RegistrationPresenter : MvpPresenter<RegistrationView> {

    fun register(
            login: String,
            password: String,
            marketingMailingAccepted: Boolean,
            afClickId: String?
    )

    fun cancel()

    fun checkPassword(pass: CharSequence, passwordFocusLost: Boolean)

}
