/*
 * Serializable holder pairing a mission file with an optional parameter file, plus selected,
 * loaded and reversed flags that all start false.
 */
package com.jalrivio.pro.bean

import java.io.File
import java.io.Serializable

class MissionFile: Serializable {
    var file : File ?= null
    var paramFile : File ?= null
    var isSelect = false
    var isLoad = false
    var isReverse = false

    /**
     * paramFile is left out of this text.
     */
    override fun toString(): String {
        return "MissionFile(file=$file, isSelect=$isSelect, isLoad=$isLoad, isReverse=$isReverse)"
    }
}
