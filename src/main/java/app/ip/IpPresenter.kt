/*
 * Presenter contract for an IpView: applying a given IP string or resetting it.
 */
package app.ip

import app.base.Presenter

interface IpPresenter : Presenter<IpView> {

    fun applyIp(ip: String)

    fun resetIp()
}
