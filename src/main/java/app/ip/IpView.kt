/*
 * View contract that receives an IP string to fill in or to update.
 */
package app.ip

import app.base.BaseView

interface IpView: BaseView {

    fun fillIP(ip: String)

    fun updateIP(ip: String)
}
