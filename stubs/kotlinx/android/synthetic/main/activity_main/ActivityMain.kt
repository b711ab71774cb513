// Stand-in for the kotlin-android-extensions accessors of layout activity_main
// (kotlinx.android.synthetic.main.activity_main): one property per view id the code
// uses, typed as the layout declares it.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.widget.DrawerLayout
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface
import com.jalrivio.pro.R
import com.jalrivio.pro.ui.widget.CustomViewPager
import com.jalrivio.pro.ui.widget.ParameterLoadProgressView
import com.jalrivio.pro.view.NumberEditText

/**
 * Each property calls findViewById again on every access, where the plugin caches the view per
 * activity; and because the types here are non-null, an id missing from the current layout throws
 * at once, where the plugin's property gives null.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.ll_drawer: LinearLayout get() = findViewById(R.id.ll_drawer)
val Activity.tb_layout: TabLayout get() = findViewById(R.id.tb_layout)
val Activity.viewpager: CustomViewPager get() = findViewById(R.id.viewpager)
val Activity.fl_video: FrameLayout get() = findViewById(R.id.fl_video)
val Activity.fl_map: FrameLayout get() = findViewById(R.id.fl_map)
val Activity.fPVVideoView: GLHttpVideoSurface get() = findViewById(R.id.fPVVideoView)
val Activity.tv_no_video_hint: TextView get() = findViewById(R.id.tv_no_video_hint)
val Activity.rl_main_content: RelativeLayout get() = findViewById(R.id.rl_main_content)
val Activity.fl_title: FrameLayout get() = findViewById(R.id.fl_title)
val Activity.fl_dashboard: FrameLayout get() = findViewById(R.id.fl_dashboard)
val Activity.fl_bottom_msg: FrameLayout get() = findViewById(R.id.fl_bottom_msg)
val Activity.iv_switch: ImageView get() = findViewById(R.id.iv_switch)
val Activity.plp_progress: ParameterLoadProgressView get() = findViewById(R.id.plp_progress)
val Activity.ll_connect: LinearLayout get() = findViewById(R.id.ll_connect)
val Activity.iv_launch: ImageView get() = findViewById(R.id.iv_launch)
val Activity.tv_mode: TextView get() = findViewById(R.id.tv_mode)
val Activity.iv_setup: ImageView get() = findViewById(R.id.iv_setup)
val Activity.ll_setup: LinearLayout get() = findViewById(R.id.ll_setup)
val Activity.iv_msg_remind: ImageView get() = findViewById(R.id.iv_msg_remind)
val Activity.iv_rc: ImageView get() = findViewById(R.id.iv_rc)
val Activity.iv_satellite: ImageView get() = findViewById(R.id.iv_satellite)
val Activity.tv_gps_count1: TextView get() = findViewById(R.id.tv_gps_count1)
val Activity.tv_divisor: TextView get() = findViewById(R.id.tv_divisor)
val Activity.iv_battery: ImageView get() = findViewById(R.id.iv_battery)
val Activity.tv_height: TextView get() = findViewById(R.id.tv_height)
val Activity.tv_height_positions: TextView get() = findViewById(R.id.tv_height_positions)
val Activity.power_tips: LinearLayout get() = findViewById(R.id.power_tips)
val Activity.power_tips_close: ImageView get() = findViewById(R.id.power_tips_close)
val Activity.ll_power_tips_close: LinearLayout get() = findViewById(R.id.ll_power_tips_close)
val Activity.iv_point_info: ImageView get() = findViewById(R.id.iv_point_info)
val Activity.iv_draw_fly_point: ImageView get() = findViewById(R.id.iv_draw_fly_point)
val Activity.iv_location: ImageView get() = findViewById(R.id.iv_location)
val Activity.iv_go_home: ImageView get() = findViewById(R.id.iv_go_home)
val Activity.iv_draw_area: ImageView get() = findViewById(R.id.iv_draw_area)
val Activity.iv_draw_nofly: ImageView get() = findViewById(R.id.iv_draw_nofly)
val Activity.iv_map_change: ImageView get() = findViewById(R.id.iv_map_change)
val Activity.iv_map_eraser: ImageView get() = findViewById(R.id.iv_map_eraser)
val Activity.iv_take_off: ImageView get() = findViewById(R.id.iv_take_off)
val Activity.iv_take_photo: ImageView get() = findViewById(R.id.iv_take_photo)
val Activity.iv_record: ImageView get() = findViewById(R.id.iv_record)
val Activity.iv_video_menu: ImageView get() = findViewById(R.id.iv_video_menu)
val Activity.fl_video_param_menu: FrameLayout get() = findViewById(R.id.fl_video_param_menu)
val Activity.iv_close_video_param: ImageView get() = findViewById(R.id.iv_close_video_param)
val Activity.cb_auto_exposure_time: CheckBox get() = findViewById(R.id.cb_auto_exposure_time)
val Activity.rg_video_resolution: RadioGroup get() = findViewById(R.id.rg_video_resolution)
val Activity.sb_brightness: SeekBar get() = findViewById(R.id.sb_brightness)
val Activity.sb_contrast: SeekBar get() = findViewById(R.id.sb_contrast)
val Activity.sb_tonal: SeekBar get() = findViewById(R.id.sb_tonal)
val Activity.sb_saturation: SeekBar get() = findViewById(R.id.sb_saturation)
val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)
val Activity.ll_close: LinearLayout get() = findViewById(R.id.ll_close)
val Activity.tv_setup_land: TextView get() = findViewById(R.id.tv_setup_land)
val Activity.tv_modify_latlong: TextView get() = findViewById(R.id.tv_modify_latlong)
val Activity.iv_kml_import: ImageView get() = findViewById(R.id.iv_kml_import)
val Activity.tv_delete_fly_point: Button get() = findViewById(R.id.tv_delete_fly_point)
val Activity.ll_hide: LinearLayout get() = findViewById(R.id.ll_hide)
val Activity.iv_pre: ImageView get() = findViewById(R.id.iv_pre)
val Activity.iv_next: ImageView get() = findViewById(R.id.iv_next)
val Activity.tv_current_way_point: TextView get() = findViewById(R.id.tv_current_way_point)
val Activity.tv_latitude: EditText get() = findViewById(R.id.tv_latitude)
val Activity.tv_longitude: EditText get() = findViewById(R.id.tv_longitude)
val Activity.seekbar_altitude: SeekBar get() = findViewById(R.id.seekbar_altitude)
val Activity.seekbar_speed: SeekBar get() = findViewById(R.id.seekbar_speed)
val Activity.seekbar_delay: SeekBar get() = findViewById(R.id.seekbar_delay)
val Activity.ed_altitude: NumberEditText get() = findViewById(R.id.ed_altitude)
val Activity.ed_speed: NumberEditText get() = findViewById(R.id.ed_speed)
val Activity.ed_delay: NumberEditText get() = findViewById(R.id.ed_delay)
val Activity.ed_yaw: EditText get() = findViewById(R.id.ed_yaw)
val Activity.ed_pitch: EditText get() = findViewById(R.id.ed_pitch)
val Activity.tv_altitude: TextView get() = findViewById(R.id.tv_altitude)
val Activity.cb_multiplicity_point: CheckBox get() = findViewById(R.id.cb_multiplicity_point)
val Activity.cb_take_photo: CheckBox get() = findViewById(R.id.cb_take_photo)
val Activity.tv_take_photo_tag: TextView get() = findViewById(R.id.tv_take_photo_tag)
val Activity.tv_fly_way_total_length: TextView get() = findViewById(R.id.tv_fly_way_total_length)
val Activity.tv_plan_fly_time: TextView get() = findViewById(R.id.tv_plan_fly_time)
