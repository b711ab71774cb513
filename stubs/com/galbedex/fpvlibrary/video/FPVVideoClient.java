/*
 * Stand-in for the vendor library's H.264 video decoder (com.galbedex.fpvlibrary.video.
 * FPVVideoClient). There is no decoder here: while playing, it takes the bytes it receives as raw
 * I420 frames of WIDTH x HEIGHT and hands each whole frame to Delegate.renderI420, after one
 * Delegate.setVideoSize for the first frame. stopPlayback calls Delegate.resetView.
 */
package com.galbedex.fpvlibrary.video;

public class FPVVideoClient {

    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private Delegate delegate;
    private boolean playing;
    private boolean sizeSent;
    private final byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
    private int count;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public synchronized void startPlayback() {
        playing = true;
        count = 0;
    }

    public synchronized void stopPlayback() {
        playing = false;
        count = 0;
        sizeSent = false;
        Delegate d = delegate;
        if (d != null) d.resetView();
    }

    public void received(byte[] data, int size) {
        received(data, 0, size);
    }

    public synchronized void received(byte[] data, int offset, int length) {
        if (!playing || data == null) return;
        int end = Math.min(data.length, offset + Math.max(length, 0));
        while (offset < end) {
            int n = Math.min(end - offset, frame.length - count);
            System.arraycopy(data, offset, frame, count, n);
            count += n;
            offset += n;
            if (count == frame.length) {
                count = 0;
                Delegate d = delegate;
                if (d == null) continue;
                if (!sizeSent) {
                    sizeSent = true;
                    d.setVideoSize(WIDTH, HEIGHT);
                }
                d.renderI420(frame.clone(), WIDTH, HEIGHT);
            }
        }
    }

    public interface Delegate {
        void renderI420(byte[] frame, int width, int height);

        void resetView();

        void setVideoSize(int width, int height);

        void onSnapshotListener(String path);

        void onStopRecordListener(String path);
    }
}
