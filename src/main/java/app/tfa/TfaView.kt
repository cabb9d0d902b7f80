/*
 * Screen callbacks the two-factor presenter drives: code errors, success with an EMAResult, the
 * chosen method, the backup-code warning, a blocked countdown and method availability.
 */
package app.tfa

import com.dordezo.sdk.emaui.model.EMAResult
import mvp.base.PresenterView

interface TfaView : PresenterView {

    fun showWrongCodeError(isError: Boolean)

    fun showNotEnoughSymbolsError()

    fun showAuthSuccess(emaResult: EMAResult?)

    fun setTfaType(tfaType: Int)

    fun showBackupCodeWarningDialog()

    fun showBlockedError(activatedIn: Int)

    fun setMethodsAvailableMapping(methodsAvailableMapping: HashMap<Int, Boolean>)

}
