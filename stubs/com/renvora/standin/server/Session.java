/*
 * Part of the stand-in for the app's server (see ServerStandIn): what it keeps per app and device
 * after the AES key request: the two keys, the current ticket and the user logged in there.
 */
package com.renvora.standin.server;

public class Session {
    public final String appId;
    public final String deviceUuid;
    /** Key of the fields the app encrypts itself (passwords) and of the TicketSign. */
    public final String appKey;
    /** Key of the envelope. */
    public final String sdkKey;
    /** Last ticket handed out (GET_TICKET), "" before. */
    public volatile String ticket = "";
    /** TokenID of the login, "" while nobody is logged in. */
    public volatile String tokenId = "";
    public volatile User user;

    public Session(String appId, String deviceUuid, String appKey, String sdkKey) {
        this.appId = appId;
        this.deviceUuid = deviceUuid;
        this.appKey = appKey;
        this.sdkKey = sdkKey;
    }

    public String id() {
        return appId + "|" + deviceUuid;
    }
}
