/*
 * Holds one shared instance of popup helpers: a bottom wheel picker over a string array, two
 * dialogs cached per activity, a session-expired prompt, an asset reader and a full-screen web
 * view popup. The picker path runs initPopwindow, which stores context, anchor, max and array in
 * fields, then calls initPopup to build and show the window. The wheel and button listeners read
 * those fields when they fire, so a later initPopwindow call changes what an open picker reports.
 * The selection goes out through contentInterface, which must be set before OK is tapped. The two
 * dialogs live in fields and are rebuilt only when the owning activity changes.
 */
package com.renvora.creditBorrow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.jlcard.JLCardOpenAccountActivity;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.repaycreditcard.wheelView.OnWheelChangedListener;
import com.renvora.repaycreditcard.wheelView.OnWheelScrollListener;
import com.renvora.repaycreditcard.wheelView.WheelView;
import com.renvora.repaycreditcard.wheelView.adapters.ArrayWheelAdapter;
import com.renvora.view.CustomDialog;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class PopUtils {

	/**
	 * Marked volatile so other threads see the reference written inside the synchronized block.
	 */
	private volatile static PopUtils popUtils;
	/**
	 * Upper bound that updateDays uses to clamp the wheel position; callers pass it together with
	 * attr.
	 */
	private int max;
	private Context context;
	private View view;
	private PopupWindow popView;
	private PopupWindow pView;
	private WheelView popDay;
	private TextView mTv_OK;
	private TextView mTv_cancel;
	private String[] attr;
	private contentInterface contentInterface;
	private Dialog mCarInfoDialog = null;
	private Dialog mMainAdDialog = null;

	public Dialog webviewDialog = null;

	private carAddressInterface carInterface;

	public static PopUtils getInstance() {
		if (popUtils == null) {
			synchronized (PopUtils.class) {
				popUtils = new PopUtils();
			}
		}
		return popUtils;
	}

	public interface contentInterface {
		void selectContent(String str, int position);
	}

	public interface carAddressInterface {
		void selectCarAddress(String province, String cityName, String regonName);
	}

	public void setContentInterface(contentInterface contentIn) {
		contentInterface = contentIn;
	}

	/**
	 * Sets the picker data but keeps whatever contentInterface was set earlier, so
	 * setContentInterface must have been called for OK to deliver a selection.
	 */
	public void initPopwindow(Context context, View View, int max, String[] attr) {
		this.attr = attr;
		this.context = context;
		this.view = View;
		this.max = max;
		initPopup();
	}

	public void initPopwindow(Context context, View View, int max, String[] attr, contentInterface contentI) {
		this.attr = attr;
		this.context = context;
		this.view = View;
		this.max = max;
		contentInterface = contentI;
		initPopup();
	}

	private void initPopup() {
		// context must be an Activity; the cast throws for any other Context.
		LayoutInflater mLayoutInflater = ((Activity) context).getLayoutInflater();
		View popViw = mLayoutInflater.inflate(R.layout.popwindow_layout, null);
		// The last argument makes the window focusable, so it takes focus while shown; outside
		// touches are not used to dismiss it.
		popView = new PopupWindow(popViw, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popView.setTouchable(true);
		popView.setOutsideTouchable(false);
		popView.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popView.setAnimationStyle(R.style.invitation_anim);

		// 初始化滚轮
		popDay = (WheelView) popViw.findViewById(R.id.pop_day);
		mTv_OK = (TextView) popViw.findViewById(R.id.tv_pop_oK);
		mTv_cancel = (TextView) popViw.findViewById(R.id.tv_pop_cancle);
		// 先把他当成wheelview使用
		popDay.setCyclic(false);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(popDay, max, attr);
			}
		};
		popDay.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateDays(popDay, max, attr);
			}
		});
		mTv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popView.dismiss();
			}
		});

		mTv_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheel index is used directly into attr, so attr must have an entry for every
				// row the wheel can stop on; the callback receives both the string and its index.
				int currentI = popDay.getCurrentItem();
				AppLogger.e("JAMY", "Attrs: " + attr[currentI]);
				contentInterface.selectContent(attr[currentI], currentI);
				popView.dismiss();
			}
		});
		// The first call builds the initial adapter; with max 5 and the wheel at item 0 it gives
		// min(5, 1) - 1 = 0.
		updateDays(popDay, max, attr);
		// Touches on the popup's root that no child consumes close the picker; returning true
		// consumes the event.
		popViw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popView.dismiss();
				return true;
			}
		});
		// The window is anchored to the stored view and slides in at the bottom using the
		// invitation_anim style.
		popView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Clamps the wheel to at most n - 1: with n = 5, item 7 gives min(5, 8) - 1 = 4, while item 2
	 * gives min(5, 3) - 1 = 2 and stays put; a new adapter then highlights that index.
	 */
	void updateDays(WheelView days, int n, String... attr) {
		int curDay = Math.min(n, days.getCurrentItem() + 1);
		curDay = curDay - 1;
		days.setCurrentItem(curDay, true);
		DateArrayAdapter adapter = new DateArrayAdapter(context, attr, curDay);
		days.setViewAdapter(adapter);
	}

	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		/**
		 * currentItem is the index of the row being built, set in getItem; currentValue is the
		 * highlighted index fixed when the adapter is constructed.
		 */
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(18);
		}

		/**
		 * The highlighted row is drawn black at size 19 and the others at 17 in the input text
		 * colour, all sans-serif; these sizes override the 18 set in the constructor.
		 */
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(Color.BLACK);
				view.setTextSize(19);
			} else {
				view.setTextSize(17);
				view.setTextColor(context.getResources().getColor(R.color.sbc_input_text));
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is stored before delegating so that, if the superclass styles the row
			// through configureTextView during this call, the comparison sees the row being built.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * The dialog is built on the first call and again whenever a different activity calls. Calls
	 * from the same activity reuse it.
	 */
	public void initCarInfoWindow(Context context) {
		// getOwnerActivity is compared with context by reference, so only the same Activity
		// instance reuses the cached dialog.
		if (mCarInfoDialog == null || mCarInfoDialog.getOwnerActivity() != context) {
			LayoutInflater mLayoutInflater = ((Activity) context).getLayoutInflater();
			View popViw = mLayoutInflater.inflate(R.layout.carinfo_layout, null);
			ImageView carinfo = (ImageView) popViw.findViewById(R.id.carInfo);
			RelativeLayout showLayout = (RelativeLayout) popViw.findViewById(R.id.show_main);
			carinfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCarInfoDialog != null) {
						mCarInfoDialog.dismiss();
					}
				}
			});
			mCarInfoDialog = new Dialog(context, R.style.invitation_dialog);
			mCarInfoDialog.setOwnerActivity((Activity) context);
			mCarInfoDialog.setCancelable(true);
			mCarInfoDialog.setCanceledOnTouchOutside(true);
			// Only the show_main layout becomes the dialog content, filling the dialog; a tap on
			// the carInfo image or outside it closes the dialog.
			mCarInfoDialog.setContentView(showLayout,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mCarInfoDialog.show();
	}

	public String getFromAsset(String fileName, Context context) {
		String string = "";
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open(fileName);
			// The buffer is sized from available() and filled by one read; any exception is
			// logged, and the method returns the empty string it started with.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			string = EncodingUtils.getString(buffer, "encoding");
		} catch (Exception e) {
			AppLogger.e(e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		}
		AppLogger.e("JAMY", "result:  " + string);
		return string;
	}

	public void showloginOUtWindow(String code, String message) {
		// Only the code "10" shows the prompt; any other code returns without doing anything.
		if ("10".equals(code)) {
			// The dialog attaches to the current top activity rather than to a context supplied by
			// the caller.
			CustomDialog.Builder builder = new CustomDialog.Builder(BaseActivity.GetTopActivity());
			builder.setTitle("温馨提示");
			builder.setMessage(message);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Confirming clears the stored password, then opens the login screen from the
					// application context, which needs FLAG_ACTIVITY_NEW_TASK because that context
					// is not an activity.
					AccountManager.getInstance().setUserPwd("");
					Intent intent = new Intent(BaseApp.mContext, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					BaseApp.mContext.startActivity(intent);
					BaseActivity.RemoveAll();
				}
			});
			try {
				CustomDialog customD = builder.create();
				// The dialog is not cancelable, so its button is the only way out; a failure to
				// show it, e.g. when the top activity is already gone, is logged.
				customD.setCancelable(false);
				customD.show();
			} catch (Exception e) {
				AppLogger.e("PersonalInformationActivity已退出");
			}
		}
	}

	/**
	 * Built once per calling activity and reused for it. The confirm listener keeps that activity.
	 */
	public void initOpenJlcardialog(final Context context) {
		if (mMainAdDialog == null || mMainAdDialog.getOwnerActivity() != context) {
			LayoutInflater mLayoutInflater = ((Activity) context).getLayoutInflater();
			View mainViw = mLayoutInflater.inflate(R.layout.open_jlcard_pop_layout, null);
			ImageView sureIm = (ImageView) mainViw.findViewById(R.id.image_sure);
			sureIm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The sure image closes the dialog before starting the account-opening
					// activity from the context captured when the dialog was built.
					mMainAdDialog.dismiss();
					Intent intent = new Intent(context, JLCardOpenAccountActivity.class);
					context.startActivity(intent);
				}
			});

			ImageView cancelIm = (ImageView) mainViw.findViewById(R.id.image_cancel);
			cancelIm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMainAdDialog.dismiss();
				}
			});
			mMainAdDialog = new Dialog(context, R.style.invitation_dialog);
			mMainAdDialog.setOwnerActivity((Activity) context);
			mMainAdDialog.setCancelable(true);
			mMainAdDialog.setCanceledOnTouchOutside(true);
			// Wrap-content sizing keeps this dialog at the layout's natural size, unlike the car
			// info dialog, which fills its window.
			mMainAdDialog.setContentView(mainViw,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mMainAdDialog.show();
	}

	/*
	 * 居中展示网页弹窗
	 */
	public void initWebviewdialog(Activity activity, View view) {
		// The anchor view only supplies the window token; the popup fills the screen and is
		// centred.
		LayoutInflater mLayoutInflater = activity.getLayoutInflater();
		View popViw = mLayoutInflater.inflate(R.layout.dialog_webview_layout, null);
		WebView webView = (WebView) popViw.findViewById(R.id.webView);
		ImageView imgClose = (ImageView) popViw.findViewById(R.id.iv_close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses whatever pView holds at tap time, which is this popup unless another
				// call has replaced the field since.
				pView.dismiss();
			}
		});
		pView = new PopupWindow(popViw, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT,
				true);
		pView.setTouchable(true);
		pView.setOutsideTouchable(false);
		pView.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		pView.showAtLocation(view, Gravity.CENTER, 0, 0);
		// The web view is configured and starts loading only after the popup is shown.
		initWebView(webView);
	}

	/**
	 * Loads the loan page with JavaScript enabled. Network images are allowed to load.
	 */
	public static void initWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		// 缩放
		webSettings.setSupportZoom(true);
		// Built-in zoom enables pinch zoom, while the next line keeps the on-screen zoom buttons
		// hidden.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webView.loadUrl(VolleyHelper.URL_LOAN_BANK);
		// Returning true consumes long presses, so the WebView's default long-press handling, such
		// as text selection, does not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebChromeClient mWebChromeClient = new WebChromeClient();
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to another app.
		WebViewClient mWebViewClient = new WebViewClient();
		webView.setWebChromeClient(mWebChromeClient);
		webView.setWebViewClient(mWebViewClient);
	}

	public static class ViewHolder {
		TextView mTvContent;
		RelativeLayout mContentLayout;
	}
}
