package com.renvora.bean;

/**
 * Reply of the version check (CHECK_VERSION_URL), parsed with Gson. The field names are the keys
 * of that reply.
 */
public class VersionInfo {

    private int version_code;
    private String version_name;
    private String version_desc;
    /**
     * 1: forced update, 0: normal update.
     */
    private int force_update;
    private String url;
    private long app_size;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getUrl() {
        return url;
    }

    public long getApp_size() {
        return app_size;
    }
}
