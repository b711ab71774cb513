package com.jalrivio.pro.bean

// 文件模型
/**
 * Mission file data class
 */
data class MissionItem(
    val autoContinue: Boolean,
    val command: Int,
    val coordinate: List<Double>,
    val frame: Int,
    val id: Int,
    val param1: Int,
    val param2: Int,
    val param3: Int,
    val param4: Int,
    val type: String,
)
