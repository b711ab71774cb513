package com.jalrivio.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a rounded track with a label and a round thumb at its left end. Dragging
 * the thumb all the way to the right end tells the listener once, as it gets there; the thumb then
 * returns to the start. Letting go earlier only returns the thumb.
 */
public class SlideLockView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    private String text = "";
    private OnLockListener lockListener;
    /**
     * Distance the thumb has been dragged from its start, 0 .. getMaxOffset().
     */
    private float offset = 0;
    private float downX;
    private boolean dragging = false;

    public SlideLockView(Context context) {
        this(context, null);
    }

    public SlideLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.argb(0x99, 0, 0, 0));
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLockListener(OnLockListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Sets the label shown on the track from a string resource.
     */
    public void setText(int resId) {
        text = getResources().getString(resId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (240 * density), widthMeasureSpec);
        int height = resolveSize((int) (44 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float getThumbRadius() {
        return getHeight() / 2f;
    }

    private float getMaxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getThumbRadius();
        trackRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, getWidth() / 2f + radius / 2f, baseline, textPaint);
        // The thumb is inset by 2 px so the track shows around it.
        canvas.drawCircle(radius + offset, radius, Math.max(0, radius - 2), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                dragging = event.getX() <= offset + 2 * getThumbRadius();
                downX = event.getX() - offset;
                if (dragging && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    offset = Math.min(getMaxOffset(), Math.max(0, event.getX() - downX));
                    // Reaching the right end unlocks at once; the rest of this touch is ignored.
                    if (getMaxOffset() > 0 && offset >= getMaxOffset()) {
                        dragging = false;
                        offset = 0;
                        invalidate();
                        if (lockListener != null) {
                            lockListener.onOpenLockSuccess();
                        }
                        return true;
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnLockListener {
        void onOpenLockSuccess();
    }
}
