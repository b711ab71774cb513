/*
 * Data class grouping a type string with state, num and battery integers.
 */
package com.jalrivio.pro.bean

data class Verify (var type: String, var state: Int, var num: Int, var battery: Int)
