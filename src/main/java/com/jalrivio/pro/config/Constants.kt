package com.jalrivio.pro.config

/*
 * Keys shared between screens
 */
object Constants {

    //Intent extra: the mission File handed to the file editor
    const val EXTRA_MISSION_FILE = "extra_mission_file"
}
