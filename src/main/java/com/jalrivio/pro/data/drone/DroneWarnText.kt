/*
 * Holds one warning's text and type code. Each setWarnMessage overload replaces the whole text,
 * resolving string ids through App.getString and joining any literal parts to it. The type code is
 * set directly and is never changed by the setters.
 */
package com.jalrivio.pro.data.drone

import com.jalrivio.pro.App

/**
 * UAV warning text message prompt
 *
 * @property mWarnMessage alarm text
 * @property mWarnMessageType alarm type
 */
class DroneWarnText {

    var mWarnMessage : String = ""
    var mWarnMessageType : Int = 0

    fun setWarnMessage(strId : Int){
        mWarnMessage = App.getString(strId)
    }

    fun setWarnMessage(strId : Int, str: String){
        mWarnMessage = "${App.getString(strId)}$str"
    }

    /**
     * The resolved text sits between str1 and str2.
     */
    fun setWarnMessage(str1 : String, strId : Int, str2: String){
        mWarnMessage = "$str1${App.getString(strId)}$str2"
    }

    fun setWarnMessage(msg : String){
        mWarnMessage = msg
    }

    override fun toString(): String {
        return "mWarnMessage:$mWarnMessage, mWarnMessageType:$mWarnMessageType"
    }

    companion object {
        const val TAG = "DroneWarnText"
        const val MSG_TYPE_E = 16 //Error
        const val MSG_TYPE_I = 17 //Tips
        const val MSG_TYPE_N = 18 //remark
    }
}
