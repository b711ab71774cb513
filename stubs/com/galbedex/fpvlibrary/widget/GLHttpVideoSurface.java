/*
 * Stand-in for the vendor library's video view (com.galbedex.fpvlibrary.widget.GLHttpVideoSurface),
 * a GL surface that draws the decoded I420 frames. There is no GL renderer here: it is a plain View
 * that keeps the size of the last frame, and getBitmap() returns a Bitmap of that size.
 */
package com.galbedex.fpvlibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class GLHttpVideoSurface extends View {

    private volatile int frameWidth;
    private volatile int frameHeight;

    public GLHttpVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        frameWidth = 0;
        frameHeight = 0;
    }

    public void renderI420(byte[] frame, int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setVideoSize(int width, int height, Handler handler) {
        frameWidth = width;
        frameHeight = height;
    }

    public void resetView(Handler handler) {
        frameWidth = 0;
        frameHeight = 0;
    }

    /**
     * The current picture: a Bitmap of the last frame's size, or of the view's size (at least
     * 1 x 1) before any frame.
     */
    public Bitmap getBitmap() {
        int w = frameWidth, h = frameHeight;
        if (w <= 0 || h <= 0) {
            w = Math.max(getWidth(), 1);
            h = Math.max(getHeight(), 1);
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }
}
