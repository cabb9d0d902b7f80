/*
 * Presenter for a ConnectionView that reports and toggles the connection, supplies user info that
 * may be null, and can be released.
 */
package app.connection

import app.base.Presenter
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo

interface ConnectionController : Presenter<ConnectionView> {
    fun isConnected(): Boolean
    fun connect()
    fun disconnect()
    fun getUserInfo(): KSAccountUserInfo?
    fun release()
}
