/*
 * Stand-in for the vendor library's video view (com.galbedex.fpvlibrary.widget.GLHttpVideoSurface),
 * a GL surface that draws the decoded I420 frames. There is no GL renderer here: it is a plain View
 * that keeps the last I420 frame, and getBitmap() turns that frame into RGB pixels.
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
    private volatile byte[] frame;

    public GLHttpVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        resetView(null);
    }

    public void renderI420(byte[] frame, int width, int height) {
        frameWidth = width;
        frameHeight = height;
        this.frame = frame;
    }

    public void setVideoSize(int width, int height, Handler handler) {
        frameWidth = width;
        frameHeight = height;
    }

    public void resetView(Handler handler) {
        frameWidth = 0;
        frameHeight = 0;
        frame = null;
    }

    /**
     * The current picture: the last frame in RGB (BT.601, video range), or a blank Bitmap of the
     * view's size (at least 1 x 1) before any frame.
     */
    public Bitmap getBitmap() {
        byte[] f = frame;
        int w = frameWidth, h = frameHeight;
        if (f == null || w <= 0 || h <= 0 || f.length < w * h * 3 / 2) {
            return Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        }
        int[] pixels = new int[w * h];
        int uStart = w * h, vStart = uStart + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * (w / 2) + x / 2;
                double luma = 1.164 * ((f[y * w + x] & 0xff) - 16);
                int u = (f[uStart + c] & 0xff) - 128, v = (f[vStart + c] & 0xff) - 128;
                pixels[y * w + x] = 0xff000000 | clamp(luma + 1.596 * v) << 16
                        | clamp(luma - 0.813 * v - 0.391 * u) << 8 | clamp(luma + 2.018 * u);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
