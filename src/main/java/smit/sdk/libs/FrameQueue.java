/*
 * Serialises chunks for ContentFilter so that only one is parsed at a time. enqueue hands a chunk
 * straight to the reader when the queue is empty and otherwise leaves it waiting. The head stays
 * queued while it is parsed, and each ReadFinishedListener call removes it and starts the next.
 * The device travels with its chunk as the token passed to the reader.
 */
package smit.sdk.libs;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class FrameQueue {
    /**
     * 处理队列
     */
    private ArrayList<byte[]> frames;

    /**
     * 设备列表&token?
     */
    private ArrayList<BluetoothDevice> devices;

    /**
     * 数据解析器
     */
    private ContentFilter reader;

    /**
     * 构造
     */
    public FrameQueue(ContentFilter reader) {
        this.reader = reader;
        this.frames = new ArrayList<>();
        this.devices = new ArrayList<>();
        // The listener slot in ContentFilter is static, so the most recently constructed queue
        // receives the finish events.
        ContentFilter.setReadFinishedListener(readFinishedListener);
    }

    /**
     * 添加到队列
     */
    public void enqueue(byte[] frame, BluetoothDevice device) {
        // An empty queue means nothing is being parsed, so this chunk starts immediately.
        if (frames.size() == 0) {
            //添加到队列
            frames.add(frame);
            devices.add(device);
            //将要处理的数据 给到 解析器
            reader.receiveData(frames.get(0), devices.get(0));
        } else {
            frames.add(frame);
            devices.add(device);
        }
    }

    /**
     * 移除(从队列中)
     */
    private void removeFrame(int index) {
        // frames and devices are parallel lists and must be removed together to keep their indices
        // paired.
        frames.remove(index);
        devices.remove(index);
    }

    /**
     * 回调
     */
    private ContentFilter.ReadFinishedListener readFinishedListener = new ContentFilter.ReadFinishedListener() {
        /**
         * 读取完成
         */
        @Override
        public void onReadFinished() {
            // 队列中 不为0
            if (frames.size() != 0) {
                //移除
                removeFrame(0);
                // 再次不为0
                if (frames.size() != 0) {
                    //处理 队列中
                    reader.receiveData(frames.get(0), devices.get(0));
                }
            }
        }
    };
}
