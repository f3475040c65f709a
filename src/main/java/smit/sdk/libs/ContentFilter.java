/*
 * Reassembles device frames from raw byte chunks and hands each complete frame to a FrameBuffer.
 * receiveData scans for a header byte of 2 or 3 and reads a two-byte length to work out the full
 * frame size. It stages bytes in a 1024-byte buffer and, once enough bytes end in 0x40, passes the
 * frame on and re-feeds any surplus. When bytes are short, a 200 ms retry on the main looper drops
 * the first staged byte and rescans. Each pass reports to the static ReadFinishedListener, either
 * directly or through the FrameBuffer end callback, which FrameQueue uses to feed its next chunk.
 */
package smit.sdk.libs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class ContentFilter {
    private static ContentFilter sInstance = null;
    private final String logTag = "ContentFilter";
    private byte[] buffer; //接收数据的临时存储buffer
    private int readPos = 0;//记录读到数据位置
    private int dataLength = 0;//一帧数据的 期望读到的长度
    private int bufferLength;//现在buffer有的数据的长度
    private boolean frameComplete = false;//标记是否已读到帧头
    /**
     * Token of the latest chunk. It is passed to FrameBuffer with each frame and reused when the
     * retry or surplus bytes are re-fed.
     */
    private Object callbackToken;
    /**
     * Bound to the main looper, so retryRunnable always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static FrameBuffer frameBuffer;
    private final int maxBufferSize = 1024;
    /**
     * Installed on the FrameBuffer by attachFrameBuffer and fired after each parse attempt there.
     * It clears staged bytes and tells the queue it may send its next chunk.
     */
    private FrameBuffer.FrameEndListener frameEndListener = new FrameBuffer.FrameEndListener() {
        @Override
        public void onFrameFinished() {
            resetState();
            if(null != readListener) {
                readListener.onReadFinished();
            }
        }
    };
    /**
     * Runs 200 ms after a pass that could not complete a frame, unless new data cancels it first.
     * It treats the first staged byte as a false header: staged 03 00 05 becomes 00 05, state is
     * cleared, and those two bytes are rescanned by receiveData. With one byte or fewer staged it
     * does nothing.
     */
    private Runnable retryRunnable = new Runnable() {
        public void run() {
            if (bufferLength > 0) {
                if (bufferLength > 1) {
                    byte[] tempData = new byte[bufferLength - 1];
                    System.arraycopy(buffer, 1, tempData, 0, bufferLength - 1);
                    bufferLength -= 1;
                    Arrays.fill(buffer, (byte) 0);
                    bufferLength = 0;
                    dataLength = 0;
                    frameComplete = false;
                    Log.i(logTag, " read runnable data: " + HexUtil.toHex(tempData));
                    receiveData(tempData, callbackToken);
                }
            }
        }
    };

    /**
     * Lazy singleton with no synchronization around creation.
     */
    public static ContentFilter getInstance() {
        if (null == sInstance) {
            sInstance = new ContentFilter();
        }
        return sInstance;
    }

    private ContentFilter() {
        buffer = new byte[maxBufferSize];
    }

    public interface ReadFinishedListener {
        void onReadFinished();
    }

    /**
     * Must be called before frames complete; without it processBuffer only logs an error and the
     * frame is lost.
     */
    public void attachFrameBuffer(FrameBuffer buf) {
        frameBuffer = buf;
        frameBuffer.setEndListener(frameEndListener);
    }

    private static ReadFinishedListener readListener;

    /**
     * Static, so every user shares the listener and the latest setter replaces the previous one.
     */
    public static void setReadFinishedListener(ReadFinishedListener listener) {
        readListener = listener;
    }

    public void receiveData(byte[] tempData, Object token) {
        // New data supersedes a pending retry.
        handler.removeCallbacks(retryRunnable);
        callbackToken = token;
        readPos = 0;
        // Leftover bytes from a pass that found no usable length are prepended, so a header split
        // across chunks can still be read.
        if (!frameComplete && bufferLength > 0) {
            byte[] joined = new byte[bufferLength + tempData.length];
            System.arraycopy(buffer, 0, joined, 0, bufferLength);
            System.arraycopy(tempData, 0, joined, bufferLength, tempData.length);
            tempData = joined;
        }
        byte headCap = tempData[readPos];//帧头
        // The header search happens only between frames; once the length is known, later chunks
        // are appended whole.
        if (!frameComplete) {
            resetState();
            while (readPos < tempData.length) {
                headCap = tempData[readPos];
                if (headCap == 3) {
                    break;
                } else if (headCap == 2) {
                    break;
                } else {
                    readPos++;
                }
            }
            // If the loop ran off the end, headCap holds the last byte, which is neither 2 nor 3,
            // so the chunk is discarded.
            if (headCap == 3) {
                parseHeader3(tempData);
            } else if (headCap == 2) {
                parseHeader2(tempData);
            } else {
                resetState();
                if(null != readListener) {
                    readListener.onReadFinished();
                }
                return;
            }
        }
        appendToBuffer(tempData);
        processBuffer();
    }

    /**
     * 帧头为 0x03 时计算一帧数据的总大小
     * frameTotalSize = 4 + (dataSize + 2) + 1
     */
    private void parseHeader3(byte[] tempData) {
        // 读到了帧头
        if ((readPos + 3) < tempData.length) {
            // The length is big-endian at header offsets 2 and 3. If fewer than four bytes follow
            // readPos, frameComplete stays false and the bytes are staged for the next chunk to
            // join.
            dataLength += (tempData[readPos + 2] << 8);
            dataLength += HexUtil.toUnsignedInt(tempData[readPos + 3]);
            // Example: length bytes 00 10 give 16, so 4 + 16 + 3 = 23 bytes, matching
            // FrameBuffer's type 3 layout of length + 7.
            dataLength = 4 + dataLength + 3;
            frameComplete = true;
        }
    }

    /**
     * 帧头为 0x02 时计算一帧数据的总大小
     * frameTotalSize = 4 + dataSize + 1 + 1
     */
    private void parseHeader2(byte[] tempData) {
        // 读到了帧头
        if ((readPos + 3) < tempData.length) {
            dataLength = dataLength + (tempData[readPos + 2] << 8);
            dataLength = dataLength + HexUtil.toUnsignedInt(tempData[readPos + 3]);
            // The same length bytes give 4 + 16 + 2 = 22 bytes, matching FrameBuffer's type 2
            // layout of length + 6.
            dataLength = 4 + dataLength + 2;
            frameComplete = true;
        }
    }


    private void appendToBuffer(byte[] tempData) {
        // A chunk that would overflow the 1024-byte staging buffer wipes all state rather than
        // being truncated.
        if (bufferLength + (tempData.length - readPos) > maxBufferSize) {
            resetState();
            return;
        }
        if (frameComplete) {
            // Mid-frame, bytes from readPos on are appended after what is staged. Without a known
            // length they are written from index 0, which holds because receiveData just emptied
            // the buffer.
            System.arraycopy(tempData, readPos, buffer, bufferLength, tempData.length - readPos);
            bufferLength += (tempData.length - readPos);
        } else {
            System.arraycopy(tempData, readPos, buffer, 0, tempData.length - readPos);
            bufferLength += (tempData.length - readPos);
        }
    }

    private void processBuffer() {
        // 小于 buffer 大小
        if (dataLength <= maxBufferSize && dataLength > 1) {
            Log.i(logTag, "backupBuff[dataLength - 1]: " + HexUtil.byteToHex(buffer[dataLength - 1]));
        }
        // A frame is accepted only when at least dataLength bytes are staged and the byte at
        // dataLength - 1 is 0x40; for example, dataLength 23 needs buffer[22] == 0x40.
        if (dataLength > 0
                && dataLength <= maxBufferSize
                && bufferLength != 0
                && bufferLength >= dataLength
                && buffer[dataLength - 1] == 64) {
            byte[] tmpData = new byte[dataLength];
            System.arraycopy(buffer, 0, tmpData, 0, dataLength);
            // Bytes past the frame are kept and re-fed recursively, so one chunk can yield several
            // frames.
            byte[] restData = Arrays.copyOfRange(buffer, dataLength, bufferLength);
            resetState();
            Log.i(logTag, "get enough data: " + HexUtil.toHex(tmpData));
            if (null != frameBuffer) {
                frameBuffer.appendData(tmpData, callbackToken);
            } else {
                Log.e(logTag, "frameBuffer is null");
            }
            if (restData.length > 0) {
                receiveData(restData, callbackToken);
            }
        } else {
            // For an incomplete or unterminated frame, the staged bytes are kept and the retry is
            // armed. The pass is still reported finished so the queue is not held.
            handler.postDelayed(retryRunnable, 200L);
            if (null != readListener) {
                Log.i(logTag, "onReadFinished");
                readListener.onReadFinished();
            }
        }
    }

    /**
     * Wipes the whole 1024-byte buffer, not just the used part.
     */
    private void resetState() {
        dataLength = 0;
        readPos = 0;
        frameComplete = false;
        bufferLength = 0;
        Arrays.fill(buffer, (byte) 0);
    }

}
