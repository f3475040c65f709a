/*
 * Wraps one Baidu LocationClient in a lazily created singleton that is also its own location
 * listener. startLocation starts a request, and each fix is screened by isLocationValid. The first
 * fix that passes goes to the caller's listener, is saved as JSON in preferences, is copied into
 * the account's business info and is kept in mLocation, and then the client is stopped.
 * getmLocation serves that copy or reloads the saved one for the static getters. isLocationSuccess
 * checks the copy and, if it is not valid, restarts locating or asks the user to enable location.
 */
package com.renvora.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.view.CustomDialog;

public class BaiduMapUtil implements BDLocationListener {
    /**
     * Created on the first getInstance call, and the constructor builds the client, so the client
     * exists as soon as the instance does.
     */
    private static BaiduMapUtil instance;
    public static BaiduMapUtil getInstance() {
        if (instance == null) {
            instance = new BaiduMapUtil();
        }
        return instance;
    }

    private BaiduMapUtil() {
        initBaiduMap();
    }

    private LocationClient mLocationClient;

    /**
     * Only one callback is held: each startLocation call replaces it, even with null, and it is
     * not cleared after a fix.
     */
    onLocationListener listener;

    public interface onLocationListener {
        void onLoactionSuccess(BDLocation location);
        void onFail();
    }
    private void initBaiduMap() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("gcj02");//设置返回的定位结果坐标系
        option.setIsNeedAddress(true);//设置需要地址信息
        // A 1000 ms span makes the client report repeatedly, so an invalid fix is retried about
        // once a second until onReceiveLocation accepts one and stops the client.
        option.setScanSpan(1000);
        option.setLocationNotify(false);//设置是否当GPS有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true);//设置是否使用gps
        mLocationClient = new LocationClient(BaseApp.getInstance(), option);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
    }
    /**
     * Holds the last accepted fix, or one reloaded from preferences by getmLocation, and stays
     * null until either exists.
     */
    public BDLocation mLocation;

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Invalid fixes are dropped silently and the client keeps running, so the next periodic
        // report gets a chance.
        if (!isLocationValid(bdLocation)) {
            return;
        }
        if (listener != null) {
            listener.onLoactionSuccess(bdLocation);
        }
        // Saving the fix lets getmLocation restore it after a process restart, when mLocation
        // starts out null.
        SpUtils.setPrefString(KEY_LOCATION, GsonUtils.toJson(bdLocation));
        AccountManager.getInstance().getBussinessInfo().setLATITUDE("" + bdLocation.getLatitude());
        AccountManager.getInstance().getBussinessInfo().setLONGTITUDE("" + bdLocation.getLongitude());
        mLocation = bdLocation;

        // Stopping after the first accepted fix ends the periodic reports, so another fix needs a
        // new startLocation call.
        stop();
    }

    private boolean isLocationValid(BDLocation bdLocation) {
        if (bdLocation == null) {
            return false;
        }
        // 167：服务端定位失败
        if (bdLocation.getLocType() == BDLocation.TypeServerError) {
            return false;
        }
        // A coordinate within 1 degree of zero counts as no fix, so a result of 0.0, 0.0 is
        // rejected.
        if (Math.abs(bdLocation.getLatitude()) < 1) {
            return false;
        }
        if (Math.abs(bdLocation.getLongitude()) < 1) {
            return false;
        }
        if (TextUtils.isEmpty(bdLocation.getCity())) {
            return false;
        }
        return true;
    }

    public void stop() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    public void startLocation(onLocationListener listener) {
        this.listener = listener;
        // Reinitialises only when the client is missing; otherwise the existing client and its
        // options are reused.
        if (mLocationClient == null) {
            initBaiduMap();
        }
        mLocationClient.start();
    }

    private final String KEY_LOCATION = "key_location";

    public BDLocation getmLocation() {
        if (mLocation == null) {
            // Falls back to the JSON saved by onReceiveLocation. An empty string means nothing was
            // saved, and a parse failure leaves the result null.
            String saveLocation = SpUtils.getPrefString(KEY_LOCATION, "");
            if (!TextUtils.isEmpty(saveLocation)) {
                try {
                    mLocation = GsonUtils.toBean(saveLocation, BDLocation.class);
                } catch (Exception e) {
                    mLocation = null;
                }
            }
        }
        return mLocation;
    }

    public boolean isLocationSuccess(Activity context) {
        if (isLocationValid(getmLocation())) {
            return true;
        }
        // When there is no valid location, relocating starts only if a provider is enabled;
        // otherwise isCheckGpsOpen has already shown the settings dialog. Either way false is
        // returned, and any new fix arrives later with no listener.
        if (isCheckGpsOpen(context)) {
            startLocation(null);
            ToastUtils.showToast(context,"未获取到定位信息，正在重新定位中");
        }
        return false;
    }

    protected boolean isCheckGpsOpen(final Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts as location being on.
        boolean gpsPass = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsPass) {
            showOpenGpsDialog(context);
        }

        return gpsPass;
    }


    private void showOpenGpsDialog(final Context context) {
        if (context == null) {
            return;
        }
        final CustomDialog.Builder mDialog = new CustomDialog.Builder(context);
        mDialog.setMessage("手机未打开定位，是否现在打开定位？");
        mDialog.setPositiveButton("开启定位", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGPS(context);
                dialog.dismiss();

            }
        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mDialog.create().show();
    }

    public final void openGPS(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets the settings screen start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Each static getter goes through getmLocation and returns an empty string when neither memory
     * nor preferences hold a location.
     */
    public static String getLatitude() {
        BDLocation location = BaiduMapUtil.getInstance().getmLocation();
        if (location == null) {
            return "";
        }
        return location.getLatitude() + "";
    }

    public static String getLongtitude() {
        BDLocation location = BaiduMapUtil.getInstance().getmLocation();
        if (location == null) {
            return "";
        }
        return location.getLongitude() + "";
    }

    public static String getAddress() {
        BDLocation location = BaiduMapUtil.getInstance().getmLocation();
        if (location == null) {
            return "";
        }
        return location.getCity() + "";
    }

    public static String getAreaCode() {
        BDLocation location = BaiduMapUtil.getInstance().getmLocation();
        if (location == null) {
            return "";
        }
        return location.getCityCode() + "";
    }
}
