package com.MAVLink.Messages;

/**
 * The payload bytes of one packet, little-endian. Writing appends at the end; reading has its own
 * index, which resetIndex rewinds to the first byte. A read past the written bytes returns 0, so
 * a short payload decodes with its missing fields at 0.
 */
public class MAVLinkPayload {

    private final byte[] data;
    /**
     * Number of bytes written so far.
     */
    private int size;
    private int index;

    /**
     * Makes an empty payload room for capacity bytes. Writes past the capacity are dropped.
     */
    public MAVLinkPayload(int capacity) {
        data = new byte[capacity];
    }

    /**
     * The payload bytes written so far.
     */
    public int size() {
        return size;
    }

    /**
     * The byte at position i, or 0 where nothing was written.
     */
    public byte get(int i) {
        return i < size ? data[i] : 0;
    }

    /**
     * Appends one raw byte, as received.
     */
    public void add(byte b) {
        if (size < data.length) {
            data[size++] = b;
        }
    }

    public void resetIndex() {
        index = 0;
    }

    /**
     * Reads n bytes, least significant first, into the low bits of a long.
     */
    private long getBits(int n) {
        long value = 0;
        for (int i = 0; i < n; i++) {
            value |= (get(index++) & 0xFFL) << (8 * i);
        }
        return value;
    }

    /**
     * Appends the low n bytes of value, least significant first. Higher bits are dropped, so a
     * negative value is sent as its two's complement.
     */
    private void putBits(long value, int n) {
        for (int i = 0; i < n; i++) {
            add((byte) (value >> (8 * i)));
        }
    }

    public byte getByte() {
        return (byte) getBits(1);
    }

    public short getUnsignedByte() {
        return (short) getBits(1);
    }

    public short getShort() {
        return (short) getBits(2);
    }

    public int getUnsignedShort() {
        return (int) getBits(2);
    }

    public int getInt() {
        return (int) getBits(4);
    }

    public long getUnsignedInt() {
        return getBits(4);
    }

    /**
     * Values above Long.MAX_VALUE come back negative, with the same 64 bits.
     */
    public long getUnsignedLong() {
        return getBits(8);
    }

    public float getFloat() {
        return Float.intBitsToFloat(getInt());
    }

    public void putByte(byte data) {
        putBits(data, 1);
    }

    public void putUnsignedByte(short data) {
        putBits(data, 1);
    }

    public void putShort(short data) {
        putBits(data, 2);
    }

    public void putUnsignedShort(int data) {
        putBits(data, 2);
    }

    public void putInt(int data) {
        putBits(data, 4);
    }

    public void putUnsignedInt(long data) {
        putBits(data, 4);
    }

    public void putUnsignedLong(long data) {
        putBits(data, 8);
    }

    public void putFloat(float data) {
        putInt(Float.floatToIntBits(data));
    }
}
