/*
 * Carries a framed packet protocol over a USB serial driver. Outgoing commands and data are cut
 * into typed packets of up to 250 payload bytes and placed on a queue. Each pollUsb call writes
 * one framed packet, or a keep-alive, then reads one 512-byte block. Blocks of type 0xA5 are H.264
 * bytes that go into a ring buffer; a single-thread executor splits that buffer into NAL units.
 * Other block types go whole to the listener. commandQueue is guarded by its own lock, shared by
 * enqueuePacket and pollUsb, and the ring buffer is written by the polling thread and read on the
 * executor.
 */
package com.gallalio.android.UartVideo;

import com.gallalio.android.usbserial.driver.UsbSerialDriver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoInputStream
{
    public interface VideoInputStreamListener
    {
        void onH264Received(byte[] frame);
        void onDataReceived(byte[] frame);
        void onGPSReceived(byte[] frame);
        void onDebugReceived(byte[] data);
    }
    /**
     * Weak, so the stream does not keep its listener alive; when it is null or cleared, every
     * callback is dropped.
     */
    private WeakReference<VideoInputStreamListener> listenerRef;
    /**
     * The four-byte H.264 Annex B start code that marks where each NAL unit begins.
     */
    private final byte[] startCode = new byte[] {0, 0, 0, 1};
    private final ByteRingBuffer buffer = new ByteRingBuffer(1024*512);
    /**
     * A single worker thread, so decodeTask runs one at a time and its chunk and collector are
     * never used concurrently.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The last exposure settings are kept so that setVideoSize can send them again.
     */
    private int exposureTime = 8192;
    private int aeOff = 0;
    private boolean ledOn = false;
    // Splits the buffered H.264 stream into NAL units at each start code
    private Runnable decodeTask = new Runnable()
    {
        private final byte[] chunk = new byte[2048];
        private final ByteCollector collector = new ByteCollector();

        @Override
        public void run()
        {
            // Runs only while more than 2048 bytes are buffered; the remainder waits for a later
            // pass.
            while(buffer.available() > chunk.length)
            {
                int r = buffer.read(chunk);
                if(r <= 4) break;
                try {
                    collector.write(chunk, 0, r);
                    byte[] frame = collector.getBuffer(), extra = null;
                    int len = collector.getCount();
                    // Emits each unit from one start code up to the next, start code included. For
                    // example, with start codes at 0 and 900, bytes 0 to 899 are emitted and the
                    // scan continues from 900.
                    int pos = indexOf(frame, len, 0, startCode), pos2;
                    while(pos != -1)
                    {
                        pos2 = indexOf(frame, len, pos + startCode.length, startCode);
                        if(pos2 != -1)
                        {
                            extra = Arrays.copyOfRange(frame, pos, pos2);
                            if(listenerRef != null && listenerRef.get() != null) listenerRef.get().onH264Received(extra);
                            pos = pos2;
                        }
                        else
                            break;
                    }
                    // Everything from the last start code onward is an unfinished unit, so the
                    // collector keeps only that tail. For example, with 3000 bytes and the last
                    // code at 2500, the last 500 bytes are kept to join the next chunk.
                    pos2 = lastIndexOf(frame, len, startCode);
                    if(pos2 != -1)
                    {
                        extra = collector.copyBytes();
                        collector.clear();
                        collector.write(extra, pos2, extra.length - pos2);
                    }
                }
                catch (Exception ex) {}
            }
        }
    };
    private final byte[] readBuffer = new byte[2048];
    private final Queue<byte[]> commandQueue = new LinkedList<>();
    private long lastPollTime = 0;
    private long lastFrameTime = 0;

    /**
     * Checks start positions from start up to len - dst.length - 1 and returns the first full
     * match, or -1.
     */
    private static int indexOf(byte[] src, int len, int start, byte[] dst)
    {
        for(int i = start;i<len-dst.length;i++)
        {
            if(src[i] == dst[0])
            {
                int j = 1;
                for(;j < dst.length;j++)
                    if(src[i + j] != dst[j])
                        break;
                if(j == dst.length) return i;
            }
        }
        return -1;
    }
    /**
     * Same match test as indexOf, scanning backward from len - dst.length - 1 to 0.
     */
    private static int lastIndexOf(byte[] src, int len, byte[] dst)
    {
        for(int i = len-dst.length-1;i>=0;i--)
        {
            if(src[i] == dst[0])
            {
                int j = 1;
                for(;j < dst.length;j++)
                    if(src[i + j] != dst[j])
                        break;
                if(j == dst.length) return i;
            }
        }
        return -1;
    }
    /**
     * Splits src into pieces of at most 250 bytes, each prefixed with the type byte. For example,
     * 600 bytes become queued packets of 251, 251 and 101 bytes. The temporary ring buffer is
     * sized to at least src.length.
     */
    private synchronized void enqueuePacket(byte type, byte[] src)
    {
        ByteRingBuffer buf = new ByteRingBuffer(Math.max(src.length, 256));
        buf.write(src);
        byte[] temp = new byte[251];
        while(true)
        {
            int r = buf.read(temp, 1, temp.length - 1);
            if(r <= 0) break;
            temp[0] = type;
            synchronized (commandQueue)
            {
                commandQueue.offer(Arrays.copyOf(temp, r + 1));
            }
        }
    }

    /**
     * Set after a poll that got no valid block; the next header then carries 0x00 in byte 3
     * instead of 0x55.
     */
    private boolean waiting = false;

    public VideoInputStream(UsbSerialDriver driver) { this.driver = driver; }

    /**
     * Text commands travel as 0xA5 packets, the same type that marks H.264 blocks on the receive
     * side.
     */
    private void send(byte[] cmd) { enqueuePacket((byte) 0xA5, cmd); }
    public void calibrateTripod() { send("AT+ANGLE -C1\r\n".getBytes()); }
    public void setTripodAngle(int deg)
    {
        send(String.format(Locale.US, "AT+ANGLE -P%d\r\n", deg).getBytes());
    }
    public void setImageTuning(int lightness, int contrast, int hue, int saturation)
    {
        send(String.format(Locale.US, "AT+CSC -l%d -c%d -h%d -s%d\r\n", lightness, contrast, hue, saturation).getBytes());
    }
    public void setExposure(int t, boolean autoExposure)
    {
        // opt is 0 for auto exposure and 1 for manual, and it fills both the -o and -a fields.
        int opt = autoExposure ? 0 : 1;
        send(String.format(Locale.US, "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n", opt, opt, t).getBytes());
        exposureTime = t;
        aeOff = opt;
    }
    public void setTripodDirection(VideoClient.Direction direction)
    {
        switch(direction)
        {
            case Top:
                send("AT+ANGLE -X1\r\n".getBytes());
                break;
            case Bottom:
                send("AT+ANGLE -X0\r\n".getBytes());
                break;
            case Left:
                send("AT+ANGLE -Z0\r\n".getBytes());
                break;
            case Right:
                send("AT+ANGLE -Z1\r\n".getBytes());
                break;
        }
    }
    public void setVideoSize(VideoClient.Sizes sizes)
    {
        HashMap<VideoClient.Sizes, String> H264EncodeCMDs = new HashMap<>();
        H264EncodeCMDs.put(VideoClient.Sizes.Size_Smooth, "AT+VIDEO -m0 -p1 -f15 -b300 -e1 -g8\r\n");
        H264EncodeCMDs.put(VideoClient.Sizes.Size_SD, "AT+VIDEO -m0 -p2 -f15 -b600 -e1 -g8\r\n");
        H264EncodeCMDs.put(VideoClient.Sizes.Size_HD, "AT+VIDEO -m0 -p2 -f15 -b900 -e1 -g8\r\n");
        // The size command is followed by the stored exposure commands, so the last exposure
        // settings are sent again with each size change.
        send((H264EncodeCMDs.get(sizes) + String.format(Locale.US, "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n", aeOff, aeOff, exposureTime)).getBytes());
    }

    public void setListener(VideoInputStreamListener listener)
    {
        if(listener == null) listenerRef = null;
        else listenerRef = new WeakReference<>(listener);
    }
    public void sendData(byte[] data)
    {
        enqueuePacket((byte) 0xA3, data);
    }
    public void toggleLed()
    {
        // Tracked only on this side and starts off, so the first call sends -e1.
        ledOn = !ledOn;
        send((ledOn ? "AT+LED -e1\r\n" : "AT+LED -e0\r\n").getBytes());
    }

    public void sendGPS(byte[] data)
    {
        enqueuePacket((byte) 0xA7, data);
    }
    public void switchCamera()
    {
        send("AT+SWITCH -e1\r\n".getBytes());
    }

    public void sendDebug(byte[] data)
    {
        enqueuePacket((byte) 0xA1, data);
    }

    private UsbSerialDriver driver;
    /**
     * Nulling driver makes later pollUsb calls return at once. After executor shutdown, execute
     * calls in pollUsb throw, and that exception is caught there.
     */
    public void close()
    {
        try {
            if(driver != null)
            {
                driver.close();
            }
            driver = null;
        } catch (Exception e) {}
        executor.shutdown();
    }
    // Sends one queued packet (or an empty keep-alive) and reads one 512-byte response block
    public void pollUsb() throws IOException
    {
        if(driver == null) return;
        // Five-byte header: 0xFF, 0x02, 0x00, a status byte that depends on waiting, and a payload
        // length that is filled in before a real packet is written.
        final byte[] ping = new byte[] {(byte) 0xff, 0x02, 0x00, (byte) (waiting ? 0x00 : 0x55), 0x00};
        waiting = false;
        synchronized (commandQueue)
        {
            long lt = System.currentTimeMillis();
            boolean allow;
            byte[] packet = null;
            // At most one queued packet is taken per 30 ms; polls inside that window send a
            // keep-alive.
            if(lt - lastPollTime > 30)
            {
                lastPollTime = lt;
                packet = commandQueue.poll();
            }
            if(packet == null)
            {
                // The keep-alive is the header with length 0, followed by the 0xA5 type byte.
                byte[] nullPacket = new byte[6];
                System.arraycopy(ping, 0, nullPacket, 0, 5);
                nullPacket[5] = (byte) 0xA5;
                driver.write(nullPacket, 1000);
            }
            else
            {
                allow = true;
                if(packet[0] == (byte) 0xa5)
                {
                    // Command packets are spaced at least 180 ms apart. Inside that window the
                    // queue is polled forward to the first packet of another type, and a
                    // keep-alive is sent if there is none.
                    if(lt - lastFrameTime < 180)
                    {
                        allow = false;
                        do {
                            packet = commandQueue.poll();
                        } while(packet != null && packet[0] == (byte) 0xa5);
                        if(packet == null)
                        {
                            byte[] nullPacket = new byte[6];
                            System.arraycopy(ping, 0, nullPacket, 0, 5);
                            nullPacket[5] = (byte) 0xA5;
                            driver.write(nullPacket, 1000);
                        }
                        else
                            allow = true;
                    }
                    else
                        lastFrameTime = lt;
                }
                if(allow)
                {
                    // The length excludes the type byte. For example, a 101-byte packet gives
                    // length 100 and a 106-byte write.
                    ping[4] = (byte) (packet.length - 1);
                    byte[] newPacket = new byte[packet.length + 5];
                    System.arraycopy(ping, 0, newPacket, 0, 5);
                    System.arraycopy(packet, 0, newPacket, 5, packet.length);
                    driver.write(newPacket, 1000);
                }
            }
        }
        long ntm = System.currentTimeMillis();
        // Waits up to 20 ms, and only a full 512-byte block that starts with 0xFF is accepted.
        int r = driver.read(readBuffer, 20);
        if(r == 512 && readBuffer[0] == (byte) 0xff)
        {
            // Big-endian size from bytes 1 and 2, capped at 508, which is 512 minus the 4 header
            // bytes.
            int size = (((readBuffer[1] & 0xff) << 8) | (readBuffer[2] & 0xff));
            if(size > 508) size = 508;
            if(readBuffer[3] == (byte) 0xa5)
            {
                buffer.write(readBuffer, 4, size);
                try {
                    // The decoder is queued only past 2048 bytes, matching decodeTask's own loop
                    // threshold.
                    if(buffer.available() > 2048) executor.execute(decodeTask);
                } catch (Exception ex) {}
                return;
            }
            // Non-video blocks are copied out and routed by type; unknown types are dropped.
            byte[] frame = new byte[size];
            System.arraycopy(readBuffer, 4, frame, 0, frame.length);
            if(listenerRef != null && listenerRef.get() != null)
            {
                if (readBuffer[3] == (byte) 0xa3)
                    listenerRef.get().onDataReceived(frame);
                else if (readBuffer[3] == (byte) 0xa7)
                    listenerRef.get().onGPSReceived(frame);
                else if (readBuffer[3] == (byte) 0xa1)
                    listenerRef.get().onDebugReceived(frame);
            }
        }
        else
        {
            // A short or invalid read is padded out to 20 ms from when the read began, which keeps
            // a minimum polling interval.
            long delay = System.currentTimeMillis() - ntm;
            if(delay < 20) try { Thread.sleep(20 - delay); } catch (Exception ex) {}
            waiting = true;
        }
    }

}
