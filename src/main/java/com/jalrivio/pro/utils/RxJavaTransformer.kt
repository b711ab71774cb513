/*
 * Builds a transformer for compose() that subscribes upstream on the RxJava io scheduler and
 * delivers results on the Android main thread.
 */
package com.jalrivio.pro.utils

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxJavaTransformer {

    fun <T> applySchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer<T, T> { upstream ->
            upstream
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

}
