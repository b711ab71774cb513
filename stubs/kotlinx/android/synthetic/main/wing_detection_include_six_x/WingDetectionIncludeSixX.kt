// Stand-in for the kotlin-android-extensions accessors of layout wing_detection_include_six_x
// (kotlinx.android.synthetic.main.wing_detection_include_six_x): one property per view id the code
// uses, typed as the layout declares it.
package kotlinx.android.synthetic.main.wing_detection_include_six_x

import android.support.v4.app.Fragment
import android.widget.ImageView
import com.jalrivio.pro.R
import com.jalrivio.pro.ui.widget.WheelView

val Fragment.iv_paddle1: ImageView get() = view!!.findViewById(R.id.iv_paddle1)
val Fragment.iv_paddle2: ImageView get() = view!!.findViewById(R.id.iv_paddle2)
val Fragment.iv_paddle3: ImageView get() = view!!.findViewById(R.id.iv_paddle3)
val Fragment.iv_paddle4: ImageView get() = view!!.findViewById(R.id.iv_paddle4)
val Fragment.iv_paddle5: ImageView get() = view!!.findViewById(R.id.iv_paddle5)
val Fragment.iv_paddle6: ImageView get() = view!!.findViewById(R.id.iv_paddle6)
val Fragment.wv_throttle_threshold: WheelView get() = view!!.findViewById(R.id.wv_throttle_threshold)
val Fragment.wv_run_time: WheelView get() = view!!.findViewById(R.id.wv_run_time)
