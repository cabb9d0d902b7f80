/*
 * Declares the login operations a presenter bound to a LoginView offers: logout and three separate
 * sign-in paths.
 */
package auth.login

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount
import mvp.base.MvpPresenter

interface LoginPresenter : MvpPresenter<LoginView> {

    fun logout()
    fun loginTemporary(afClickId: String?)
    fun loginWithAccount(ksidAccount: KSIDAccount?)
    fun loginWithPurchase(purchaseJson: String, afClickId: String?)

}
