package com.jalrivio.pro.utils

object T10CrcUtil {
    /** The header that every frame of the RC module starts with. */
    private val RC_HEADER = "fengyingdianzi:".toByteArray(Charsets.ISO_8859_1)

    /**
     * True when data holds the RC module's frame header at offset. It compares byte by byte, so the
     * link readers can test every received byte without allocating.
     */
    @JvmStatic
    fun isRcHeader(data: ByteArray, offset: Int): Boolean =
        offset + RC_HEADER.size <= data.size && RC_HEADER.indices.all { data[offset + it] == RC_HEADER[it] }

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
