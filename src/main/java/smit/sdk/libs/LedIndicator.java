/*
 * Keeps the last on/off state requested for three lights in one shared instance and logs each
 * change.
 */
package smit.sdk.libs;

import android.content.Context;
import android.util.Log;

/**
 * 设备状态指示灯：红、绿、蓝三色各一路，setLights 逐路开关。手机上没有这组灯，此处记录并打印当前状态。
 */
public class LedIndicator {

    private static final String TAG = "LedIndicator";
    private static LedIndicator instance;

    private boolean red;
    private boolean green;
    private boolean blue;

    private LedIndicator() {
    }

    public static synchronized LedIndicator getInstance(Context context) {
        if (instance == null) {
            instance = new LedIndicator();
        }
        return instance;
    }

    /**
     * Synchronized, like getInstance, so the three fields are set together and two callers'
     * settings never interleave.
     */
    public synchronized void setLights(boolean red, boolean green, boolean blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        Log.d(TAG, "red=" + red + " green=" + green + " blue=" + blue);
    }
}
