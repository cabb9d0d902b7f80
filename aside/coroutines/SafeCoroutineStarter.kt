/*
 * Starts or resumes coroutines through their dispatcher, turning anything thrown while doing so
 * into a failure delivered to a continuation instead of letting it escape to the caller.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

object SafeCoroutineStarter {
    @JvmStatic
    fun resumeSafely(completion: Continuation<Unit>, fatalCompletion: Continuation<*>) {
        try {
            completion.intercepted().resumeCancellableWith(Result.success(Unit), null)
        } catch (e: Throwable) {
            // Failures go to a separate continuation, not back to the one that was being resumed.
            fatalCompletion.resumeWith(Result.failure(e))
        }
    }

    @JvmStatic
    fun <R, T> startCoroutineSafely(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null
    ) {
        try {
            // The block does not run until the intercepted continuation is resumed with Unit.
            block.createCoroutineUnintercepted(receiver, completion).intercepted()
                .resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            completion.resumeWith(Result.failure(e))
        }
    }
}
