/*
 * Byte-level serial port contract: send data, read data and release the port.
 */
package com.talvora;

public interface ISerialPort {
    public void release();

    public byte[] readData();

    public void sendData(byte[] data);
}
