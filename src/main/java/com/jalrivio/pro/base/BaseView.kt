/*
 * Contract through which a view is handed its presenter, typed by T.
 */
package com.jalrivio.pro.base

interface BaseView<T> {
    fun setPresenter(presenter: T)
}
