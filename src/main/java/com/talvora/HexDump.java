package com.talvora;

/**
 * Turns bytes into upper-case hex text for logs and ids, two digits a byte with no separators.
 */
public class HexDump {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static String toHexString(byte[] array) {
        return toHexString(array, 0, array.length);
    }

    /**
     * Hex of length bytes starting at offset, e.g. {0x0A, (byte) 0xFE} gives "0AFE".
     */
    public static String toHexString(byte[] array, int offset, int length) {
        char[] buf = new char[length * 2];
        int bufIndex = 0;
        for (int i = offset; i < offset + length; i++) {
            byte b = array[i];
            buf[bufIndex++] = HEX_DIGITS[(b >>> 4) & 0x0F];
            buf[bufIndex++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(buf);
    }

    /**
     * The four bytes of i, most significant first, so toHexString(toByteArray(0x1234ABCD)) gives
     * "1234ABCD".
     */
    public static byte[] toByteArray(int i) {
        byte[] array = new byte[4];
        array[3] = (byte) (i & 0xFF);
        array[2] = (byte) ((i >>> 8) & 0xFF);
        array[1] = (byte) ((i >>> 16) & 0xFF);
        array[0] = (byte) ((i >>> 24) & 0xFF);
        return array;
    }
}
