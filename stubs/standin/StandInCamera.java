/*
 * Stand-in for the FPV camera at the far end of a video link: the camera behind the H12 module's
 * video UART (/dev/ttyHS0) or behind the USB video receiver. There is no camera or encoder here:
 * it listens on a TCP port of this machine (the serial and USB stand-ins connect to it) and, once
 * a link is connected, sends a picture every FRAME_MS as the video stand-in (FPVVideoClient)
 * takes it: one raw I420 frame of FPVVideoClient.WIDTH x HEIGHT. The picture is grey: its left half
 * at luma leftLuma(n) and its right half at rightLuma(n) for frame n, levels that step with each
 * frame, so one picture can be told from another.
 *
 * On the serial link the frames go out as a plain byte stream. On the USB link (usb = true) they
 * go out as the receiver's 512-byte blocks: 0xFF, payload size (big-endian, at most 508), type
 * 0xA5 (video), payload.
 */
package standin;

import com.galbedex.fpvlibrary.video.FPVVideoClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class StandInCamera {

    public static final int FRAME_MS = 200;
    public static final int FRAME_SIZE = FPVVideoClient.WIDTH * FPVVideoClient.HEIGHT * 3 / 2;

    private final boolean usb;
    private ServerSocket server;
    private Thread thread;
    private volatile boolean running;

    /** Frames sent so far. */
    public volatile int framesSent;

    public StandInCamera(boolean usb) {
        this.usb = usb;
    }

    /** Listens on the port (0 = any free port) and serves one link at a time. */
    public void listen(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        running = true;
        thread = new Thread(() -> {
            while (running) {
                try (Socket s = server.accept()) {
                    stream(s.getOutputStream());
                } catch (IOException e) {
                    // link closed: wait for the next one
                }
            }
        }, "camera");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        if (thread != null) thread.interrupt();
    }

    public static int leftLuma(int frame) {
        return 16 + frame % 220;
    }

    public static int rightLuma(int frame) {
        return 235 - frame % 220;
    }

    private void stream(OutputStream out) throws IOException {
        byte[] frame = new byte[FRAME_SIZE];
        int luma = FPVVideoClient.WIDTH * FPVVideoClient.HEIGHT;
        while (running) {
            for (int row = 0; row < luma; row += FPVVideoClient.WIDTH) {
                java.util.Arrays.fill(frame, row, row + FPVVideoClient.WIDTH / 2, (byte) leftLuma(framesSent));
                java.util.Arrays.fill(frame, row + FPVVideoClient.WIDTH / 2, row + FPVVideoClient.WIDTH, (byte) rightLuma(framesSent));
            }
            java.util.Arrays.fill(frame, luma, FRAME_SIZE, (byte) 128);
            if (usb) {
                byte[] block = new byte[512];
                for (int off = 0; off < FRAME_SIZE; off += 508) {
                    int n = Math.min(508, FRAME_SIZE - off);
                    block[0] = (byte) 0xff;
                    block[1] = (byte) (n >> 8);
                    block[2] = (byte) n;
                    block[3] = (byte) 0xa5;
                    System.arraycopy(frame, off, block, 4, n);
                    out.write(block);
                }
            } else {
                out.write(frame);
            }
            out.flush();
            framesSent++;
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
