/*
 * Holds the app id, app key and secret key as strings that any code can read but only this object
 * can assign.
 */
package com.jalrivio.pro.tts.config

object TTSConfig {
    var appId = "YOUR_APP_ID"
        private set

    var appKey = "YOUR_APP_KEY"
        private set

    var secretKey = "YOUR_SECRET_KEY"
        private set

    init{
        appId = "YOUR_APP_ID"
        appKey = "YOUR_APP_KEY"
        secretKey = "YOUR_SECRET_KEY"
    }
}
