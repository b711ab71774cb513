/*
 * Opens a serial connection for the H12 image-transmission module and turns the bytes it receives
 * into events and MAVLink messages. The constructor builds the connection and parser and also
 * stores them on mDrone. start() opens the port, the connection calls back into received() with
 * raw chunks, and release() closes it. In each chunk, RC module frames are recognised and posted
 * as control-mode events. All other bytes are fed one at a time into a single MAVLink Parser, and
 * each packet it completes is unpacked and passed to the dispatcher.
 */
package com.jalrivio.pro.data.fc.h12

import com.MAVLink.MAVLinkPacket
import com.MAVLink.Messages.MAVLinkMessage
import com.MAVLink.Parser
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.EventCode
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.fc.MAVLinkMessageDispatcher
import com.jalrivio.pro.utils.SysLogUtil
import com.jalrivio.pro.utils.T10CrcUtil
import com.talvora.HexDump
import com.galbedex.fpvlibrary.serial.SerialPortConnection

/**
 * 这是H12图传模块内出厂mavlink的fc管理工具，接收图传mavlink数据并手动解包
 */
class H12FcManager(private val mDrone: Drone) : SerialPortConnection.Delegate {
    companion object {
        private const val TAG = "FcManager"
    }

    private var mServiceConnection: SerialPortConnection? = null
    private var mMAVLinkPacketParser: Parser? = null
    private var mMAVLinkPacket: MAVLinkPacket? = null
    private var mMavLinkMessage: MAVLinkMessage? = null
    private var mMAVLinkMessageDispatcher: MAVLinkMessageDispatcher? = null

    /**
     * Sets this object as the connection's delegate before start() opens the port, so received()
     * gets the data from the first chunk on; mDrone gets the same connection and parser instances
     * held here.
     */
    init {
        //    /dev/ttyHS1    921600
        mServiceConnection = SerialPortConnection.newBuilder("/dev/ttyHS1", 921600)
            .flags(8192)
            .build()
        mServiceConnection?.setDelegate(this)
        mDrone.mServiceConnection = mServiceConnection
        mMAVLinkPacketParser = Parser()
        mDrone.mMAVLinkPacketParser = mMAVLinkPacketParser
        mMAVLinkMessageDispatcher = MAVLinkMessageDispatcher(mDrone)
    }

    /**
     * A failed open is not retried here; it is reported once through mDrone's warning text and
     * MSG_ID_REMIND, so the port stays closed until start() is called again.
     */
    fun start() {
        try {
            mServiceConnection?.openConnection()
            SysLogUtil.getInstance().wLog(TAG, "ttyHS1串口打开成功.")
        } catch (e: Exception) {
            e.printStackTrace()
            // The warning text is filled in before the post so whoever handles MSG_ID_REMIND reads
            // this message.
            mDrone.mDroneWarnText.mWarnMessageType = 16
            mDrone.mDroneWarnText.mWarnMessage = "ttyHS1 serial port init error"
            Drone.postMessage(EventCode.MSG_ID_REMIND)
            SysLogUtil.getInstance().wLog(TAG, "ttyHS1串口打开失败, ${e.message}")
        }
    }

    /**
     * The connection is cleared only when closeConnection returns normally, and once it is null,
     * later start() or release() calls do nothing through the safe calls.
     */
    fun release() {
        try {
            mServiceConnection?.closeConnection()
            mServiceConnection = null
            SysLogUtil.getInstance().wLog(TAG, "串口资源释放成功.")
        } catch (e: Exception) {
            e.printStackTrace()
            SysLogUtil.getInstance().wLog(TAG, "串口资源释放异常.")
        }
    }

    /**
     * Maps the signed Kotlin byte into the 0 to 255 range the parser takes, for example byte -1
     * becomes 255.
     */
    private fun getUnsignedByte(data: Byte): Int {
        return data.toInt() and 0xFF
    }

    override fun connect() {
        SysLogUtil.getInstance().wLog(TAG, "串口连接成功.")
    }

    override fun received(data: ByteArray?, size: Int) {
        if (data == null) {
            return
        }
        // Clamps the reported size to the buffer, so size 300 with a 256-byte array scans 256
        // bytes, and a negative size scans none.
        val length = minOf(maxOf(size, 0), data.size)
        SysLogUtil.getInstance().wLog(TAG, HexDump.toHexString(data, 0, length))
        // Bytes up to this index belong to an RC module frame and are not fed to the parser.
        var frameEnd = -1
        for (i in 0 until length) {
            // Skips the bytes of an RC frame that was already handled, so its payload never
            // reaches the MAVLink parser.
            if (i <= frameEnd) continue
            // An RC module frame starts with the header "fengyingdianzi:" and needs 19 bytes
            // (offsets 0 to 18). It counts as an acknowledgement when "OK" sits at offsets 17 and
            // 18. Otherwise the byte at offset 18 is taken as the control mode.
            if (i + 18 < length
                && T10CrcUtil.isRcHeader(data, i)
                && data[i + 17] == 'O'.code.toByte() && data[i + 18] == 'K'.code.toByte()
            ) {
                // The header match needs all 19 bytes in this chunk; a frame cut off at the end of
                // a chunk is not matched and its bytes go to the parser instead.
                Drone.postMessage(EventCode.MSG_ID_CONTROL_MODE_SETUP_SUCCESS)
                frameEnd = i + 18
            } else if (i + 18 < length
                && T10CrcUtil.isRcHeader(data, i)
            ) {
                AppConfig.setRcControlMode(data[i + 18])
                Drone.postMessage(EventCode.MSG_ID_CONTROL_MODE)
                frameEnd = i + 18
            } else {
                // The parser keeps state between calls and returns a packet only on the byte that
                // completes one, so a MAVLink packet split across two received() calls is still
                // assembled.
                mMAVLinkPacket = mMAVLinkPacketParser?.mavlink_parse_char(getUnsignedByte(data[i]))
                if (mMAVLinkPacket != null) {
                    mMavLinkMessage = mMAVLinkPacket?.unpack()
                    if (mMavLinkMessage != null) {
                        mMAVLinkMessageDispatcher?.dispatcher(mMavLinkMessage!!)
                    }
                }
            }
        }
    }
}
