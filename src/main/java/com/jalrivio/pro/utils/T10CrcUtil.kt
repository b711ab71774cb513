package com.jalrivio.pro.utils

object T10CrcUtil {
    /**
     * 校验（逐字节异或）
     * @param bytes
     * @return
     */
    fun crc_check(bytes: ByteArray): Int {
        // XOR of all bytes, always 0..255; an empty array gives 0. Example: 0x01, 0x03 gives 0x02.
        var acc = 0 and 0xff
        for (b in bytes) {
            acc = acc xor ((b.toInt() and 0xff))
        }
        return acc
    }

}
