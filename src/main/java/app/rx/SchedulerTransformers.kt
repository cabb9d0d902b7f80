package app.rx

import ob.a_2
import ob.c_2
import ob.d_2
import ob.f_2
import ob.h_2
import ob.i_2

/**
 * Keeps the scheduler pairing for observables and completables in one place.
 */
object SchedulerTransformers {

    fun <T> observableTransformer(): i_2<T, T> {
        // A new transformer is built per call.
        return i_2 { applyObservableSchedulers(it) }
    }

    fun completableTransformer(): d_2 {
        return d_2 { applyCompletableSchedulers(it) }
    }

    private fun applyCompletableSchedulers(it: a_2): c_2 {
        return it.g(cc.a_2.a()).d(qb.a_2.a())
    }

    private fun <T> applyObservableSchedulers(it: f_2<T>): h_2<T> {
        return it.m(cc.a_2.a())
                .h(qb.a_2.a())
    }
}
