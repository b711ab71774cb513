// Stand-in for the kotlin-android-extensions accessors of layout activity_multiple_file_edit
// (kotlinx.android.synthetic.main.activity_multiple_file_edit): one property per view id the code
// uses, typed as the layout declares it.
package kotlinx.android.synthetic.main.activity_multiple_file_edit

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.jalrivio.pro.R
import com.jalrivio.pro.view.NumberEditText

val Activity.rv_files: RecyclerView get() = findViewById(R.id.rv_files)
val Activity.ll_et_content: LinearLayout get() = findViewById(R.id.ll_et_content)
val Activity.rg_multiple_mode: RadioGroup get() = findViewById(R.id.rg_multiple_mode)
val Activity.ed_altitude: NumberEditText get() = findViewById(R.id.ed_altitude)
val Activity.ed_speed: EditText get() = findViewById(R.id.ed_speed)
val Activity.fl_map: FrameLayout get() = findViewById(R.id.fl_map)
val Activity.tv_confirm: TextView get() = findViewById(R.id.tv_confirm)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
