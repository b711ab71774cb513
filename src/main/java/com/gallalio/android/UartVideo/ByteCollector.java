package com.gallalio.android.UartVideo;

import java.io.ByteArrayOutputStream;

/**
 * Growing byte array that also lends out its internal array, so a caller can search the
 * collected bytes without copying them. Only the first getCount() bytes of getBuffer() are valid.
 */
public class ByteCollector extends ByteArrayOutputStream
{
    public ByteCollector()
    {
        super();
    }

    public synchronized byte[] getBuffer()
    {
        return buf;
    }

    public synchronized int getCount()
    {
        return count;
    }

    /**
     * A copy of the collected bytes.
     */
    public byte[] copyBytes()
    {
        return toByteArray();
    }

    public void clear()
    {
        reset();
    }
}
