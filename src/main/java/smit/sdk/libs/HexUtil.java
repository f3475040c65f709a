/*
 * Byte-to-hex formatting and unsigned byte conversion, used when logging and checking frames.
 */
package smit.sdk.libs;

public class HexUtil {

    public static String toHex(byte[] data) {
        return toHexSpaced(data, false);
    }

    /**
     * Produces two uppercase digits per byte, each followed by a space when spaced is set: {0x0A,
     * 0xFF} gives "0AFF" or "0A FF ". Returns null for null and "" for an empty array.
     */
    public static String toHexSpaced(byte[] data, boolean spaced) {
        if (null == data) return null;
        String returnValue = "";
        for (int len = 0; len < data.length; len++) {
            String tempStr = Integer.toHexString(data[len] & 0xFF);
            if (tempStr.length() == 1) {
                tempStr = "0" + tempStr;
            }
            if (spaced) {
                returnValue += (tempStr.toUpperCase() + " ");
            } else {
                returnValue += tempStr.toUpperCase();
            }
        }
        return returnValue;
    }

    public static String byteToHex(byte aByte) {
        String returnValue = "";
        String tempStr = Integer.toHexString(aByte & 0xFF);
        if (tempStr.length() == 1) {
            tempStr = "0" + tempStr;
        }
        returnValue = tempStr.toUpperCase();
        return returnValue;
    }

    public static byte intToByte(int integ) {
        // Keeps the low eight bits, so 0x1FF becomes (byte) 0xFF.
        return (byte) (integ & 0xFF);
    }

    public static int toUnsignedInt(byte b) {
        // Masks off sign extension, so (byte) -1 becomes 255.
        return (b & 0xFF);
    }

}
