package com.jalrivio.pro.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * 事件总线：post 发出的事件交给所有按类型订阅的观察者
 */
object RxBus {

    /**
     * Events are posted from any thread (serial, Bluetooth and Rx io threads), so the subject is
     * serialized.
     */
    private val mBus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        mBus.onNext(event)
    }

    /**
     * Only events of the given type reach the subscriber; nothing posted before subscribing is
     * replayed.
     */
    fun <T> toObservable(type: Class<T>): Observable<T> {
        return mBus.ofType(type)
    }
}
