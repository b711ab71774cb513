// Stand-in for the kotlin-android-extensions accessors of layout fragment_paddle_check
// (kotlinx.android.synthetic.main.fragment_paddle_check): one property per view id the code
// uses, typed as the layout declares it.
package kotlinx.android.synthetic.main.fragment_paddle_check

import android.support.v4.app.Fragment
import android.widget.ImageView
import com.jalrivio.pro.R
import com.jalrivio.pro.ui.widget.WheelView

val Fragment.bt_right_up_wing: ImageView get() = view!!.findViewById(R.id.bt_right_up_wing)
val Fragment.bt_right_down_wing: ImageView get() = view!!.findViewById(R.id.bt_right_down_wing)
val Fragment.bt_left_down_wing: ImageView get() = view!!.findViewById(R.id.bt_left_down_wing)
val Fragment.bt_left_up_wing: ImageView get() = view!!.findViewById(R.id.bt_left_up_wing)
val Fragment.wv_throttle_threshold: WheelView get() = view!!.findViewById(R.id.wv_throttle_threshold)
val Fragment.wv_run_time: WheelView get() = view!!.findViewById(R.id.wv_run_time)
