/*
 * Custom View that draws a battery icon, horizontal or vertical, whose fill size and colour follow
 * a charge level. Colour, orientation and the initial level come from the Battery styleable at
 * construction. The power setter changes the level and triggers a redraw, and onDraw picks the
 * layout by orientation. Sizes are derived in twentieths of the view's width or height, so the
 * outline, the fill inset and the head all scale with the view.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.jalrivio.pro.R

class BatteryView : View {

    private var mContext: Context? = null
    //电池外框画笔
    var mBatteryBorderPaint: Paint? = null
    //电池内容画笔
    var mBatteryContentPaint: Paint? = null
    //电池头部画笔
    var mBatteryHeadPaint: Paint? = null

    var mColor = 0
    /*** 1:垂直方向 0:水平方向  */
    private var orientation: Int = 0

    private var mPower = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        // Attributes are read by raw index 0, 1 and 2 of the Battery styleable; missing values
        // default to white, horizontal and a level of 1.
        val array = context.obtainStyledAttributes(attrs, R.styleable.Battery)
        mColor = array.getColor(0, Color.WHITE)
        orientation = array.getInt(1, 0)
        mPower = array.getInt(2, 1)
        // No measure pass has run yet, so these are 0 until onMeasure updates them.
        mVWidth = measuredWidth
        mVHeight = measuredHeight
        array.recycle()
        initPaint()
    }

    private fun initPaint() {
        mBatteryContentPaint = Paint()
        mBatteryContentPaint?.strokeWidth = 1f
        mBatteryContentPaint?.style = Paint.Style.FILL

        mBatteryHeadPaint = Paint()
        // Border and head start with the level-0 grey; the horizontal layout never recolours the
        // border, while the vertical layout recolours it for each level.
        mBatteryHeadPaint?.color = getCorrectColor(0)
        mBatteryHeadPaint?.style = Paint.Style.FILL

        mBatteryBorderPaint = Paint()
        mBatteryBorderPaint?.color = getCorrectColor(0)
        mBatteryBorderPaint?.style = Paint.Style.STROKE
    }

    var mVWidth = 0
    var mVHeight = 0
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //初始化View宽高
        mVWidth = measuredWidth
        mVHeight = measuredHeight
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Any nonzero value, not only 1, selects the vertical layout.
        if (orientation == 0) {
            drawHorizontalBattery(canvas)
        } else {
            drawVerticalBattery(canvas)
        }
    }

    /**
     * With width 200: unit is 10 and the border stroke is 5. The outline spans x 5 to 185, and the
     * fill runs from x 10 to an absolute right edge of 180·power/100, which is 90 at 50%. The head
     * spans x 190 to the measured width, between 25% and 75% of the height.
     */
    private fun drawHorizontalBattery(canvas: Canvas?) {
        //边框线宽
        val unit = width / 20.toFloat()
        val borderWidth = unit / 2
        //绘制外框
        mBatteryBorderPaint?.strokeWidth = borderWidth// 边框线宽
        val r = RectF(borderWidth, borderWidth, width - unit - borderWidth, height - borderWidth)
        canvas?.drawRect(r, mBatteryBorderPaint)
        //绘制矩形内容
        val batteryContentWidth = (width - 2 * unit) * mPower / 100
        val r1 = RectF(unit, unit, batteryContentWidth, height - unit)
        mBatteryContentPaint?.color = getCorrectColor(mPower)
        canvas?.drawRect(r1, mBatteryContentPaint)
        //绘制头部
        val r2 = RectF(width - unit, height * 0.25f, mVWidth.toFloat(), height * 0.75f)
        mBatteryHeadPaint?.color = getCorrectColor(mPower)
        canvas?.drawRect(r2, mBatteryHeadPaint)
    }

    /**
     * With height 200: unit is 10, the head height rounds to 10, and the stroke is a full unit,
     * unlike the horizontal layout. The outline top is at 15. The empty part is
     * (100−power)·180/100, which is 90 at 50%, so the fill spans y 110 to 190. The head spans x
     * from a third of the width to three quarters of it.
     */
    private fun drawVerticalBattery(canvas: Canvas?) {
        //边框线宽
        val unit = height / 20.toFloat()
        val borderWidth = unit / 2
        //绘制外框
        mBatteryBorderPaint?.strokeWidth = unit// 边框线宽
        mBatteryBorderPaint?.color = getCorrectColor(mPower)
        val r = RectF(borderWidth, (unit + 0.5f).toInt() + borderWidth, width - borderWidth, height - borderWidth)
        canvas?.drawRect(r, mBatteryBorderPaint)
        //绘制矩形内容
        val batteryContentHeight = (100 - mPower) * (height - (unit + 0.5f).toInt() - unit) / 100
        val r1 = RectF(unit, unit + (unit + 0.5f).toInt() + batteryContentHeight, width - unit, height - unit)
        mBatteryContentPaint?.color = getCorrectColor(mPower)
        canvas?.drawRect(r1, mBatteryContentPaint)
        //绘制头部
        val r2 = RectF(width / 3f, 0f, width * 0.75f, (unit + 0.5f).toInt().toFloat())
        mBatteryHeadPaint?.color = getCorrectColor(mPower)
        canvas?.drawRect(r2, mBatteryHeadPaint)
    }

    private fun initBatteryContentPaint() {
    }

    /**
     * A negative value is stored as 100, so the battery is drawn full; values above 100 are stored
     * unchanged.
     */
    var power: Int
        get() = mPower
        set(value) {
            mPower = value
            if (value < 0) {
                this.mPower = 100
            }
            invalidate()
        }

    /**
     * A level at or below 0 is grey, 1 to 14 uses the colour resource named read, and 15 and above
     * is white; for example, 10 gives read and 15 gives white.
     */
    private fun getCorrectColor(power: Int): Int {
        return if (power <= 0) {
            ContextCompat.getColor(mContext!!, R.color.color_AAAAAA)
        } else if (power >= 15) {
            ContextCompat.getColor(mContext!!, R.color.white)
        } else {
            ContextCompat.getColor(mContext!!, R.color.read)
        }
    }
}
