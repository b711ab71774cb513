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
 */
package com.galbedex.fpvlibrary.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SerialPortConnection {

    private final String devicePath;
    private final int baudRate;
    private final int flags;

    private Delegate delegate;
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
        int port;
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
        private final InputStream inputStream;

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
                    break;
                }
                if (size < 0) break;
                Delegate d = delegate;
                if (size > 0 && d != null) {
                    d.received(buffer, size);
                }
            }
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
