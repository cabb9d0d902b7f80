/*
 * Declares the calls the auth screen makes on its presenter, bound to an EmaAuthView through
 * MvpPresenter. isValidEmail answers directly, while every other call returns nothing and reports
 * its outcome through the view's callbacks.
 */
package app.auth

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount
import mvp.base.MvpPresenter

/**
 * The auth screen's presenter: email check, sign-in, sign-up, guest and social login.
 */
interface EmaAuthContract : MvpPresenter<EmaAuthView> {
    fun loginWithSocial(authType: Int)
    fun signUpOrRegister(login: String?, isMarketingSubscribed: Boolean, afClickId: String?)
    fun checkEmail(email: String)
    fun logout()
    fun authorizeWithPurchase(purchaseJson: String, afClickId: String?)
    fun loginWithKsid(xauthAccount: KSIDAccount)
    fun loginTemporary(afClickId: String?)
    fun isValidEmail(emailStr: String): Boolean
    fun handleAuthState(authState: Int)
    fun signIn(login: String, password: String)
}
