package com.jalrivio.pro.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * The step between the launcher and the main screen: opens MainActivity and finishes, so back
 * from the main screen leaves the app.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(0, 0)
        this.finish()
    }
}
