/*
 * Opens a USB serial device, wraps it in a VideoInputStream and runs a maximum-priority reader
 * thread that calls pollUsb over and over while playing is true. Frames the stream decodes come
 * back through the VideoInputStreamListener methods and are passed on unchanged to the
 * ClientListener. A failure in the reader thread is posted through a Handler, so onError runs on
 * the looper of the thread that built the client. The command methods forward to the stream and do
 * nothing before openUsbSerial succeeds or after stopPlayback.
 */
package com.gallalio.android.UartVideo;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gallalio.android.usbserial.driver.UsbSerialDriver;
import com.gallalio.android.usbserial.driver.UsbSerialProber;

import java.lang.ref.WeakReference;

public class VideoClient implements VideoInputStream.VideoInputStreamListener
{
    /**
     * Built in the constructor with the no-argument Handler constructor, so it binds to the
     * constructing thread's Looper; that thread must have one.
     */
    private final Handler handler;
    private VideoInputStream stream = null;
    private final Context context;
    private ReaderThread readerThread;
    private ClientListener listener;
    public interface ClientListener
    {
        void onH264Received(byte[] frame);
        void onDataReceived(byte[] frame);
        void onGPSReceived(byte[] frame);
        void onDebugReceived(byte[] data);
        void onError(String err);
    }

    /**
     * Volatile because stopPlayback writes it from the caller's thread while the reader thread
     * reads it on every loop pass and clears it after an exception.
     */
    private volatile boolean playing = false;

    private class ReaderThread extends Thread
    {
        @Override
        public void run()
        {
            setPriority(Thread.MAX_PRIORITY);
            // After stopPlayback clears playing, the loop ends once the current pollUsb call
            // returns.
            while(readerThread != null && !isInterrupted() && playing)
            {
                try {
                    stream.pollUsb();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // stopPlayback clears playing before it closes the stream, so an exception
                    // caused by that close is not reported as an error.
                    if(playing) {
                        Message msg = new Message();
                        msg.obj = ex.getMessage();
                        // The handler only acts on what == 0; any other code is ignored.
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                    playing = false;
                }
            }
            Log.i("Thread", "Exit!!!");
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the client reachable.
     */
    private static class ClientHandler extends Handler {
        private final WeakReference<VideoClient> clientRef;
        ClientHandler(VideoClient client) {
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoClient client = clientRef.get();
            if(client.listener != null && msg.what == 0)
            {
                client.listener.onError((String) msg.obj);
            }
        }
    }

    public VideoClient(Context ctx)
    {
        handler = new ClientHandler(this);
        context = ctx;
    }

    /**
     * If vis is null, stream becomes null, playing stays unchanged and no thread starts.
     */
    private synchronized void startStreaming(VideoInputStream vis)
    {
        stream = vis;
        if(stream != null)
        {
            stream.setListener(this);
            playing = true;
            readerThread = new ReaderThread();
            readerThread.start();
        }
    }

    public void calibrateTripod()
    {
        if(stream != null) stream.calibrateTripod();
    }
    public boolean isPlaying() { return playing; }
    @Override
    public void onDataReceived(byte[] frame) { if(listener != null) listener.onDataReceived(frame); }
    public void onDebugReceived(byte[] data) { if(listener != null) listener.onDebugReceived(data); }
    @Override
    public void onGPSReceived(byte[] frame) { if(listener != null) listener.onGPSReceived(frame); }
    @Override
    public void onH264Received(byte[] frame) { if(listener != null) listener.onH264Received(frame); }
    /**
     * Returns false if opening, configuring or wrapping the driver throws; returns true once the
     * reader thread has started.
     */
    synchronized public boolean openUsbSerial(UsbDevice dev)
    {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbSerialDriver driver = UsbSerialProber.openUsbDevice(usbManager, dev);
        try {
            driver.open();
            // The driver is configured with fixed serial parameters before streaming starts.
            driver.setParameters(4000000, 8, 1, 0);
            startStreaming(new VideoInputStream(driver));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Each of these senders drops its data when no stream is open.
     */
    public void sendData(byte[] data) { if(stream != null) stream.sendData(data); }
    public void sendDebug(byte[] data) { if(stream != null) stream.sendDebug(data); }
    public void sendGPS(byte[] data) { if(stream != null) stream.sendGPS(data); }
    public void setCSC(int lightness, int contrast, int hue, int saturation)
    {
        if(stream != null) stream.setImageTuning(lightness, contrast, hue, saturation);
    }
    public void setClientListener(ClientListener _listener) { listener = _listener; }
    public void setExposureTime(int t, boolean autoExposure) { if(stream != null) stream.setExposure(t, autoExposure); }
    public void setTripodAngle(int degree) { if(stream != null) stream.setTripodAngle(degree); }

    public enum Direction
    {
        Left, Top, Right, Bottom,
    }
    public void setTripodDirection(Direction direction)
    {
        if(stream != null) stream.setTripodDirection(direction);
    }
    public enum Sizes
    {
        Size_Smooth,
        Size_SD,
        Size_HD,
    }
    public void setVideoSize(Sizes sizes)
    {
        if(stream != null) stream.setVideoSize(sizes);
    }
    /**
     * The listener is detached before close, so no more frames reach this client. Any exception
     * from close is swallowed, and stream is always set to null.
     */
    synchronized public void stopPlayback() {
        playing = false;
        if(stream != null)
        {
            try {
                stream.setListener(null);
                stream.close();
            }
            catch (Exception e) {}
        }
        stream = null;
    }
    public void switchCamera() { if(stream != null) stream.switchCamera(); }
    public void toggleLed() { if(stream != null) stream.toggleLed(); }
}
