package com.jalrivio.pro.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A vertical picker: shows offset items above and below the selected one, and snaps to the
 * nearest item when a scroll or fling stops. The listener hears the new selection each time it
 * settles; a selection set in code is only shown, not reported.
 */
class WheelView : ScrollView {

    open class OnWheelViewListener {
        /**
         * selectedIndex is the position in the list given to setItems.
         */
        open fun onSelected(selectedIndex: Int, item: String?) {}
    }

    private val views = LinearLayout(context)
    private val data = ArrayList<String>()
    private var offset = 1
    /**
     * Position in data of the item in the middle row.
     */
    private var selection = 0
    private var itemHeight = 0
    private var lastScrollY = 0
    private var onWheelViewListener: OnWheelViewListener? = null

    /**
     * Polls the scroll position every 50 ms after a touch ends; once it stops moving the wheel
     * snaps to the nearest item.
     */
    private val scrollStopCheck = object : Runnable {
        override fun run() {
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY
                postDelayed(this, 50)
                return
            }
            if (itemHeight == 0 || data.isEmpty()) return
            val index = Math.min(data.size - 1, Math.max(0, Math.round(scrollY.toFloat() / itemHeight)))
            smoothScrollTo(0, index * itemHeight)
            selection = index
            refreshItemColors(index * itemHeight)
            onWheelViewListener?.onSelected(selection, data[selection])
        }
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        isVerticalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        views.orientation = LinearLayout.VERTICAL
        addView(views)
    }

    /**
     * Number of rows shown above and below the selected one. Call before setItems.
     */
    fun setOffset(offset: Int) {
        this.offset = offset
    }

    /**
     * Selects the item at position; it may be called before setItems, which then shows it.
     */
    fun setSeletion(position: Int) {
        selection = position
        if (itemHeight > 0 && data.isNotEmpty()) {
            selection = Math.min(data.size - 1, Math.max(0, position))
            post {
                scrollTo(0, selection * itemHeight)
                refreshItemColors(selection * itemHeight)
            }
        }
    }

    fun setItems(list: List<String>?) {
        data.clear()
        if (list != null) data.addAll(list)
        views.removeAllViews()
        // Blank rows at both ends let the first and last items reach the middle row.
        for (i in 0 until offset) views.addView(createItemView(""))
        data.forEach { views.addView(createItemView(it)) }
        for (i in 0 until offset) views.addView(createItemView(""))
        itemHeight = 0
        if (views.childCount > 0) {
            val first = views.getChildAt(0)
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            itemHeight = first.measuredHeight
        }
        requestLayout()
        setSeletion(selection)
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        onWheelViewListener = listener
    }

    /**
     * The item in the middle row, or "" when there are no items.
     */
    val seletedItem: String
        get() = if (selection in data.indices) data[selection] else ""

    private fun createItemView(item: String): TextView {
        val tv = TextView(context)
        tv.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tv.setSingleLine(true)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        tv.text = item
        tv.gravity = Gravity.CENTER
        val padding = (10 * resources.displayMetrics.density).toInt()
        tv.setPadding(padding, padding, padding, padding)
        tv.setTextColor(Color.GRAY)
        return tv
    }

    /**
     * Highlights the row that sits in the middle at the given scroll position.
     */
    private fun refreshItemColors(y: Int) {
        if (itemHeight == 0) return
        val middle = Math.round(y.toFloat() / itemHeight) + offset
        for (i in 0 until views.childCount) {
            (views.getChildAt(i) as TextView).setTextColor(if (i == middle) Color.WHITE else Color.GRAY)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (itemHeight > 0) {
            // Exactly offset * 2 + 1 rows are visible.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        refreshItemColors(t)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = scrollY
            removeCallbacks(scrollStopCheck)
            postDelayed(scrollStopCheck, 50)
        }
        return super.onTouchEvent(ev)
    }
}
