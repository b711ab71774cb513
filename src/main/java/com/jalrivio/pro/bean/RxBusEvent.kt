package com.jalrivio.pro.bean

/**
 * 发布事件类
 **/
data class RxBusEvent<T>(val typeCode: Int, val t: T)
