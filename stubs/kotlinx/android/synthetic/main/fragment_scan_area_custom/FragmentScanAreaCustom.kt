// Stand-in for the kotlin-android-extensions accessors of layout fragment_scan_area_custom
// (kotlinx.android.synthetic.main.fragment_scan_area_custom): one property per view id the code
// uses, typed as the layout declares it. As with the plugin's, a fragment without a view gives null.
package kotlinx.android.synthetic.main.fragment_scan_area_custom

import android.support.v4.app.Fragment
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import com.jalrivio.pro.R

/**
 * The unchecked cast does not test for null, so a property below returns null despite its non-null
 * type when the fragment has no view; each access also looks the view up again, where the plugin
 * caches it per fragment.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Fragment.viewOrNull(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.tv_complete_draw_area: TextView get() = viewOrNull(R.id.tv_complete_draw_area)
val Fragment.tv_adjust_draw_area: TextView get() = viewOrNull(R.id.tv_adjust_draw_area)
val Fragment.tv_delete_draw_area: TextView get() = viewOrNull(R.id.tv_delete_draw_area)
val Fragment.tv_reverse_draw_area: TextView get() = viewOrNull(R.id.tv_reverse_draw_area)
val Fragment.tv_profile_draw_area: TextView get() = viewOrNull(R.id.tv_profile_draw_area)
val Fragment.cb_altitude: CheckBox get() = viewOrNull(R.id.cb_altitude)
val Fragment.cb_ground_px: CheckBox get() = viewOrNull(R.id.cb_ground_px)
val Fragment.ed_sensor_width: EditText get() = viewOrNull(R.id.ed_sensor_width)
val Fragment.ed_sensor_height: EditText get() = viewOrNull(R.id.ed_sensor_height)
val Fragment.ed_picture_width: EditText get() = viewOrNull(R.id.ed_picture_width)
val Fragment.ed_picture_height: EditText get() = viewOrNull(R.id.ed_picture_height)
val Fragment.ed_focal_length: EditText get() = viewOrNull(R.id.ed_focal_length)
val Fragment.ed_front: EditText get() = viewOrNull(R.id.ed_front)
val Fragment.ed_side: EditText get() = viewOrNull(R.id.ed_side)
val Fragment.ed_grid_angle: EditText get() = viewOrNull(R.id.ed_grid_angle)
val Fragment.ed_turnover_area: EditText get() = viewOrNull(R.id.ed_turnover_area)
val Fragment.ed_altitude: EditText get() = viewOrNull(R.id.ed_altitude)
val Fragment.ed_ground_px: EditText get() = viewOrNull(R.id.ed_ground_px)
val Fragment.ed_profile_height: EditText get() = viewOrNull(R.id.ed_profile_height)
val Fragment.ed_border_dis: EditText get() = viewOrNull(R.id.ed_border_dis)
val Fragment.ed_speed: EditText get() = viewOrNull(R.id.ed_speed)
val Fragment.ll_profile_height: LinearLayout get() = viewOrNull(R.id.ll_profile_height)
val Fragment.tv_calc_result: TextView get() = viewOrNull(R.id.tv_calc_result)
