/*
 * An EditText for numeric entry that installs a character filter and blocks the long-press
 * cut/copy/paste menu. The filter accepts only digits and a decimal point, and limits how many
 * decimal places can be typed. It also rejects any edit that would make the value exceed the
 * maximum and shows a toast with the allowed range. The bounds and decimal count come from XML
 * attributes or from setValue, and getScale formats numbers for both display and that toast.
 */
package com.jalrivio.pro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.jalrivio.pro.R;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberEditText extends AppCompatEditText {

    private float max = Float.MAX_VALUE;
    private float min = 0;
    private int pointerLength;
    private NumberInputFilter inputFilter;

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public NumberEditText(Context context) {
        this(context, null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.NumberEditText);
            // 获取变量起始
            max = array.getFloat(R.styleable.NumberEditText_max_value, 0);
            min = array.getFloat(R.styleable.NumberEditText_min_value, 0);
            // A decimal count of 0 (the default) makes the filter refuse any decimal point.
            pointerLength = array.getInteger(R.styleable.NumberEditText_pointer_length, 0);
            // If the max attribute is absent it reads as 0, so setValue returns early and no
            // filter is installed.
            setValue(max, min);
        }
        
        // 禁止长按 剪切粘贴框
        setLongClickable(false);
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no clipboard menu appears even if a selection is made.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
    }

    public void setValue(float max, float min) {
        // Calls with a zero max, or with max not above min, are ignored. For example, setValue(10,
        // 10) leaves the earlier bounds and filter unchanged.
        if (max == 0 || !(max > min)) {
            return;
        }
        // getFloat falls back to this bound.
        this.min = min;
        // The filter is created and attached once; later calls only update its bounds.
        if (inputFilter == null) {
            setFilters(new InputFilter[] { inputFilter = new NumberInputFilter(getContext()) });
        }
        inputFilter.max = max;
        inputFilter.min = min;
        // The decimal count is copied when setValue runs, so the value read in init is the one the
        // filter uses.
        inputFilter.pointerLength = pointerLength;
    }

    public void setValue(int max, int min) {
       setValue((float)max, (float)min);
    }

    public void setText(float v) {
        try {
            // Whole values show no fraction. For example, 3.0 shows as "3", while 2.5 with two
            // decimals shows as "2.50".
            setText(getScale(v, pointerLength));
        } catch (Exception e) {
            e.printStackTrace();
            setText(Float.toString(v));
        }
    }

    public float getFloat() {
        try {
            // If the text does not parse, for example when it is empty, the field is reset to min
            // and min is returned.
            return Float.valueOf(getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            setText(Double.toString(min));
            return Float.valueOf(min + "");
        }
    }

    @Override
    public Editable getText() {
        return super.getText();
    }

    private static class NumberInputFilter implements InputFilter {
        private static final String POINTER = ".";
        private float max = Float.MAX_VALUE;
        private float min = 0;
        private Pattern pattern = Pattern.compile("([0-9]|\\.|)*");
        private Toast toast;
        private Context context;
        public int pointerLength = 2;

        public NumberInputFilter(Context context) {
            this.context = context;
            // Toast.setText only works on a toast whose view came from makeText, so that view is
            // borrowed. The single toast is reused for every warning.
            toast = new Toast(context);
            toast.setView(Toast.makeText(context, "", Toast.LENGTH_SHORT).getView());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceStr = source.toString();
            String destStr = dest.toString();
            // 如果内容为空时，则不继续判断
            if (TextUtils.isEmpty(sourceStr)) {
                // 第一个是小数
                if (dstart == 0 && destStr.indexOf(POINTER) == 1) {
                    // This handles deleting the leading digit before a point. For example,
                    // removing "5" from "5.2" inserts "0", giving "0.2".
                    sourceStr = "0";
                } else {
                    sourceStr = "";
                }
                return sourceStr;
            }
            // The pattern matches only digits and points, so any other character is dropped.
            Matcher matcher = pattern.matcher(source);
            if (destStr.contains(POINTER)) {
                if (!matcher.matches()) {
                    return "";
                } else {
                    if (POINTER.equals(sourceStr)) { // 只允许输入一个小数点
                        return "";
                    }
                }

                int indexOfPointer = destStr.indexOf(POINTER);
                // This rule counts the characters after the point. For example, with two decimals,
                // dest "12.34" has 5 - 2 = 3 > 2, so typing after the point is refused; "12.3"
                // gives 2, so it is allowed.
                if (destStr.trim().length() - indexOfPointer > pointerLength && dstart > indexOfPointer) {
                    return "";
                }
            } else {
                if (!matcher.matches()) {
                    return "";
                } else {
                    if (pointerLength > 0) {
                        // A point typed at the start becomes "0.".
                        if (POINTER.equals(sourceStr) && dstart == 0) {
                            return "0" + POINTER;
                        }
                        if ("0".equals(sourceStr) && dstart == 0) { // 禁止在开头输入 0
                            return "";
                        }
                    } else if (sourceStr.contains(POINTER)) {
                        // With no decimal places allowed, no point is taken.
                        return "";
                    }
                }
            }
            // The typed text replaces dest's dstart..dend, as the edit will.
            double _double = Double.parseDouble(destStr.substring(0, dstart) + sourceStr + destStr.substring(dend, destStr.length()));
            // Returning the replaced span of dest leaves the text unchanged. Only max is checked
            // while typing; min appears only in the toast message.
            if (_double > max) {
                try {
                    toast.setText(context.getString(R.string.toast_input_please) + getScale(min, pointerLength) + "~"
                            + getScale(max, pointerLength) + context.getString(R.string.toast_input_value));
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return  dest.subSequence(dstart, dend);
            }
            return sourceStr;
        }
    }

    private static String getScale(double value, int scale) {
        // A value with no fractional part is printed with scale 0. For example, getScale(3.0, 2)
        // gives "3", while getScale(1.005, 2) keeps two places.
        double f = value % 1.0;
        int newScale = f > 0.0 ? scale : 0;
        BigDecimal decimal = new BigDecimal(value).setScale(newScale, BigDecimal.ROUND_HALF_UP);
        return decimal.toString();
    }

}
