/*
 * Supplies transformers that subscribe a Single or a Completable on the io scheduler and deliver
 * its results on the Android main thread. Apply them with compose, as in
 * single.compose(SchedulerTransformers.observableTransformer()). Despite its name,
 * observableTransformer works on Single.
 */
package app.rx

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SchedulerTransformers {

    fun <T> observableTransformer(): SingleTransformer<T, T> {
        return SingleTransformer { applyObservableSchedulers(it) }
    }

    fun completableTransformer(): CompletableTransformer {
        return CompletableTransformer { applyCompletableSchedulers(it) }
    }

    private fun applyCompletableSchedulers(it: Completable): CompletableSource {
        // observeOn comes after subscribeOn, so the upstream work runs on io while onComplete and
        // onError reach the subscriber on the main thread.
        return it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun <T> applyObservableSchedulers(it: Single<T>): SingleSource<T> {
        return it.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
