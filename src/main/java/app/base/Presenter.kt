/*
 * Lifecycle contract for presenters that mirrors screen callbacks and adds view attachment and
 * state saving; because it extends KoinComponent, implementations can resolve dependencies through
 * getKoin.
 */
package app.base

import android.content.Intent
import android.os.Bundle
import org.koin.core.component.KoinComponent

interface Presenter<V : BaseView> : KoinComponent {

    fun onCreate()

    fun onDestroy()

    fun onStart()

    fun onStop()

    fun setView(view: V?)

    fun onSaveInstanceState(outState: Bundle)

    fun onRestoreInstanceState(savedInstanceState: Bundle?)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onResume()

    fun onPause()
}
