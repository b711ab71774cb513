/*
 * Holds one zone record, with every value, altitude included, kept as a mutable String.
 */
package com.jalrivio.pro.bean

/**
 * The generated equals, hashCode and copy cover all twenty-four properties, so two zones are equal
 * only when every field matches.
 */
data class NoFlyZone(var id :String,var name:String,
                     var code :String,var altitude:String,
                     var track_code:String,var a1:String,var a2 : String,
                     var c2 : String,var b2 : String,var b3:String,var c3:String,
                     var a3 : String,var a4 : String,var c4:String,var b4 : String,
                     var b1 : String,var c1 : String,var y1 : String,var y2 : String,
                     var y3 : String,var y4 : String,var revision_code:String,var status :String
                     ,var addtime:String)
