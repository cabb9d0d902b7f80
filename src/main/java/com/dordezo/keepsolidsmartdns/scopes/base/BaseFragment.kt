/*
 * Serves as the base for fragments hosted by a BaseActivity. It logs each lifecycle callback with
 * the instance hash, and passes progress, error, reauth and logout calls to the host activity,
 * doing nothing while detached. onAttach must run before getBaseRouter, since it captures the
 * router from the host and rejects any other host type. Work that cannot run while state is saved
 * is queued with addRunAtResume and drained on the next onResume; removeArgument uses this path.
 * Subclasses supply the layout id and may replace transitions with a plain fade.
 */
package com.dordezo.keepsolidsmartdns.scopes.base

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.base.BaseView
import app.core.Logger
import app.navigation.NavigationManager
import com.dordezo.keepsolidsmartdns.R
import java.util.concurrent.LinkedBlockingQueue

abstract class BaseFragment : Fragment(), BaseView {

    /**
     * Runnables deferred until the next onResume, run in the order they were added;
     * clearRunAtResume drops them without running them.
     */
    private val runAtResumeQueue = LinkedBlockingQueue<Runnable>()
    /**
     * When true, onCreateAnimation ignores the requested transition and returns a 300 ms fade
     * instead.
     */
    open var useOnlyAlphaAnimation = false

    open val LOG_TAG: String = this.javaClass.simpleName
    val fragmentTag: String
        get() = this::class.java.simpleName
    /**
     * Set only in onAttach, so reading it through getBaseRouter before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var router: NavigationManager

    abstract fun getLayoutId(): Int

    fun addRunAtResume(runnable: Runnable) {
        runAtResumeQueue.add(runnable)
    }

    override fun getArgumentBoolean(key: String): Boolean? {
        // Gives false for a missing key when an arguments bundle exists, and null only when no
        // bundle was set.
        return arguments?.getBoolean(key, false)
    }

    override fun getArgumentString(key: String): String? {
        return arguments?.getString(key)
    }

    override fun hideProgressDialog() {
        if (activity == null) return
        getBaseActivity().hideProgressDialog()
    }

    open fun logout() {
        if (activity == null) return
        getBaseActivity().navigateHome()
    }

    override fun onAttach(context: Context) {
        Logger.debug(LOG_TAG, "onAttach ${hashCode()}")
        super.onAttach(context)
        // Any other host type fails here, which is what lets getBaseActivity cast without a check.
        if (context is BaseActivity)
            router = context.getBaseRouter()
        else
            throw IllegalArgumentException("parent activity must be BaseActivity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug(LOG_TAG, "onCreate ${hashCode()}")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (useOnlyAlphaAnimation) {
            val startAlpha = if (enter) 0F else 1F
            // Takes the opposite end of the range: entering fades from 0 to 1, exiting fades from
            // 1 to 0.
            val endAlpha = Math.abs(startAlpha - 1F)
            val alphaAnimation = AlphaAnimation(startAlpha, endAlpha)
            alphaAnimation.duration = 300
            return alphaAnimation
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.debug(LOG_TAG, "onCreateView ${hashCode()}")
        // Inflates with no parent, so the root view's XML layout params are not resolved against
        // the container.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onDestroy() {
        Logger.debug(LOG_TAG, "onDestroy ${hashCode()}")
        super.onDestroy()
    }

    override fun onDestroyView() {
        Logger.debug(LOG_TAG, "onDestroyView ${hashCode()}")
        super.onDestroyView()
    }

    override fun onPause() {
        Logger.debug(LOG_TAG, "onPause ${hashCode()}")
        super.onPause()
    }

    override fun onResume() {
        Logger.debug(LOG_TAG, "onResume ${hashCode()}")
        super.onResume()
        // Runnables added while this loop runs are also drained in the same pass, since the loop
        // rechecks the queue each time.
        while (runAtResumeQueue.peek() != null) {
            runAtResumeQueue.poll()?.run()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger.debug(LOG_TAG, "onSaveInstanceState ${hashCode()}")
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        Logger.debug(LOG_TAG, "onStart ${hashCode()}")
        super.onStart()
    }

    override fun onStop() {
        Logger.debug(LOG_TAG, "onStop ${hashCode()}")
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.debug(LOG_TAG, "onViewCreated ${hashCode()}")
        super.onViewCreated(view, savedInstanceState)

        // Only layouts containing a closeIV image get this handler, and tapping it acts like
        // pressing Back in the host activity.
        view.findViewById<ImageView>(R.id.closeIV)?.setOnClickListener {
               activity?.onBackPressed()
            }
        }


    override fun reauth() {
        if (activity == null) return
        getBaseActivity().reauth()
    }

    open fun removeArgument(key: String) {
        // Arguments can't be changed after the state is saved, so defer until resume
        if (getBaseActivity().isStateSaved()) {
            addRunAtResume(Runnable { removeArgument(key) })
        } else {
            val args = arguments
            if (args != null) {
                arguments!!.remove(key)
                setArguments(args)
            }
        }
    }

    override fun showError(error: Int) {
        if (activity == null) return
        getBaseActivity().showError(error)
    }

    open fun showErrorDialog(error: String, cancelable: Boolean, actionListener: DialogInterface.OnClickListener) {
        if (activity == null) return
        getBaseActivity().showErrorWithAction(error, cancelable, actionListener)
    }

    override fun showProgressDialog() {
        if (activity == null) return
        getBaseActivity().showProgressDialog()
    }

    override fun showError(error: String) {
        if (activity == null) return
        getBaseActivity().showError(error)
    }

    override fun showErrorDialog(error: String, cancelable: Boolean, actionListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener) {
        if (activity == null) return
        getBaseActivity().showErrorDialog(error, cancelable, actionListener, cancelListener)
    }

    /**
     * Reports whether any deferred runnable is still waiting for onResume.
     */
    fun isRunAtResumeQueueEmpty(): Boolean {
        return runAtResumeQueue.isEmpty()
    }

    fun clearRunAtResume() {
        runAtResumeQueue.clear()
    }

    /**
     * The callers above check activity for null before calling this.
     */
    override fun getBaseActivity() = activity as BaseActivity

    override fun getBaseRouter(): NavigationManager = router

    override fun getBaseFragment(): BaseFragment = this
}
