// Stand-in for the Tencent statistics SDK (com.tencent.stat): records nothing and sends nothing.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;

import java.util.Properties;

public class StatService {

    private StatService() {
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
    }

    /**
     * Returns false: no statistics service is started.
     */
    public static boolean startStatService(Context context, String appKey, String sdkVersion) {
        return false;
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }
}
