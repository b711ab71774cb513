package com.jalrivio.pro.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.jalrivio.pro.R
import com.jalrivio.pro.utils.LogUtil

class ParameterLoadProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object {
        val defaultProgressColor = R.color.blue
        val defaultProgressHeight = 12f
        const val TAG = "ParameterLoadProgressView"
    }

    var maxProgress = 100f
    var mCurrentProgress = 0
    var mAverageValue = 0f
    var mScreenWidth = 0f
    val mPath = Path()
    private var isCompleteLoad = false

    //Khi tải thông số liên tục, chỉ cập nhật tiến trình tối đa mỗi 100 ms để tránh làm chậm UI; ghi lại thời gian cập nhật lần cuối để so sánh
    var lastTime: Long = 0
    var llConnect: LinearLayout? = null
    var mProgressPaint: Paint? = null

    var mProgressColor = defaultProgressColor
    var mProgressHeight = defaultProgressHeight

    init {
        // The height is read first: initView starts the path at it.
        parseCustomAttribute(attrs) //Lấy các thuộc tính tùy chỉnh
        initView() //Chế độ xem màn hình khởi tạo
        initPaint() //bút thuở ban đầu
    }

    private fun initView() {
        val view = inflate(context, R.layout.main_include_title, null)
        llConnect = view?.findViewById(R.id.ll_connect)
        setMaxProgressValue(maxProgress)
    }

    private fun parseCustomAttribute(attrs: AttributeSet?) {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.ParameterLoadProgressView)
        mProgressColor = arr.getColor(R.styleable.ParameterLoadProgressView_progressColor, resources.getColor(R.color.blue))
        mProgressHeight = arr.getFloat(R.styleable.ParameterLoadProgressView_progressHeight, 12f)
        arr.recycle()
    }

    /**
     * Khởi tạo bút
     */
    private fun initPaint() {
        mProgressPaint = Paint()
        mProgressPaint!!.isAntiAlias = true //Chống răng cưa
        mProgressPaint!!.color = mProgressColor
        mProgressPaint!!.strokeWidth = mProgressHeight
        mProgressPaint!!.style = Paint.Style.STROKE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec) //chiều cao
        val width = MeasureSpec.getSize(widthMeasureSpec) //chiều rộng
        setMeasuredDimension(width, height)
        LogUtil.d(TAG, "progressHeight:$mProgressHeight")
    }

    override fun onDraw(canvas: Canvas?) {
        // Once loading is complete, the path is no longer drawn. Only setMaxProgressValue clears
        // this flag and restarts the line.
        if (isCompleteLoad) {//Khi quá trình tải xong thì xóa nội dung canvas
            canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            LogUtil.d(TAG, "\u6e05\u9664\u753b\u5e03\u5185\u5bb9")
        } else {
            canvas?.drawPath(mPath, mProgressPaint!!)
        }
    }

    fun setMaxProgressValue(maxValue: Float) {
        // Non-positive values are ignored, which keeps the step width finite and positive.
        if (maxValue <= 0) return

        isCompleteLoad = false

        mScreenWidth = resources.displayMetrics.widthPixels.toFloat()
        maxProgress = maxValue
        //Độ dài mỗi bước tiến trình theo chiều rộng màn hình
        mAverageValue = mScreenWidth / maxValue
        mCurrentProgress = 0

        // This is called once from init before initPaint runs, when the paint is still null.
        mProgressPaint?.strokeWidth = mProgressHeight

        mPath.reset()
        // The stroke is centred on y = mProgressHeight. With height 12 it covers y 6 to 18.
        mPath.moveTo(0f, mProgressHeight)

        postInvalidate()

        LogUtil.d(TAG, "[maxProgress=$maxProgress, averageValue=$mAverageValue, mScreenWidth=$mScreenWidth]")
    }

    fun setParameterLoadProgress(currValue: Int) {

        // Shifted by one so currValue 0 already draws the first step.
        mCurrentProgress = currValue + 1

        val value = System.currentTimeMillis()
        // Redraws at most once every 100 ms. Calls in between still update mCurrentProgress but
        // add no path segment, so the line may stop short of the last reported value until a later
        // call lands outside the window.
        if ((value - 100) > lastTime) {
            lastTime = value

            val x = mAverageValue * mCurrentProgress
            mPath.lineTo(x, mProgressHeight)

            postInvalidate()
        }
    }

    fun setLoadCompleteProgress() {
        isCompleteLoad = true
        postInvalidate()
    }


}
