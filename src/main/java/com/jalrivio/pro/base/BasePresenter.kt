/*
 * Lifecycle contract for presenters: start begins their work and release ends it.
 */
package com.jalrivio.pro.base

interface BasePresenter {
    fun start()

    fun release()
}
