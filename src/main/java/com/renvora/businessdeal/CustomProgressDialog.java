/*
 * Provides a centred progress dialog built from base_progress_dialog with the CustomProgressDialog
 * style, showing either a given message or a default loading text. The factory method also turns
 * off back-key and outside-touch cancelling, so callers must dismiss the dialog themselves.
 */
package com.renvora.businessdeal;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * 用于弹出圆圈
 * 
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String strMessage) {
		this(context, R.style.CustomProgressDialog, strMessage);
	}

	public CustomProgressDialog(Context context, int theme, String strMessage) {
		super(context, theme);
		this.setContentView(R.layout.base_progress_dialog);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
		// A null message leaves whatever text the layout defines.
		if (tvMsg != null && strMessage != null)
			tvMsg.setText(strMessage);
	}

	public CustomProgressDialog(Context context) {
		this(context, R.style.CustomProgressDialog, "正在加载中....");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 得到自定义CustomProgressDialog
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static CustomProgressDialog createNetworkCustomProgressDialog(Context context, String message) {
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, message);
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.setCancelable(false);
		return customProgressDialog;
	}
}
