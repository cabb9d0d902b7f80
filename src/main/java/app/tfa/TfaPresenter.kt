/*
 * Contract for the two-factor presenter: choose a method, request an e-mail code, submit a code,
 * and expose the current statuses and the chosen type.
 */
package app.tfa

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses
import mvp.base.MvpPresenter

interface TfaPresenter : MvpPresenter<TfaView> {

    fun selectTfaType(tfaType: Int, ignoreWarning: Boolean)

    fun requestEmailCode(username: String)

    fun submitTfa(login: String, pass: String, tfaToken: String, authType: Int)

    val tfaStatuses: TFAStatuses

    val tfaType: Int
}
