/*
 * Abstract base activity that checks six location, storage and Bluetooth permissions on each
 * resume while isNeedCheck is true. If every permission is already granted, or the device is below
 * API 23, it calls the subclass's onPermissionSuccess. Otherwise it asks the system only for the
 * permissions still denied. A denial in the result calls permissionFail, clears isNeedCheck and
 * shows a dialog. Confirming opens the app's settings page and sets checking on again, while
 * cancelling finishes the activity.
 */
package com.renvora.guide;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.renvora.base.BaseActivity;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionActivity extends BaseActivity {
	private final static String TAG = "tag_MainActivity";
	private boolean isNeedCheck = true;
	/**
	 * Protected, so a subclass can replace the list before onResume runs.
	 */
	protected String[] needPermissions = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.BLUETOOTH_ADMIN,
			Manifest.permission.BLUETOOTH
	};
	/**
	 * 0x00099 is 153, and results with any other request code are ignored by this class.
	 */
	private int REQUEST_CODE_PERMISSION = 0x00099;
	@Override
	protected void onResume() {
		super.onResume();
		if(isNeedCheck){
			Log.e("test","isNeedCheck onResume");
			// Runs on every resume, so onPermissionSuccess can be called more than once.
			requestPermission(needPermissions);
		}
	}

	/**
	 * 请求权限，API 23以下视为已授权
	 * @param permissions
	 */
	public void requestPermission(String[] permissions){
		if(checkPermissions(permissions)){
			onPermissionSuccess(REQUEST_CODE_PERMISSION);
		}else{
			List<String> needRequestPermissionList = getDeniedPermissions(permissions);
			// Only the permissions collected by getDeniedPermissions are sent to the system.
			ActivityCompat.requestPermissions(this, needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), REQUEST_CODE_PERMISSION);
		}
	}

	private boolean checkPermissions(String[] permissions){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for(String permission:permissions){
			if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}
	private List<String> getDeniedPermissions(String[] permissions){
		List<String> needRequestPermissionList = new ArrayList<>();
		for(String permission:permissions){
			// A permission is requested again if it is not granted or if the system says a
			// rationale should be shown for it.
			if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED||
					ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){
				needRequestPermissionList.add(permission);
			}
		}
		return needRequestPermissionList;
	}

	/**
	 * 权限结果回调
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQUEST_CODE_PERMISSION){
			// All results must be granted. An empty result array, which happens when the request
			// is interrupted, is treated as not granted.
			if(verifyPermissions(grantResults)){
				onPermissionSuccess(REQUEST_CODE_PERMISSION);
			}else{
				permissionFail(REQUEST_CODE_PERMISSION);
				// Cleared so the resume that follows the system dialog does not request again
				// while the tips dialog is shown.
				isNeedCheck = false;
			}
		}
	}
	public abstract void onPermissionSuccess(int requestCode);
	public void permissionFail(int requestCode){
		Log.d(TAG,"获取权限失败="+requestCode);
		showTipsDialog();
	}
	private boolean verifyPermissions(int[] grantResults) {
		if (grantResults.length == 0) {
			return false;
		}
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 提示用户打开权限对话框
	 */
	private void showTipsDialog() {
		new CustomDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling closes this activity without granting anything.
						finish();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings();
						// Set before the user returns from settings, so the next onResume checks
						// again.
						isNeedCheck = true;
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 启动应用的设置
	 */
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" data URI points the settings screen at this app's own details page.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

}
