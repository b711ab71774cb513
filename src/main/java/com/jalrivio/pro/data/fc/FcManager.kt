/*
 * Connects a serial port to a MAVLink drone model. Construction opens a binary log and shares one
 * Parser with the Drone. start() then launches a reader thread that feeds each received byte to
 * the parser, logs each completed packet and dispatches its unpacked message. sendData writes
 * through a thread pool, and stop() ends reading, releases the port and closes the log.
 */
package com.jalrivio.pro.data.fc

import android.util.Log

import com.MAVLink.MAVLinkPacket
import com.MAVLink.Messages.MAVLinkMessage
import com.MAVLink.Parser
import com.blankj.utilcode.util.TimeUtils
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.utils.AsynSaveFile
import com.jalrivio.pro.utils.ThreadPoolUtils
import com.talvora.HexDump
import com.talvora.ISerialPort

import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Locale

class FcManager(private val mISerialPort: ISerialPort?, private val mDrone: Drone) {

    private var mMAVLinkPacket: MAVLinkPacket? = null
    private var mMavLinkMessage: MAVLinkMessage? = null
    private var mMAVLinkPacketParser: Parser? = null
    private var mMAVLinkMessageDispatcher: MAVLinkMessageDispatcher? = null
    private var mFcThread: FcThread? = null
    private var asynSaveFile: AsynSaveFile? = null
    init {
        // Runs first so the log writer exists before the reader thread can call writeFcDataLog.
        initFileLogConfig()
        mDrone.mFcManager = this
        mMAVLinkPacketParser = Parser()
        mDrone.mMAVLinkPacketParser = mMAVLinkPacketParser
        mMAVLinkMessageDispatcher = MAVLinkMessageDispatcher(mDrone)
        mFcThread = FcThread()
    }
    private fun initFileLogConfig() {
        var path = AppConfig.FC_LOG_CACHE;
        // The name is the cache path plus a fourteen-digit local timestamp, so managers created in
        // different seconds write separate files.
        path += TimeUtils.millis2String(System.currentTimeMillis(), SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()))
        path += ".log"
        asynSaveFile = AsynSaveFile(path)
    }

    fun start() {
        mFcThread?.start()
    }

    fun sendData(bytes: ByteArray) {
        // The caller never waits on the port; with no port the bytes are dropped.
        ThreadPoolUtils.execute {
            if (mISerialPort != null) {
                mISerialPort.sendData(bytes)
            }
        }
    }

    fun stop() {
        mFcThread?.stopFcThread()
        mISerialPort?.release()
        // Nulling the writer makes later writeFcDataLog calls no-ops.
        asynSaveFile?.stop()
        asynSaveFile = null
    }

    inner class FcThread : Thread() {
        @Volatile
        private var isReading = true
        fun stopFcThread() {
            isReading = false
            // Clearing the flag ends the loop after the current pass, and interrupt wakes a read
            // that responds to interruption.
            interrupt()
        }

        override fun run() {
            while (isReading) {
                try {
                    val bytes = mISerialPort?.readData()
                    if (bytes != null && bytes.isNotEmpty()) {
                        for (data in bytes) {
                            // The parser keeps state between calls and returns a packet only on
                            // its last byte, so a packet may span several reads.
                            mMAVLinkPacket = mMAVLinkPacketParser?.mavlink_parse_char(getUnsignedByte(data))
                            if (mMAVLinkPacket != null) {
                                writeFcDataLog(mMAVLinkPacket?.encodePacket())
                                mMavLinkMessage = mMAVLinkPacket?.unpack()
                                if (mMavLinkMessage != null) {
                                    mMAVLinkMessageDispatcher?.dispatcher(mMavLinkMessage)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Reset discards any half-parsed packet, and the loop keeps reading.
                    mMAVLinkPacketParser?.reset()
                }
            }
        }
    }

    fun writeFcDataLog(mavLinkBytes: ByteArray?) {
        mavLinkBytes?.let {
            // Each record is an 8-byte big-endian stamp of milliseconds times 1000 (1,500 ms gives
            // 1,500,000), followed by the encoded packet.
            asynSaveFile?.put(ByteBuffer.allocate(Long.SIZE_BYTES).putLong(System.currentTimeMillis() * 1000).array())
            asynSaveFile?.put(mavLinkBytes)
        }
    }
    private fun printMsgLog(data: ByteArray) {
        Log.d(TAG, "msg:" + HexDump.toHexString(data))
    }
    private fun getUnsignedByte(data: Byte): Int {
        // Masking undoes sign extension so byte -1 becomes 255.
        return (data.toInt() and 0xff)
    }

    companion object {
        private const val TAG = "FcManager"
    }

}
