/*
 * Single no-argument callback, which MissionTaskListener inherits as part of its contract.
 */
package com.jalrivio.pro.ui.listener

interface MissionDeleteTaskListener {
    fun deleteMissionTask()
}
