package com.jalrivio.pro.config

/*
 * File extension encapsulation class
 */
object FileSuffix {

    /**
     * This is an activity request code, not a suffix. Results are matched by it, so keep it
     * unique.
     */
    const val ACTIVITY_REQUEST_CODE_MISSION_POINTS = 241

    //Flight and point data file format
    const val FILE_SUFFIX_MISSION = ".mission"

    //Flight and surface scanning data file format
    const val FILE_SUFFIX_SCAN = ".area"

    //KML resource file format
    const val FILE_SUFFIX_KML = ".kml"

    //JSON resource file format
    const val FILE_SUFFIX_JSON = ".json"
}
