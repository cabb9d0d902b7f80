/*
 * Runs a splash screen whose BradaZaSwitch is driven by code, not by touch. Once the switch is
 * laid out, goNext turns it ON and a login through the injected LoginPresenter is scheduled 500 ms
 * later on the main looper. The switch listener opens the main screen when it reports ON, and it
 * takes its checked state from the presenter's login status.
 */
package com.dordezo.keepsolidsmartdns.scopes.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.core.Logger
import app.login.LoginPresenter
import app.login.LoginView
import org.koin.android.ext.android.inject
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.scopes.basemvp.BaseMvpFragment
import com.dordezo.keepsolidsmartdns.ui.customview.BradaZaSwitch

class SplashFragment : BaseMvpFragment<LoginView, LoginPresenter>(), LoginView {
    private val injectedPresenter: LoginPresenter by inject()

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as a field so that the same instance can be removed from the handler in onDestroyView.
     */
    private val nextRunnable = Runnable { getPresenter().performLogin() }

    override fun onDestroyView() {
        // Cancels the pending login if the view is torn down inside the 500 ms window, so
        // performLogin is not called for a fragment that has lost its view.
        handler.removeCallbacks(nextRunnable)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<BradaZaSwitch>(R.id.dnsSwitch).isClickable = false
        // the switch is not clickable here; turning it on only opens the main screen
        requireView().findViewById<BradaZaSwitch>(R.id.dnsSwitch).listener = object : BradaZaSwitch.SwitchListener {
            override fun onStateChanged(newState: BradaZaSwitch.SwitchState) {
                Logger.debug(LOG_TAG, "dnsSwitch stateChanged ${newState}")
                if (newState == BradaZaSwitch.SwitchState.ON) {
                    openMainScreen()
                }
            }

            override fun isChecked(): Boolean {
                return getPresenter().isLoggedIn()
            }
        }
        // View.post queues this until the switch is attached, so its state changes only after
        // layout.
        requireView().findViewById<BradaZaSwitch>(R.id.dnsSwitch).post {
            goNext()
            handler.postDelayed(nextRunnable, 500)
        }
    }

    override fun getPresenter(): LoginPresenter {
        return injectedPresenter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_splash
    }

    /**
     * Unlike the other lookups, this uses the nullable view, so a call that arrives after the view
     * is destroyed does nothing.
     */
    override fun goNext() {
        view?.findViewById<BradaZaSwitch>(R.id.dnsSwitch)?.setSwitchState(BradaZaSwitch.SwitchState.ON)
    }

    fun openMainScreen() {
        getBaseRouter().showMainScreenFragment()
    }

}
