package app.coroutines.android

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Volatile

/**
 * Dispatches execution onto the thread of the given [handler].
 */
@OptIn(InternalCoroutinesApi::class)
internal class HandlerContext(
    val handler: Handler,
    private val name: String?,
    private val invokeImmediately : Boolean
) : MainDispatcherBase() {

    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    /**
     * This is declared before immediate, so it is already set when immediate is initialized. The
     * immediate variant points to itself.
     */
    @Volatile
    private var _immediate: HandlerContext? =
        if (invokeImmediately) this else null

    /**
     * A non-immediate context builds its immediate twin once, at construction. The twin's own
     * immediate is itself.
     */
    override val immediate: HandlerContext = _immediate ?:
    HandlerContext(
        handler,
        name,
        true
    ).also { _immediate = it }

    override fun toString(): String = toStringInternalImpl() ?: run {
        val str = name ?: handler.toString()
        if (invokeImmediately) "$str.immediate" else str
    }

    /**
     * The handler and the immediate flag are compared, so a context and its immediate twin differ
     * (a switch between them is dispatched) and only share a hash code.
     */
    override fun equals(other: Any?) = other is HandlerContext && other.handler === handler &&
        other.invokeImmediately == invokeImmediately

    override fun hashCode() = System.identityHashCode(handler)

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        // The immediate variant runs the block in place when already on the handler's looper
        // thread; otherwise the block is posted.
        return !invokeImmediately || Looper.myLooper() != handler.looper
    }

}
