/*
 * Property delegate that can be assigned once and must be assigned before it is read, e.g. "var x:
 * Int by NotNullSingleValueVar()"; both misuses throw IllegalStateException naming the property.
 */
package com.jalrivio.pro.utils

import kotlin.reflect.KProperty

internal class NotNullSingleValueVar<T> {

    private var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value ?: throw IllegalStateException("${property.name} not initialized")

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // A stored null counts as unset, so only the first assignment is kept and any later one
        // throws.
        if (this.value == null) {
            this.value = value
        } else {
            throw IllegalStateException("${property.name} already initialized")
        }
    }

}
