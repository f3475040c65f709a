// Stand-in for the SCF4A connection layer's session (org.scf4a.ConnSession): whether a reader link
// is up. As the library's own session, it follows the link's events itself from its creation (and
// the app records it too); its events come ahead of the app's subscribers, as the library's link
// thread updates it before the main thread delivers them to the app.
package org.scf4a;

import de.greenrobot.event.EventBus;

public class ConnSession {

    private static ConnSession instance;

    private volatile boolean connected;

    public static synchronized ConnSession getInstance() {
        if (instance == null) {
            instance = new ConnSession();
            EventBus.getDefault().register(instance, 100);
        }
        return instance;
    }

    public void setIsConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void onEvent(Event.BTConnected event) {
        connected = true;
    }

    public void onEvent(Event.Disconnected event) {
        connected = false;
    }
}
