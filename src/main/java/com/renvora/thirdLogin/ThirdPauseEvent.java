/*
 * Carries no data; posting one signals subscribers by its type alone.
 */
package com.renvora.thirdLogin;

public class ThirdPauseEvent {
    public ThirdPauseEvent() {
        super();
    }
}
