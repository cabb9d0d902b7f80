package app.coroutines.android

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlin.jvm.JvmField
import kotlin.jvm.Volatile

/**
 * Main thread dispatcher for Android, or null when it cannot be created.
 */
@JvmField
internal val Main : MainDispatcherBase? = try {
    // Any Throwable while creating the handler, such as a reflection error, leaves Main null
    // instead of failing initialization.
    HandlerContext(
        createHandler(Looper.getMainLooper(), true)
    )
} catch (e : Throwable) {
    null
}



/**
 * Creates a [Handler] for the given [looper].
 *
 * @param async True to create a handler whose messages are asynchronous; falls back to a
 * plain handler where no asynchronous constructor is available.
 */
public fun createHandler(looper :Looper , async :Boolean ): Handler {

    // Asynchronous messages are not held back by the looper's synchronization barriers, so
    // dispatched blocks are not delayed by them.
    return if(async ){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // createAsync is public from API 28 but is called reflectively here.
            Handler::class.java.getDeclaredMethod("createAsync",Looper::class.java).invoke(null,looper) as Handler
        } else {
            try {
                // Below API 28 the hidden constructor that takes an async flag is used.
                // Boolean::class.java is the primitive boolean type it declares.
                val ctor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
                ctor.newInstance(looper,null,true)
            }catch (e : NoSuchMethodException){
                // Only a missing constructor falls back to a plain synchronous handler. Other
                // reflection errors propagate.
                Handler(looper)
            }
        }
    }else {
        Handler(looper)
    }
}


@Volatile
private var choreographer: Choreographer? = null
