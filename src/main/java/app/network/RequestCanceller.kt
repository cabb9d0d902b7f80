/*
 * Extension that cancels every queued and running call on this client whose request tag equals the
 * given string.
 */
package app.network

import okhttp3.OkHttpClient

fun OkHttpClient.cancelRequestsByTag(tag: String) {
    dispatcher.queuedCalls().forEach {
        if (it.request().tag() == tag) {
            it.cancel()
        }
    }
    dispatcher.runningCalls().forEach {
        if (it.request().tag() == tag) {
            it.cancel()
        }
    }
}
