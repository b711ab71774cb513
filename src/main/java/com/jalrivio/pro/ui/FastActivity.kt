/*
 * A pass-through activity that starts SplashActivity at once with no transition animation and then
 * finishes itself, so it does not stay in the back stack.
 */
package com.jalrivio.pro.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class FastActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this,SplashActivity::class.java))
        overridePendingTransition(0, 0) //禁用activity转场动画
        this.finish()
    }
}
