/*
 * Compound input made of equal-width numeric EditTexts laid out in rows, with separator dots drawn
 * between fields, for IP-style entry with an optional port field or for a grid of fields. The init
 * block reads the styled attributes, then builds the rows, then prepares the dot paint. Every
 * field is stored in mEdViews under a running index that is also its tag. Typing is handled by two
 * shared callbacks: onFocusChange records which field has focus, and afterTextChanged uses that
 * index to move focus forward when a field fills or back when it empties.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.jalrivio.pro.R

class IPEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), TextWatcher, View.OnFocusChangeListener {
    private val TAG = IPEditText::class.java.simpleName

    /**
     * This is the next key for mEdViews and is never reset, so keys run across all rows; with 2
     * rows of 3 columns the keys are 0 to 5.
     */
    private var edViewIndex: Int = 0
    /**
     * 是否输入IP格式
     */
    private var mIsInputIpStyle = true
    /**
     * 是否需要填写ip的端口号
     */
    private var mIsNeedPort = true
    /**
     * 当前焦点输入索引位置
     */
    private var currentFocusIndex: Int = 0
    /**
     * 输入框行数
     */
    private var mRowCount = 1
    /**
     * 输入框列数
     */
    private var mColumnCount = 4
    /**
     * 分隔点的颜色
     */
    private var mDividePointColor = Color.BLACK
    /**
     * 输入框文字颜色
     */
    private var mEdTextColor = Color.BLACK
    /**
     * 输入框输入的类型(只允许数字输入)
     */
    private val mEdInputType = InputType.TYPE_CLASS_NUMBER
    /**
     * 输入框文字大小
     */
    private var mEdTextSize = 18
    /**
     * 输入框输入长度
     */
    private var mEdInputLength = 3

    /**
     * Fields are keyed 0 to n-1 in layout order; afterTextChanged, onDraw and setListText all look
     * fields up by these keys.
     */
    var mEdViews: SparseArray<EditText>? = null
    private var mEditTextParams: LinearLayout.LayoutParams? = null
    /**
     * 点的画笔
     */
    private var mPointPaint: Paint? = null

    /**
     * drawPoint uses the stroke width as the dot size: 10 for a single dot, 8 for each dot of the
     * pair before the port.
     */
    private val PAINT_POINT_SIZE_SINGLE = 10f
    private val PAINT_POINT_SIZE_DOUBLE = 8f

    lateinit var mContext: Context

    init {
        mContext = context

        // Attributes are read by index into the ipEditTextAttr styleable array, so the numbers
        // depend on that array's declared order; each one falls back to the field's current
        // default.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ipEditTextAttr)

        mIsInputIpStyle = ta.getBoolean(5, mIsInputIpStyle)
        mIsNeedPort = ta.getBoolean(6, mIsNeedPort)
        mRowCount = ta.getInt(7, mRowCount)
        // In IP style the column attribute is ignored and four columns are kept.
        mColumnCount = if (mIsInputIpStyle) mColumnCount else ta.getInt(0, mColumnCount)
        mDividePointColor = ta.getColor(1, mDividePointColor)
        mEdTextColor = ta.getColor(3, mEdTextColor)
        mEdTextSize = ta.getInt(4, mEdTextSize)
        mEdInputLength = ta.getInt(2, mEdInputLength)

        ta.recycle()

        // Building the views has to follow the attribute reads, because field count, input length,
        // colour and text size come from them.
        initBaseContainer()
        initView()
        initPointPaint()
    }

    private fun initPointPaint() {
        if (mPointPaint == null) {
            mPointPaint = Paint()
        }

        mPointPaint?.color = mDividePointColor
        mPointPaint?.isAntiAlias = true
        mPointPaint?.strokeWidth = PAINT_POINT_SIZE_SINGLE
        mPointPaint?.style = Paint.Style.FILL
    }

    private fun initView() {
        if (mIsInputIpStyle) {
            if (mIsNeedPort) {
                // With a port, one extra field follows the four address fields, giving five fields
                // in a single row.
                addChildViewToContainer(mColumnCount + 1, 1)
            } else {
                addChildViewToContainer(mColumnCount, 1)
            }
        } else {
            addChildViewToContainer(mColumnCount, mRowCount)
        }
    }

    /**
     * 添加子布局
     */
    private fun addChildViewToContainer(columnCount: Int, rowCount: Int) {
        if (mEdViews == null)
            mEdViews = SparseArray()

        for (i in 0 until rowCount) {
            val linearLayout = getLinearLayout()
            for (j in 0 until columnCount) {
                // In a one-row layout the last field accepts five characters, and this also holds
                // when there is no port field; every other field takes mEdInputLength.
                val editText = if (rowCount == 1 && j == columnCount - 1) getEditText(5) else getEditText(mEdInputLength)
                linearLayout.addView(editText)
                mEdViews!!.put(edViewIndex, editText)
                // The tag equals the mEdViews key, and onFocusChange casts it back to Int.
                editText.tag = edViewIndex++
            }
            addView(linearLayout)
        }
    }

    /**
     * 返回横向LinearLayout
     */
    private fun getLinearLayout(): LinearLayout {
        return LinearLayout(mContext).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
        }
    }

    /**
     * 返回EditText布局
     */
    private fun getEditText(inputLength: Int): EditText {
        val params = getEdParams()
        val editText = EditText(mContext)
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(inputLength))
        editText.inputType = mEdInputType
        editText.setTextColor(mEdTextColor)
        // toPX returns the value unchanged, and the textSize property treats it as sp.
        editText.textSize = toPX(mEdTextSize.toFloat()).toFloat()
        editText.gravity = Gravity.CENTER
        editText.maxLines = 1
        editText.layoutParams = params
        editText.background = null
        editText.addTextChangedListener(this)
        editText.onFocusChangeListener = this
        return editText
    }

    /**
     * One LayoutParams object is created on the first call and shared by every field. Width 0 with
     * weight 1 splits each row equally, which onDraw relies on when it places dots at multiples of
     * one field's width.
     */
    private fun getEdParams() = (mEditTextParams ?: LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).also { mEditTextParams = it }).apply { gravity = Gravity.CENTER }

    /**
     * 初始化基本的布局参数
     */
    private fun initBaseContainer() {
        dividerDrawable = resources.getDrawable(android.R.drawable.divider_horizontal_textfield)
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tmpView = mEdViews?.get(0)
        if (tmpView != null) {
            val x: Float = tmpView.width.toFloat()
            val y: Float = tmpView.height / 2f
            Log.d(TAG, "parent width: $width")
            Log.d(TAG, "point x: $x")
            Log.d(TAG, "point y: $y")
            if (mIsInputIpStyle) {
                if (mIsNeedPort) {
                    for (i: Int in 1..mColumnCount) {
                        // With 4 columns and a port, i runs from 1 to 4. Values 1 to 3 draw single
                        // dots between address fields, and 4 draws two dots before the port; for a
                        // field 100 px tall the pair sits at y 34 and 50.
                        if ((mIsNeedPort && i == mColumnCount)) {
                            mPointPaint?.strokeWidth = PAINT_POINT_SIZE_DOUBLE
                            canvas.drawPoint(x * i, (y * 2 - PAINT_POINT_SIZE_DOUBLE * 4) / 2, mPointPaint)
                            canvas.drawPoint(x * i, (y * 2 - PAINT_POINT_SIZE_DOUBLE * 4) / 2 + PAINT_POINT_SIZE_DOUBLE * 2, mPointPaint)
                        } else {
                            canvas.drawPoint(x * i, y, mPointPaint)
                        }
                    }
                } else {
                    // Without a port, four fields get three dots.
                    for (i: Int in 1 until mColumnCount) {
                        canvas.drawPoint(x * i, y, mPointPaint)
                    }
                }
            } else {
                // Each row gets columnCount minus 1 dots, placed at y = i × field height + half a
                // field height.
                for (i: Int in 0 until mRowCount) {
                    for (j: Int in 0 until (mColumnCount - 1)) {
                        canvas.drawPoint(x * (j + 1), i * tmpView.height.toFloat() + y, mPointPaint)
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        val tmpView: EditText?
        if (mEdViews != null) {
            // With a length of 3, typing the third digit into field 0 moves focus to field 1, and
            // emptying field 2 moves it to field 1. The last field never advances and the first
            // never goes back. Every field, including a five-character one, is measured against
            // mEdInputLength.
            if (s.length == mEdInputLength && currentFocusIndex < mEdViews!!.size() - 1) {
                tmpView = mEdViews!!.get(++currentFocusIndex)
            } else if (s.isEmpty() && currentFocusIndex != 0) {
                tmpView = mEdViews!!.get(--currentFocusIndex)
            } else {
                tmpView = null
            }
            // The cursor goes to the end so that further typing appends.
            tmpView?.setSelection(tmpView.text.length)
            tmpView?.requestFocus()
        }
    }

    fun setListText(datas: List<String>?) {
        Log.d(TAG, "datas:${datas!!}")
        // datas must be non-null because the !! in the log call throws on null. Items fill fields
        // 0, 1 and so on in order, and items beyond the field count find no field and are skipped.
        if (datas.isEmpty()) return
        if (mEdViews != null) {
            val size = datas.size
            for (i in 0 until size) {
                val tmpView = mEdViews?.get(i)
                // setText fires afterTextChanged, which may move focus based on currentFocusIndex
                // rather than on i.
                tmpView?.setText(datas[i])
            }
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // This runs on both gaining and losing focus, so the index belongs to whichever field
        // reported last.
        currentFocusIndex = v.tag as Int
        Log.d(TAG, "currentFocusIndex: $currentFocusIndex")
    }

    /**
     * applyDimension with COMPLEX_UNIT_PX returns the value as given, so this only truncates it:
     * 18f gives 18.
     */
    fun toPX(values: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, values, mContext.resources.displayMetrics).toInt()
    }
}
