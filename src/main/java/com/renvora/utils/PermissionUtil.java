/*
 * Each public method picks a message and a settings Intent and passes both to show, which builds
 * the one dialog. The permission variants go through showAppSettings to this app's details page,
 * while showGps opens the location settings. Nothing opens until the user taps the positive
 * button, and callers get no result back.
 */
package com.renvora.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.renvora.view.CustomDialog;

/**
 * Dialogs shown when a permission (or the location switch) the screen needs is missing. Each one
 * explains what is needed and offers to open the matching system settings page.
 */
public class PermissionUtil {

    public static void showLocationNoti(Context context) {
        showAppSettings(context, "需要定位权限才能继续使用，请在设置中开启定位权限。");
    }

    public static void showLocationAndStorageNoti(Context context) {
        showAppSettings(context, "需要定位和存储权限才能继续使用，请在设置中开启。");
    }

    public static void showCameraNoti(Context context) {
        showAppSettings(context, "需要相机权限才能拍照，请在设置中开启相机权限。");
    }

    public static void showCameraAndStorageNoti(Context context) {
        showAppSettings(context, "需要相机和存储权限才能拍照，请在设置中开启。");
    }

    public static void showContackNoti(Context context) {
        showAppSettings(context, "需要通讯录权限才能选择联系人，请在设置中开启通讯录权限。");
    }

    public static void showContactsNoti(Context context) {
        // Same dialog as showContackNoti; both names lead to one message.
        showContackNoti(context);
    }

    public static void showGps(Context context) {
        show(context, "手机未打开定位，请在设置中打开定位服务。", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static void showAppSettings(Context context, String message) {
        // The "package" URI with this app's package name makes the details screen open on this app
        // itself.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        show(context, message, intent);
    }

    private static void show(final Context context, String message, final Intent settings) {
        new CustomDialog.Builder(context)
                .setTitle("权限提示")
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Added on tap because context need not be an Activity, and a non-Activity
                        // context cannot start an activity without NEW_TASK.
                        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settings);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no callback tells the caller which button
                        // was pressed.
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
