// Stand-in for anko's Activity.find (org.jetbrains.anko), a typed findViewById.
package org.jetbrains.anko

import android.app.Activity
import android.view.View

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T
