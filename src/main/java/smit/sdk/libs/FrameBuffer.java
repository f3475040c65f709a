/*
 * Validates frames passed on by ContentFilter and delivers good ones to a FrameCallback.
 * appendData adds bytes to a 2048-byte static buffer shared by all instances. parseFrames then
 * reads the big-endian length at offsets 2 and 3 and checks the frame by its first byte: type 2
 * ends with a one-byte XOR and 0x40, and type 3 ends with two CRC16 bytes and 0x40. Once a full
 * frame's worth of bytes is present the buffer is cleared, whether or not the frame checked out,
 * and the FrameEndListener is called after every parse attempt. Unmatched bytes are dropped after
 * a 4 second timeout.
 */
package smit.sdk.libs;

import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

public class FrameBuffer {

    private static byte[] buffer = new byte[2048];
    private static int bufferLength = 0;
    /**
     * Handler() binds to the looper of the constructing thread, so instances must be built on a
     * thread that has one.
     */
    private Handler handler = new Handler();
    private long timeoutMillis = 4000L;
    private boolean timeoutPending = false;
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            clearBuffer();
        }
    };
    private FrameCallback frameListener;

    public interface FrameCallback {
        void onFrame(byte[] frameData, Object token);
    }

    public void setFrameCallback(FrameCallback cb) {
        this.frameListener = cb;
    }

    public void clearBuffer() {
        Arrays.fill(buffer, HexUtil.intToByte(0));
        bufferLength = 0;
        timeoutPending = false;
    }

    public void appendData(byte[] tmpData, Object token) {
        if (tmpData == null) return;
        Log.i("FrameBuffer", "read: " + HexUtil.toHex(tmpData));
        int len = tmpData.length;
        // On overflow, everything staged is discarded and the buffer restarts with just the new
        // bytes.
        if (bufferLength + len > 2048) {
            System.arraycopy(tmpData, 0, buffer, 0, len);
            bufferLength = len;
        } else {
            System.arraycopy(tmpData, 0, buffer, bufferLength, len);
            bufferLength += len;
        }
        // clearBuffer resets this flag, so the timeout is only re-armed when parseFrames left
        // bytes in the buffer.
        timeoutPending = true;
        parseFrames(token);
        if (timeoutPending) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }

    private void parseFrames(Object token) {
        // Under six bytes, no frame of either type can be complete.
        if (bufferLength < 6) {
            if (endListener != null) {
                endListener.onFrameFinished();
                return;
            }
            return;
        }
        int frameLength = ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);
        // Lengths above 2042 cannot fit a frame of length + 6 bytes in the buffer.
        if (frameLength > (2048 - 6)) {
            if (endListener != null) {
                endListener.onFrameFinished();
            }
            return;
        }
        int cap = HexUtil.toUnsignedInt(buffer[0]);
        if (cap == 2) {
            // Type 2 layout for length L: header at 0-3, payload up to L+3, XOR at L+4, and 0x40
            // at L+5. For example, L = 5 gives an 11-byte frame with its checksum at index 9.
            if (HexUtil.toUnsignedInt(buffer[frameLength + 4 + 1]) == 64) {
                // The XOR covers the length field and payload, offsets 2 through L+3, which is L+2
                // bytes.
                byte crcByte = xorChecksum(buffer, 2, (frameLength + 2));
                if (crcByte == buffer[frameLength + 4]) {
                    byte[] frame = new byte[frameLength + 6];
                    System.arraycopy(buffer, 0, frame, 0, frameLength + 6);
                    if (frameListener != null) {
                        frameListener.onFrame(frame, token);
                    }
                    clearBuffer();
                }
            }
        } else if (cap == 3 && frameLength + 7 <= buffer.length) {
            if (HexUtil.toUnsignedInt(buffer[frameLength + 4 + 2]) == 64) {
                byte[] wholeCrc = new byte[frameLength + 2];
                System.arraycopy(buffer, 2, wholeCrc, 0, frameLength + 2);
                // crc16Hex returns lowercase with the low byte first. The bytes at L+4 and L+5 are
                // therefore compared low then high, after uppercasing to match toHex.
                String crc16 = Crc16.crc16Hex(HexUtil.toHex(wholeCrc));
                byte[] crcValue = new byte[2];
                crcValue[0] = buffer[frameLength + 4];
                crcValue[1] = buffer[frameLength + 4 + 1];
                if ((crc16 != null) && crc16.toUpperCase().equals(HexUtil.toHex(crcValue))) {
                    byte[] frame = new byte[frameLength + 7];
                    System.arraycopy(buffer, 0, frame, 0, frameLength + 7);
                    if (frameListener != null) {
                        frameListener.onFrame(frame, token);
                    }
                    clearBuffer();
                }
            }
        }
        // Once a full frame's bytes are present, a frame that failed its checks is discarded too,
        // so the next data starts clean.
        if (cap == 3) {
            if (bufferLength >= (frameLength + 7)) {
                clearBuffer();
            }
        } else if (cap == 2) {
            if (bufferLength >= (frameLength + 6)) {
                clearBuffer();
            }
        }
        if (endListener != null) {
            endListener.onFrameFinished();
        }
    }


    /**
     * XORs length bytes starting at offset; returns 0 when length is 0.
     */
    private byte xorChecksum(byte[] source, int offset, int length) {
        byte sum = 0x00;
        for (int i = offset; i < length + offset; i++) {
            sum ^= source[i];
        }
        return sum;
    }

    private FrameEndListener endListener;

    public interface FrameEndListener {
        void onFrameFinished();
    }

    public void setEndListener(FrameEndListener listener) {
        this.endListener = listener;
    }

}
