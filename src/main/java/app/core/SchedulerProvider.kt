package app.core

import app.rx.SchedulerTransformers
import io.reactivex.Scheduler
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers

object SchedulerProvider {

    fun backgroundScheduler(): Scheduler = Schedulers.io()

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    fun <T> defaultSingleSchedulers(): SingleTransformer<T, T> = SchedulerTransformers.observableTransformer()
}
