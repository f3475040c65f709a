/*
 * Wraps the AMap location client behind ILocation. The constructor configures high-accuracy fixes
 * every 1000 ms with address lookup, location caching and a 20000 ms network timeout. The listener
 * field screens each callback through isLocationValid, which records the reason for any rejection
 * in mErrorMsg. The first accepted fix is converted, saved as JSON in shared preferences, mirrored
 * into the account's business info, and then updates stop. The getters fall back to the saved JSON
 * when no fix is held in memory.
 */
package com.renvora.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.utils.SpUtils;

public class GaodeLocation implements ILocation {

    /**
     * Set in initMap during construction; startLocation and stop still check it for null before
     * calling it.
     */
    public AMapLocationClient mLocationClient = null;

    /**
     * Reason for the latest rejected callback, written only by isLocationValid. It stays null
     * until a rejection happens and is not cleared by a later success.
     */
    String mErrorMsg;

    /**
     * Uses the same literal as BaiduLocation's key, so a fix stored by either provider is read by
     * both.
     */
    private final String KEY_LOCATION = "key_location";

    /**
     * Last accepted fix; null until a callback succeeds or getLocation restores it from
     * preferences.
     */
    JLlocation mLocation;


    public GaodeLocation() {
        initMap();
    }

    private void initMap() {
        //初始化定位
        mLocationClient = new AMapLocationClient(BaseApp.getInstance());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象

        AMapLocationClientOption option = new AMapLocationClientOption();

        //设置定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        option.setInterval(1000);
        // 设置定位同时是否需要返回地址描述
        option.setNeedAddress(true);
        //是否使用定位缓存
        option.setLocationCacheEnable(true);
        //设置网络请求超时时间
        option.setHttpTimeOut(20000);
        //返回最近3s内精度最高的一次定位结果
        option.setOnceLocationLatest(true);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(option);
    }


    /**
     * Accepts the first valid callback, stores and persists it, copies the coordinates into
     * business info, then stops the client. A rejected callback only updates mErrorMsg and leaves
     * the client running at the 1000 ms interval.
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (isLocationValid(aMapLocation)) {
                mLocation = changeLocation(aMapLocation);
                SpUtils.setPrefString(KEY_LOCATION, GsonUtils.toJson(mLocation));
                AccountManager.getInstance().getBussinessInfo().setLATITUDE(aMapLocation.getLatitude() + "");
                AccountManager.getInstance().getBussinessInfo().setLONGTITUDE(aMapLocation.getLongitude() + "");
                stop();
            }
        }
    };


    private JLlocation changeLocation(AMapLocation location) {
        if (location == null) {
            return null;
        }
        JLlocation jLlocation = new JLlocation();
        jLlocation.setLatitude(location.getLatitude());
        jLlocation.setLongitude(location.getLongitude());
        jLlocation.setAddress(location.getAddress());
        jLlocation.setCity(location.getCity());
        jLlocation.setProvince(location.getProvince());
        // Copied from AMap, but only validated fixes reach this method, so the value stored here
        // is 0.
        jLlocation.setErrCode(location.getErrorCode());
        // Local time of receipt, which LocationUtil compares against its maximum fix age.
        jLlocation.setTime(System.currentTimeMillis());
        return jLlocation;
    }


    /**
     * 判断定位是否成功：错误码为0且城市不为空，失败时记录错误信息
     */
    private boolean isLocationValid(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            mErrorMsg = "定位空";
            return false;
        }
        if (aMapLocation.getErrorCode() != 0) {
            // Example: a callback with error code 4 leaves the message "错误码:4".
            mErrorMsg = "错误码:" + aMapLocation.getErrorCode();
            return false;
        }
        if (TextUtils.isEmpty(aMapLocation.getCity())) {
            mErrorMsg = "定位:地址为空";
            return false;
        }
        return true;
    }

    @Override
    public double getLongitude() {
        if (getLocation() != null) {
            return getLocation().getLongitude();
        }
        return 0;
    }

    @Override
    public double getLatitude() {
        if (getLocation() != null) {
            return getLocation().getLatitude();
        }
        return 0;
    }

    @Override
    public boolean isLocationSuccess() {
        JLlocation llocation = getLocation();
        // Requires both stored coordinates to be strictly above zero and the city to be non-empty.
        return llocation != null &&
                !TextUtils.isEmpty(llocation.getCity()) &&
                llocation.getLatitude() > 0 && llocation.getLongitude() > 0;
    }

    @Override
    public String getAddress() {
        if (getLocation() != null) {
            return getLocation().getAddress();
        }
        return "";
    }

    @Override
    public String getCity() {
        if (getLocation() != null) {
            return getLocation().getCity();
        }
        return "";
    }

    @Override
    public String getProvince() {
        if (getLocation() != null) {
            return getLocation().getProvince();
        }
        return "";
    }

    @Override
    public void startLocation() {
        // Results arrive asynchronously in mLocationListener.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    @Override
    public void stop() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public String getErrMsg() {
        return mErrorMsg;
    }

    @Override
    public long getLocationTime() {
        if (getLocation() != null) {
            return getLocation().getTime();
        }
        return 0;
    }

    /**
     * Loads lazily from preferences. A missing entry, or JSON that fails to parse, leaves null,
     * and the getters then return 0 or an empty string.
     */
    private JLlocation getLocation() {
        if (mLocation == null) {
            String data = SpUtils.getPrefString(KEY_LOCATION, "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    mLocation = GsonUtils.toBean(data, JLlocation.class);
                } catch (Exception e) {
                    mLocation = null;
                }
            }
        }
        return mLocation;
    }

}
