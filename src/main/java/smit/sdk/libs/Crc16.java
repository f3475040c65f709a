/*
 * Computes a 16-bit CRC over a hex string with initial value 0xFFFF and reflected polynomial
 * 0xA001, the CRC-16/MODBUS parameters. crc16Hex formats it as four lowercase hex digits, low byte
 * first.
 */
package smit.sdk.libs;

/**
 * 获得CRC16校验码.
 */
public class Crc16 {

    public static String crc16Hex(String hexString) {
        hexString = hexString.replace(" ", "");
        int crcDate = (int) crc16(hexString);

        // Example: CRC 0x1234 gives hc 0x12 and lc 0x34, returned as "3412".
        int hc = crcDate / 256;
        int lc = crcDate % 256;
        String low = (Integer.toHexString(lc).length() < 2) ? "0" + Integer.toHexString(lc) : Integer.toHexString(lc);
        String high = (Integer.toHexString(hc).length() < 2) ? "0" + Integer.toHexString(hc) : Integer.toHexString(hc);
        return low + high;
    }

    /**
     * 将16进制字符串转为int[]数组，转换方法是value=(byte&0xFF)
     */
    private static int[] hexToBytes(String hexString) {
        hexString = hexString.replace(" ", "");
        if ((hexString.length() % 2) != 0) {
            hexString += " ";
        }
        int[] returnBytes = new int[hexString.length() / 2];
        for (int i = 0; i < returnBytes.length; i++) {
            returnBytes[i] = Integer
                    .parseInt(hexString.substring(i * 2, i * 2 + 2), 16) & 0xFF;
        }
        return returnBytes;
    }

    /**
     * 获得CRC16校验
     */
    public static long crc16(String hexString) {
        int[] readBytes = hexToBytes(hexString);
        long wCrc16 = 0xFFFF;
        for (long j = 0; j <= readBytes.length - 1; j++) {
            // Since + binds tighter than ^, this is wCrc16 ^ byte: each input byte is XORed into
            // the low eight bits.
            wCrc16 = wCrc16 / 256 * 256 + wCrc16 % 256 ^ (char) (readBytes[(int) j]);
            // Eight right shifts per byte, XORing in 0xA001 whenever a 1 bit falls out.
            for (long i = 0; i <= 7; i++) {
                long bCheck = wCrc16 & 0x01;
                wCrc16 = wCrc16 / 2;
                if (bCheck == 1) {
                    wCrc16 = wCrc16 ^ 0xA001;
                }
            }
        }
        return wCrc16 % 65536;
    }

}
