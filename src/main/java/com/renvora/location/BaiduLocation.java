/*
 * Wraps the Baidu location client behind ILocation. The constructor configures high-accuracy fixes
 * repeated every 1000 ms with address lookup, and isLocationValid screens each callback. The first
 * fix it accepts is converted to a JLlocation, saved as JSON in shared preferences and copied as
 * latitude and longitude strings into the account's business info, and then the client is stopped.
 * The getters read the fix held in memory or, when that is null, reload the saved JSON, so a fix
 * from an earlier run is reported until a new one arrives.
 */
package com.renvora.location;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.utils.BaiduMapUtil;
import com.renvora.utils.SpUtils;

public class BaiduLocation implements ILocation, BDLocationListener {

    /**
     * Created once in the constructor and reused by startLocation and stop.
     */
    private LocationClient mLocationClient;
    String mErrorMsg;

    /**
     * The most recently accepted fix. It is null until a callback succeeds or getLocation restores
     * it from preferences.
     */
    public JLlocation mLocation;


    public BaiduLocation() {
        initMap();
    }

    private void initMap() {
        LocationClientOption locationOption = new LocationClientOption();
        //定位模式：高精度定位
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //坐标类型
        locationOption.setCoorType("gcj02");
        //设置返回地址信息
        locationOption.setIsNeedAddress(true);
        //设置定位间隔,单位毫秒
        locationOption.setScanSpan(1000);
        locationOption.setLocationNotify(false);
        locationOption.setIgnoreKillProcess(false);
        /**
         * 设置是否收集Crash信息，参数为false即收集
         */
        locationOption.SetIgnoreCacheException(false);

        /**
         * 设置开启GPS
         */
        locationOption.setOpenGps(true);
        // Built on the application context from BaseApp, so the client is not tied to any
        // activity.
        mLocationClient = new LocationClient(BaseApp.getInstance(), locationOption);
        mLocationClient.setLocOption(locationOption);
        // Registers this object, so onReceiveLocation runs for each fix while the client is
        // started.
        mLocationClient.registerLocationListener(this);
    }

    /**
     * Optional observer that receives the raw BDLocation before the fix is converted and stored.
     */
    BaiduMapUtil.onLocationListener listener;

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (isLocationValid(bdLocation)) {
            //通知外部定位成功
            if (listener != null) {
                listener.onLoactionSuccess(bdLocation);
            }
            mLocation = changeLocation(bdLocation);
            SpUtils.setPrefString(KEY_LOCATION, GsonUtils.toJson(mLocation));
            AccountManager.getInstance().getBussinessInfo().setLATITUDE(bdLocation.getLatitude()+"");
            AccountManager.getInstance().getBussinessInfo().setLONGTITUDE(bdLocation.getLongitude()+"");
            // Stopping after the first valid fix turns the 1000 ms scan span into one successful
            // lookup per startLocation call; invalid fixes leave the client running.
            stop();
        }
    }

    private JLlocation changeLocation(BDLocation location) {
        if (location == null) {
            return null;
        }
        JLlocation jLlocation = new JLlocation();
        jLlocation.setLatitude(location.getLatitude());
        jLlocation.setLongitude(location.getLongitude());
        jLlocation.setAddress(location.getAddrStr());
        jLlocation.setCity(location.getCity());
        jLlocation.setProvince(location.getProvince());
        // The error code is set to 0 because only fixes that passed isLocationValid reach this
        // method. The time is the local time of receipt, which getLocationTime reports for age
        // checks.
        jLlocation.setErrCode(0);
        jLlocation.setTime(System.currentTimeMillis());
        return jLlocation;
    }

    /**
     * 判断定位是否成功：非服务端错误、经纬度绝对值不小于1且城市不为空
     */
    private boolean isLocationValid(BDLocation location) {
        if (location == null) {
            return false;
        }
        if (location.getLocType() == BDLocation.TypeServerError) {
            return false;
        }
        // Compares absolute values. Example: latitude 0.4 with longitude 116.3 is rejected, while
        // latitude -33.9 passes this check.
        if (Math.abs(location.getLatitude()) < 1) {
            return false;
        }
        if (Math.abs(location.getLongitude()) < 1) {
            return false;
        }
        if (TextUtils.isEmpty(location.getCity())) {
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
        // A stored fix with latitude -33.9 therefore reports false here.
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
        // Starts the client; results arrive later and asynchronously in onReceiveLocation.
        mLocationClient.start();
    }

    @Override
    public void stop() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public String getErrMsg() {
        return mErrorMsg;
    }

    /**
     * Uses the same key literal as GaodeLocation, so both providers read and overwrite one stored
     * fix.
     */
    private final String KEY_LOCATION = "key_location";

    /**
     * Loads lazily. A missing entry leaves null, and JSON that fails to parse is caught and also
     * leaves null, so the getters fall back to 0 or an empty string.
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

    @Override
    public long getLocationTime() {
        if (getLocation() != null) {
            return getLocation().getTime();
        }
        return 0;
    }
}
