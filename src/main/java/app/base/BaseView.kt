/*
 * Contract a presenter uses to drive its screen: progress dialogs, errors given as text or a
 * resource id, an error dialog with action and cancel listeners, reauthentication, and access to
 * the hosting fragment, activity, arguments and router.
 */
package app.base

import android.content.DialogInterface
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import com.dordezo.keepsolidsmartdns.scopes.base.BaseFragment
import app.navigation.NavigationManager

interface BaseView {
    fun showProgressDialog()

    fun hideProgressDialog()

    fun showError(error: String)

    fun showError(error: Int)

    fun showErrorDialog(error: String, cancelable: Boolean, actionListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener)

    fun reauth()

    fun getBaseFragment(): BaseFragment?

    fun getBaseActivity(): BaseActivity?

    fun getArgumentString(key: String): String?

    fun getArgumentBoolean(key: String): Boolean?

    fun getBaseRouter(): NavigationManager?
}
