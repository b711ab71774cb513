/*
 * Returns a new, empty ArrayList of Line on every invocation.
 */
package com.jalrivio.pro.map

import com.jalrivio.pro.bean.Line

internal object ScanAreaLineQueueFactory : () -> ArrayList<Line> {
    override fun invoke(): ArrayList<Line> {
        return ArrayList()
    }
}
