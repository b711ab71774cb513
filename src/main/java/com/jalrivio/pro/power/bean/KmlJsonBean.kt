/*
 * Serializable holder for two lists of files, one for KML and one for JSON.
 */
package com.jalrivio.pro.power.bean

import java.io.File
import java.io.Serializable

class KmlJsonBean : Serializable {
    var kmlFiles = ArrayList<File>()
    var jsonFiles = ArrayList<File>()
    override fun toString(): String {
        return "KmlJsonBean(kmlFiles=$kmlFiles, jsonFiles=$jsonFiles)"
    }

}
