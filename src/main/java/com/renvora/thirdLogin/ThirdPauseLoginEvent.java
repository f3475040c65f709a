/*
 * Empty marker event whose type alone tells EventBus subscribers to react.
 */
package com.renvora.thirdLogin;

public class ThirdPauseLoginEvent {
    public ThirdPauseLoginEvent() {
        super();
    }
}
