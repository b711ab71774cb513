/*
 * Maps a screen touch onto a 1920×1080 frame centred on the screen with y pointing up, and returns
 * (-9999, -9999) when the scaled point falls outside that frame.
 */
package com.jalrivio.pro.utils

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.max

object MountCalculateUtil {


    fun calcPoint(screenWidth: Int, screenHeight: Int, x: Int, y: Int): PointF {
        val point: PointF
        var ax = screenWidth / 2
        var ay = screenHeight / 2

        // For example, a 960x540 screen gives scale 2 and a 1280x720 screen 1.5.
        val scale = max(1920f / screenWidth, 1080f / screenHeight)

        ax = ((x - ax) * scale).toInt()
        // Screen y grows downward, so it is flipped; on a 960x540 screen, a touch at (0, 0)
        // becomes (-960, 540), which is still inside.
        ay = ((ay - y) * scale).toInt()

        if (abs(ax) > (1920 / 2) || abs(ay) > (1080 / 2)) {
            point = PointF(-9999f, -9999f)
        } else {
            point = PointF(ax.toFloat(), ay.toFloat())
        }
        return point

    }
}
