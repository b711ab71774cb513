package com.gallalio.android.UartVideo;

/**
 * Fixed-size FIFO of bytes, safe to write from one thread and read from another. A write that
 * does not fit drops the oldest bytes, so the buffer always holds the newest data.
 */
public class ByteRingBuffer
{
    private final byte[] data;
    private int head = 0; // next byte to read
    private int count = 0;

    public ByteRingBuffer(int capacity)
    {
        data = new byte[capacity];
    }

    public synchronized int available()
    {
        return count;
    }

    public int read(byte[] dst)
    {
        return read(dst, 0, dst.length);
    }

    /**
     * Reads up to len bytes into dst at off and returns how many were read, 0 when empty.
     */
    public synchronized int read(byte[] dst, int off, int len)
    {
        int n = Math.min(len, count);
        int first = Math.min(n, data.length - head);
        System.arraycopy(data, head, dst, off, first);
        System.arraycopy(data, 0, dst, off + first, n - first);
        head = (head + n) % data.length;
        count -= n;
        return n;
    }

    public void write(byte[] src)
    {
        write(src, 0, src.length);
    }

    public synchronized void write(byte[] src, int off, int len)
    {
        // Only the last capacity bytes of a longer write can be kept.
        if(len > data.length)
        {
            off += len - data.length;
            len = data.length;
        }
        int overflow = count + len - data.length;
        if(overflow > 0)
        {
            head = (head + overflow) % data.length;
            count -= overflow;
        }
        int tail = (head + count) % data.length;
        int first = Math.min(len, data.length - tail);
        System.arraycopy(src, off, data, tail, first);
        System.arraycopy(src, off + first, data, 0, len - first);
        count += len;
    }
}
