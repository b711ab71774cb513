/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.MapView. A plain FrameLayout that owns one
 * AMap and draws nothing: a tap becomes a marker click or a map click, and pressing a draggable
 * marker and moving drags it. The lifecycle calls are accepted and do nothing.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

/**
 * Only single-pointer touches are handled, with no pan, pinch zoom or rotation as the real MapView
 * has, so the camera moves only through moveCamera.
 */
public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private Marker pressed;     //按下的标记
    private boolean dragging;   //是否正在拖动
    private float downX, downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                pressed = map.markerAt(x, y);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed != null && pressed.isDraggable()) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // Dragging starts once the finger moves past the touch slop, where the real
                    // map needs a long press on the marker first.
                    if (!dragging && Math.hypot(x - downX, y - downY) > slop) {
                        dragging = true;
                        map.dragStart(pressed);
                    }
                    if (dragging) {
                        map.dragTo(pressed, map.fromScreenLocation(x, y));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnd(pressed);
                } else {
                    map.tap(x, y);
                    performClick();
                }
                pressed = null;
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.dragEnd(pressed);
                }
                pressed = null;
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
