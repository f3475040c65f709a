/*
 * Contract for a location provider that LocationUtil can swap at runtime: callers start a lookup,
 * read the cached fix through the getters, stop updates, and query the error message or the time
 * of the fix.
 */
package com.renvora.location;

public interface ILocation {
    /**
     * 获取经度
     */
    double getLongitude();

    /**
     * 获取纬度
     */
    double getLatitude();

    /**
     * 定位成功有效
     */
    boolean isLocationSuccess();

    /**
     * 定位地址
     */
    String getAddress();

    /**
     * 获取城市
     */
    String getCity();

    /**
     * 获取省份
     */
    String getProvince();

    /**
     * 开始定位
     */
    void startLocation();

    /**
     * 暂停定位
     */
    void stop();

    /**
     * 定位错误信息
     */
    String getErrMsg();

    /**
     * 获取定位时间
     */
    long getLocationTime();
}
