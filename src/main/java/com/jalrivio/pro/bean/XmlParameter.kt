/*
 * Mutable description of one named parameter: readable name, documentation, user, range, units,
 * increment, read-only flag and an optional list of string pairs.
 */
package com.jalrivio.pro.bean

import android.util.Pair

class XmlParameter {
    var name: String? = ""
    var humanName: String? = null
    var documentation: String? = null
    var user: String? = null
    var range: String? = null
    var units: String? = null
    var increment: String? = null
    var readOnly = false
    var valuesList: List<Pair<String, String>>? = null
    var valueText: String? = ""

    /**
     * Omits valueText; name and valueText start as empty strings, the other text fields as null.
     */
    override fun toString(): String {
        return "XmlParameter(name=$name" +
                ", humanName=$humanName" +
                ", documentation=$documentation" +
                ", user=$user" +
                ", range=$range" +
                ", units=$units" +
                ", increment=$increment" +
                ", readOnly=$readOnly" +
                ", valuesList=$valuesList" +
                ")"
    }
}
