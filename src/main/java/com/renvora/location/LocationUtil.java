/*
 * Central entry point for location. A lazily created singleton holds one active ILocation,
 * starting with GaodeLocation, and the static getters read from it. isLocationSuccess checks
 * permissions and the stored fix, and isLocationTimeValid checks the fix age against a 30-minute
 * limit. When either check fails and GPS or network location is enabled, they start a new lookup
 * and show a "locating" toast; otherwise a dialog offers the system location settings.
 * startLocation counts attempts and, past MAX_ERROR_TIMES, stops the active provider and swaps to
 * the other one.
 */
package com.renvora.location;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.renvora.utils.PermissionUtil;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CustomDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class LocationUtil {

    /**
     * The provider that every getter delegates to; only checkErrorTimes replaces it.
     */
    private ILocation mLocation;

    /**
     * Created on the first getInstance call. Calling the public constructor directly makes a
     * separate instance with its own provider and counters.
     */
    private static LocationUtil mInstance = null;

    /**
     * Each provider is kept once created, so switching back and forth reuses the same client
     * objects.
     */
    BaiduLocation baiduLocation;
    GaodeLocation gaodeLocation;


    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the largest fix age that isLocationTimeValid accepts.
     */
    private int MAX_LOCATION_TIME = 30 * 60 * 1000;

    /**
     * Tags for the active provider; they are only compared with each other.
     */
    private final int TYPE_GAODE = 130;
    private final int TYPE_BAIDU = 129;

    private int mLocationType = TYPE_GAODE;//定位类型
    /**
     * Counts startLocation attempts since the last success or switch. isLocationSuccess resets it
     * to 0 on success, and checkErrorTimes resets it after switching.
     */
    private int locationErrorTimes = 0;
    private int MAX_ERROR_TIMES = 3;


    public static LocationUtil getInstance() {
        if (mInstance == null) {
            mInstance = new LocationUtil();
        }
        return mInstance;
    }

    public LocationUtil() {
        // Gaode is the first provider and is also cached in gaodeLocation for later switches.
        mLocation = gaodeLocation = new GaodeLocation();
    }

    /**
     * 是否定位成功(定位中返回false并且提示定位中)
     */
    public boolean isLocationSuccess(final FragmentActivity activity) {
        //检测到未授权,请求授权
        if (!checkLocationPermission(activity)) return false;
        // This may read a fix stored by either provider, since both use the same preferences key.
        boolean locationSuccess = mLocation.isLocationSuccess();
        if (locationSuccess) {
            // Resetting on success means a switch is triggered only by attempts made since the
            // last success.
            locationErrorTimes = 0;
            return true;
        }
        //未获取到定位信息,开始重新定位提示"定位中"
        if (isCheckGpsOpen(activity)) {
            // A retry happens only when a location source is enabled. Otherwise isCheckGpsOpen has
            // already shown the settings dialog, and no attempt is counted.
            startLocation(activity);
            Log.e("isLocationSuccess", "未获取到定位信息，正在重新定位中：" + getInstance().mLocation.getErrMsg());
            ToastUtils.showToast(activity, "定位中" + ",请稍后");
        }
        // The value is false on this path. A fresh fix arrives asynchronously, so callers must
        // check again later.
        return locationSuccess;
    }

    /**
     * 判断定位是否有效
     */
    public boolean isLocationTimeValid(FragmentActivity activity) {
        // With no fix, getLocationTime returns 0, so diff equals the current epoch time and
        // exceeds the limit. Example: a fix taken 20 minutes ago gives 1,200,000 ms, which is
        // within 1,800,000.
        long diff = System.currentTimeMillis() - getLocationTime();
        if (diff <= MAX_LOCATION_TIME) {
            return true;
        }
        //定位已过期,开始重新定位提示"定位中"
        if (isCheckGpsOpen(activity)) {
            startLocation(activity);
            Log.e("isLocationSuccess", "未获取到定位信息，正在重新定位中：" + getInstance().mLocation.getErrMsg());
            ToastUtils.showToast(activity, "定位中" + ",请稍后");
        }
        return false;
    }

    /**
     * 获取定位时间
     */
    public static long getLocationTime() {
        return getInstance().mLocation.getLocationTime();
    }

    /**
     * 定位权限check
     */
    private boolean checkLocationPermission(final FragmentActivity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // Both the fine and the coarse permission must already be granted for the check to pass.
        boolean isNoLocationPermission = !(rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION));
        //未获取定位权限,请求定位权限
        if (isNoLocationPermission) {
            rxPermissions
                    .request(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (!aBoolean) {
                                PermissionUtil.showLocationNoti(activity);
                            }
                        }
                    });
            // Returns false at once without waiting for the user's answer. The answer only decides
            // whether the notice is shown, so the caller has to check again later.
            return false;
        }
        return true;
    }

    public void startLocation(final FragmentActivity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // The request is made even when the permissions are already held; RxPermissions then emits
        // true without prompting, and the start goes ahead.
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //判断错误定位次数,达到最大次数定位类型切换
                            checkErrorTimes();
                            mLocation.startLocation();
                        } else {
                            PermissionUtil.showLocationNoti(activity);
                        }
                    }
                });
    }

    /*定位次数过多时，在高德定位与百度定位之间切换*/
    private void checkErrorTimes() {
        //记住定位错误次数,当次数超过MAX_ERROR_TIMES采用另外一种定位方式,切换后将locationErrorTimes重新置为0
        if (locationErrorTimes++ <= MAX_ERROR_TIMES) {
            // The post-increment compares the old value. Starting from 0, the calls that see 0, 1,
            // 2 and 3 return early and leave the counter at 4; the fifth call compares 4 <= 3,
            // fails and switches provider.
            return;
        }
        // Stops the outgoing provider so it delivers no further callbacks after the swap.
        mLocation.stop();
        if (mLocationType == TYPE_GAODE) {
            if (baiduLocation == null) {
                baiduLocation = new BaiduLocation();
            }
            mLocation = baiduLocation;
            mLocationType = TYPE_BAIDU;
        } else {
            if (gaodeLocation == null) {
                gaodeLocation = new GaodeLocation();
            }
            mLocation = gaodeLocation;
            mLocationType = TYPE_GAODE;
        }
        locationErrorTimes = 0;
    }


    /**
     * Returns true if either the GPS or the network provider is enabled. If neither is, it shows
     * the open-location dialog as a side effect and returns false. A null context returns false
     * and shows no dialog.
     */
    protected boolean isCheckGpsOpen(Context context) {
        if (context == null) {
            return false;
        }
        boolean isOpenGps = true;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS与网络定位均未开启
        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            isOpenGps = false;
        }
        //弹框提示打开定位
        if (!isOpenGps) {
            showOpenGpsDialog(context);
        }
        return isOpenGps;
    }

    private void showOpenGpsDialog(final Context context) {
        if (context == null) {
            return;
        }
        CustomDialog.Builder dialog = new CustomDialog.Builder(context);
        dialog.setMessage("手机未打开定位，是否现在打开定位？");
        dialog.setPositiveButton("开启定位",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system settings and then closes the dialog; the location check
                        // is not repeated automatically when the user comes back.
                        openGPS(context);
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    public final void openGPS(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK allows the settings screen to be started from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Formats the value by string concatenation, so with no fix the result is "0.0".
     */
    public static String getLatitude() {
        return getInstance().mLocation.getLatitude() + "";
    }

    public static String getLongtitude() {
        return getInstance().mLocation.getLongitude() + "";
    }

    public static String getAddress() {
        return getInstance().mLocation.getAddress();
    }

    /**
     * Returns the same value as getAddress, because the provider interface has no separate
     * detailed address.
     */
    public static String getAddressDetail() {
        return getInstance().mLocation.getAddress();
    }

    public static String getCity() {
        return getInstance().mLocation.getCity();
    }

    public static String getProvince() {
        return getInstance().mLocation.getProvince();
    }
}
