// Stand-in for the Tencent statistics SDK (com.tencent.stat): its settings. Nothing is recorded, so
// there is nothing to debug.
package com.tencent.stat;

public class StatConfig {

    private StatConfig() {
    }

    public static void setDebugEnable(boolean enable) {
    }
}
