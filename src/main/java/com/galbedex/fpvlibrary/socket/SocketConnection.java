/*
 * Runs a UDP link bound to a local port and connected to one server address, with a shared send
 * queue drained by a background thread and a receive loop that passes datagrams to a listener.
 * openConnection starts ConnectThread, which creates and connects the socket, sets the connect
 * flag, starts ForwardThread and calls Delegate.connect before blocking on receive. sendData
 * appends to the queue under the lock and signals notEntry, and ForwardThread's calls to next()
 * send and remove the head in order. closeConnection clears the flag, interrupts both threads,
 * drops the queue and closes the socket.
 */
package com.galbedex.fpvlibrary.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * udp连接
 */
public class SocketConnection {

    /**
     * Sizes the receive buffer and packet, so a datagram longer than this many bytes is cut short
     * when received.
     */
    private int readSize = 1024;    //默认读取1kb的数据
    private int localPort;          //本地端口
    private int serverPort;         //服务器端口
    private InetAddress serverAddress;      //服务器地址

    private DatagramSocket datagramSocket;  //发送和接收udp类
    /**
     * Shared by sendData callers and ForwardThread, which both access it while holding lock; it is
     * set to null on close, which next() checks for.
     */
    private List<byte[]> messageQueue = new ArrayList<>();      //发送消息队列

    private Lock lock = new ReentrantLock();
    /**
     * notEntry wakes next() when a message is queued.
     */
    private Condition notEntry = lock.newCondition(), notFull = lock.newCondition();

    /**
     * Volatile because it is written by ConnectThread and closeConnection but read in
     * ForwardThread's loop.
     */
    private volatile boolean connect;       //是否连接
    private Delegate delegate;              //接收监听

    private ConnectThread mConnectThread;   //连接线程
    private ForwardThread mForwardThread;   //发送线程

    /**
     * 设置接收数据监听
     * @param delegate
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 初始化socket创建
     * @param localPort   //本地端口
     * @param serverHost  //服务器地址
     * @param serverPort  //服务器远程端口
     */
    public SocketConnection(int localPort, InetAddress serverHost, int serverPort) {
        this.localPort = localPort;
        this.serverAddress = serverHost;
        this.serverPort = serverPort;
    }

    /**
     * 发送字节数据
     * @param bytes
     */
    public void sendData(final byte[] bytes) {
        if(bytes == null) return;
        // The Runnable is run directly, so queuing happens on the caller's thread and can wait
        // while next() holds the lock during a send.
        new Runnable() {
            @Override
            public void run() {
                try {
                    lock.lockInterruptibly();
                    messageQueue.add(bytes);
                    notEntry.signalAll();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
            }
        }.run();
    }

    /**
     * 打开连接
     */
    public void openConnection() {
        // The forward thread is started by ConnectThread once the socket is connected.
        mConnectThread = new ConnectThread();
        mConnectThread.start();
    }

    /**
     * 关闭连接
     */
    public void closeConnection() {
        this.connect = false;

        // Interrupting alone does not end a blocked receive; closing the socket below makes it
        // throw, after which the receive loop sees the interrupt flag and exits.
        if (mConnectThread != null) {
            mConnectThread.interrupt();
            mConnectThread = null;
        }

        if (mForwardThread != null) {
            mForwardThread.interrupt();
            mForwardThread = null;
        }

        if (messageQueue != null) {
            messageQueue.clear();
            messageQueue = null;
        }

        if (datagramSocket != null) {
            datagramSocket.close();
            datagramSocket.disconnect();
            datagramSocket = null;
        }
    }

    /**
     * 发送队列中的第一条消息，队列为空时等待
     */
    private void next() {
        try {
            lock.lockInterruptibly();
            // With an empty queue it waits for notEntry and returns without sending, so
            // ForwardThread rechecks connect and its interrupt flag before calling next() again to
            // read the new head.
            if (messageQueue == null || messageQueue.isEmpty()) {
                notEntry.await();
                return;
            }
            byte[] dataBytes = messageQueue.get(0);
            try {
                DatagramPacket datagramPacket = new DatagramPacket(new byte[dataBytes.length], dataBytes.length);
                if (datagramSocket != null && dataBytes != null) {
                    datagramPacket.setData(dataBytes);
                    datagramSocket.send(datagramPacket);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The head is removed even when send threw IOException, so a failed message is dropped
            // rather than retried.
            messageQueue.remove(0);
            notFull.signalAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so ForwardThread's isInterrupted check ends its loop.
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 接收到的字节数据
     * @param bytes
     * @param size
     */
    private void received(byte[] bytes, int size) {
        if (delegate != null) {
            delegate.received(bytes, size);
        }
    }


    class ForwardThread extends Thread {
        @Override
        public void run() {
            while (!isInterrupted() && connect) {
                next();
            }
        }
    }

    class ConnectThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);//设置高优先级
            byte[] buffer = new byte[readSize];
            DatagramPacket datagramPacket = new DatagramPacket(buffer, readSize);
            try {
                datagramSocket = new DatagramSocket(localPort);
                datagramSocket.connect(serverAddress, serverPort);
            } catch (SocketException e) {
                e.printStackTrace();
            }
            // If the socket could not be created the thread ends here, without setting connect,
            // starting ForwardThread or notifying the delegate.
            if (datagramSocket == null) {
                return;
            }
            // Must be true before ForwardThread starts, since its loop exits at once while connect
            // is false.
            connect = true;
            mForwardThread = new ForwardThread();
            mForwardThread.start();
            if (delegate != null) {
                delegate.connect();
            }
            byte[] endBytes = new byte[readSize];
            while (!isInterrupted()) {
                try {
                    // The same buffer is reused for every datagram, so the delegate must copy any
                    // bytes it keeps; getLength gives how many are valid.
                    datagramSocket.receive(datagramPacket);
                    delegate.received(datagramPacket.getData(), datagramPacket.getLength());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both callbacks run on ConnectThread, not on the thread that opened the connection.
     */
    public interface Delegate {
        void received(byte[] bytes, int size);

        void connect();
    }

}
