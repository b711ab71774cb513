/*
 * Stand-in for the vendor library's serial port (com.galbedex.fpvlibrary.serial.SerialPortConnection),
 * which opens a UART such as /dev/ttyHS1 on the H12 module.
 *
 * There is no UART here, so a device path is mapped to a TCP port on this machine by a Java
 * system property named "serial." followed by the path, whose value is the port number:
 *
 *     -Dserial./dev/ttyHS1=5760      (flight controller link)
 *     -Dserial./dev/ttyHS0=5761      (video link)
 *
 * or System.setProperty("serial./dev/ttyHS1", "5760") before openConnection(). openConnection()
 * then connects to localhost on that port and moves bytes both ways, as the real port does. With
 * no such property, openConnection() throws an IOException, as on a phone without that port.
 *
 * A UART stays open while the device on it is switched off and on again. So when the TCP peer
 * goes away, the port stays open: writes are dropped and it keeps connecting to the same port
 * again until the peer is back (reads then go on) or closeConnection() is called.
 */
package com.galbedex.fpvlibrary.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SerialPortConnection {

    private static final int RECONNECT_MS = 500;

    private final String devicePath;
    private final int baudRate;
    private final int flags;

    private Delegate delegate;
    private int port;
    private Socket socket;
    private OutputStream outputStream;
    private ReadThread readThread;

    private SerialPortConnection(Builder builder) {
        this.devicePath = builder.devicePath;
        this.baudRate = builder.baudRate;
        this.flags = builder.flags;
    }

    public static Builder newBuilder(String devicePath, int baudRate) {
        return new Builder(devicePath, baudRate);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Connects to the TCP port set for the device path, calls Delegate.connect() and starts the
     * thread that hands every read to Delegate.received(). Throws if no port is set or nothing
     * listens on it.
     */
    public synchronized void openConnection() throws IOException {
        String setting = System.getProperty("serial." + devicePath);
        if (setting == null) {
            throw new IOException("no serial port " + devicePath);
        }
        try {
            port = Integer.parseInt(setting.trim());
        } catch (NumberFormatException e) {
            throw new IOException("bad port for " + devicePath + ": " + setting);
        }
        Socket s = new Socket("localhost", port);
        s.setTcpNoDelay(true);
        socket = s;
        outputStream = s.getOutputStream();
        if (delegate != null) {
            delegate.connect();
        }
        readThread = new ReadThread(s.getInputStream());
        readThread.start();
    }

    /**
     * Stops the reader and closes the port. Safe to call when not open.
     */
    public synchronized void closeConnection() {
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        outputStream = null;
    }

    /**
     * Writes the bytes to the device. Ignored while the port is not open.
     */
    public synchronized void sendData(byte[] data) {
        if (data == null || outputStream == null) return;
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads until the port closes. One buffer serves every read, so a delegate must use the
     * first size bytes before it returns.
     */
    private class ReadThread extends Thread {
        private InputStream inputStream;

        ReadThread(InputStream inputStream) {
            super("SerialPort " + devicePath);
            this.inputStream = inputStream;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (!isInterrupted()) {
                int size;
                try {
                    size = inputStream.read(buffer);
                } catch (IOException e) {
                    size = -1;
                }
                if (size < 0) {
                    inputStream = reconnect();
                    if (inputStream == null) break;
                    continue;
                }
                Delegate d = delegate;
                if (size > 0 && d != null) {
                    d.received(buffer, size);
                }
            }
        }

        /**
         * The peer went away: drops the link and connects to the same port again every
         * RECONNECT_MS. Returns the new link's input, or null once the port is closed.
         */
        private InputStream reconnect() {
            synchronized (SerialPortConnection.this) {
                if (readThread != this) return null;
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                outputStream = null;
            }
            while (!isInterrupted()) {
                try {
                    Thread.sleep(RECONNECT_MS);
                    Socket s = new Socket("localhost", port);
                    s.setTcpNoDelay(true);
                    synchronized (SerialPortConnection.this) {
                        if (readThread != this) {
                            s.close();
                            return null;
                        }
                        socket = s;
                        outputStream = s.getOutputStream();
                    }
                    return s.getInputStream();
                } catch (InterruptedException e) {
                    return null;
                } catch (IOException e) {
                    // nothing listens yet: try again
                }
            }
            return null;
        }
    }

    public static class Builder {
        private final String devicePath;
        private final int baudRate;
        private int flags;

        private Builder(String devicePath, int baudRate) {
            this.devicePath = devicePath;
            this.baudRate = baudRate;
        }

        public Builder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public SerialPortConnection build() {
            return new SerialPortConnection(this);
        }
    }

    public interface Delegate {
        void received(byte[] data, int size);

        void connect();
    }
}
