/*
 * Remembers objects whose exceptions were reported, and can rethrow such an exception on the main
 * thread. reportIgnored does nothing until enable has been called. rethrowOnMain posts only when
 * isDebugBuild returns true, and the shown isDebugBuild returns false.
 */
package app.crash

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.WeakHashMap
import u2.b_2
import u2.c_2
import z1.v_2

object CrashGuard {

    /**
     * Backed by a WeakHashMap, so an entry drops out once its object is otherwise unreachable, and
     * isIgnored then returns false.
     */
    private val ignoredObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    private var enabled = false

    @JvmStatic
    fun reportIgnored(e: Throwable?, obj: Any) {
        if (!enabled) return

        ignoredObjects.add(obj)

        if (v_2.p()) {
            b_2.c(e)
            c_2.a_2.b(e, c_2.c_3.CrashShield).g()
        }
        rethrowOnMain(e)
    }

    @JvmStatic
    fun isIgnored(obj: Any): Boolean {
        return ignoredObjects.contains(obj)
    }

    @JvmStatic
    fun rethrowOnMain(e: Throwable?) {
        if (isDebugBuild()) {
            val handler = Handler(Looper.getMainLooper())
            handler.post { throw RuntimeException(e) }
        }
    }

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun isDebugBuild(): Boolean = false
}
