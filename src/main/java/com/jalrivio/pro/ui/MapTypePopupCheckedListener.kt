/*
 * Handles the map-type radio group inside a popup. It switches the map controller's display mode,
 * colors the chosen button blue and the other white, and then closes the popup. The street button
 * passes mode 1 and the satellite button passes mode 0. Any other checked id is handled the same
 * way as satellite.
 */
package com.jalrivio.pro.ui

import android.support.v4.content.ContextCompat
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup

import com.jalrivio.pro.R

internal class MapTypePopupCheckedListener(private val window: PopupWindow, private val activity: MainActivity) :RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_street -> {
                // When mapController is null, the mode change is skipped, but the button colors
                // still update and the popup still closes.
                activity.mapController?.setupMapShowType(1)
                window.contentView.findViewById<RadioButton>(R.id.rb_street).setTextColor(ContextCompat.getColor(activity,R.color.blue))
                window.contentView.findViewById<RadioButton>(R.id.rb_satellite).setTextColor(ContextCompat.getColor(activity,R.color.white))
            }
            R.id.rb_satellite -> {
                activity.mapController?.setupMapShowType(0)
                window.contentView.findViewById<RadioButton>(R.id.rb_satellite).setTextColor(ContextCompat.getColor(activity,R.color.blue))
                window.contentView.findViewById<RadioButton>(R.id.rb_street).setTextColor(ContextCompat.getColor(activity,R.color.white))
            }
            else -> {
                activity.mapController?.setupMapShowType(0)
                window.contentView.findViewById<RadioButton>(R.id.rb_satellite).setTextColor(ContextCompat.getColor(activity,R.color.blue))
                window.contentView.findViewById<RadioButton>(R.id.rb_street).setTextColor(ContextCompat.getColor(activity,R.color.white))
            }
        }
        // This runs after every branch, so any selection closes the popup, even an unexpected id.
        window.dismiss()
    }
}
