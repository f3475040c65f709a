// Stand-in for the SCF4A connection layer's session (org.scf4a.ConnSession): whether a reader link
// is up, as the app records it.
package org.scf4a;

public class ConnSession {

    private static ConnSession instance;

    private volatile boolean connected;

    public static synchronized ConnSession getInstance() {
        if (instance == null) {
            instance = new ConnSession();
        }
        return instance;
    }

    public void setIsConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
