/*
 * Shows a full-screen advert image decoded from the file path passed in the "adverBitPath" extra,
 * with a countdown that starts at 3 and ticks once a second. When the countdown reaches 1, it
 * posts a runnable that calls AppUtils.loginFromBackground with the stored user name and password.
 * Tapping the image stops the countdown and the pending login, then opens the advert URL in
 * H5Activity. Tapping the skip area runs the login at once. timer, handler, runnable and
 * displayTime are shared by the lifecycle methods, the click handler and the timer task, and the
 * back key is ignored.
 */
package com.renvora.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.utils.AppUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertiseActivity extends BaseActivity implements View.OnClickListener{
	private static final long STAY_TIME = 2000;
	private AdverBean adverBean;
	private String adverBitPath;
	private ImageView iv_advertise;
    private TextView tv_display_time;
	/**
	 * Countdown value in seconds, shown as "3s" at start. It is not reset in onResume, so a new
	 * timer continues from the current value.
	 */
	private int displayTime = 3;
	private Timer timer;
	private Runnable runnable;
	private Handler handler;
	private LinearLayout ll_jump;

	public static void newInstance(Context context){
		Intent intent = new Intent(context,AdvertiseActivity.class);
		context.startActivity(intent);
	}

	public static void newInstance(Context context, String path){
		Intent intent = new Intent(context,AdvertiseActivity.class);
		intent.putExtra("adverBitPath", path);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisetise);
        adverBitPath = getIntent().getStringExtra("adverBitPath");
        initView();
		initData();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reflection sets the private "state" field of the new TimerTask to 0. If that field is
        // missing or cannot be set, the exception is only printed and scheduling goes on.
        MyTimerTask myTimerTask = new MyTimerTask();
        try {
            Field state = TimerTask.class.getDeclaredField("state");
            state.setAccessible(true);
            state.set(myTimerTask, 0);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // A cancelled Timer cannot schedule again, so the old one is cancelled and a fresh one is
        // made. This keeps two countdowns from running after a resume.
        if(timer!=null)
            timer.cancel();
        timer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms.
        timer.schedule(myTimerTask,1000,1000);
    }

    public void initView(){
        iv_advertise = (ImageView) findViewById(R.id.iv_advertise);
        iv_advertise.setOnClickListener(this);
        tv_display_time = (TextView) findViewById(R.id.tv_display_time);
        tv_display_time.setText(displayTime+"s");
        ll_jump = (LinearLayout) findViewById(R.id.ll_jump);
        ll_jump.setOnClickListener(this);
		// Created on the UI thread during onCreate, so the posted login runnable runs on the main
		// thread.
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				AppUtils.loginFromBackground(AccountManager.getInstance().getUserName(),
						AccountManager.getInstance().getUserPwd(), AdvertiseActivity.this, false, true);
			}
		};
    }

    public void initData() {
		initAdver();

	}

	private void initAdver(){
		// With no server data or no adver section, the image is never set and the layout default
		// stays.
		GsonSvrDataBean gsonSvrDataBean = BaseApp.getgFunctionData();
		if(gsonSvrDataBean==null)
			return;
		adverBean = gsonSvrDataBean.getAdver();
		
		if(adverBean==null)
			return;
		Log.e("initAdver",adverBean.toString());
		iv_advertise.setImageBitmap(getAdverBitmap(adverBitPath));

	}

	/**
	 * Returns null for a null path, a missing file, or a stream that BitmapFactory cannot decode.
	 */
	private Bitmap getAdverBitmap(String path){
		Bitmap bitmap = null;
		if(path==null)
			return null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			bitmap  = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case  R.id.iv_advertise:
				// With no advert data, a tap does nothing and the countdown keeps running.
				if(adverBean==null)
					break;
              // The countdown and any queued login are stopped so the login does not fire over the
              // detail page.
              if(timer!=null)
                  timer.cancel();
				if(runnable!=null)
					handler.removeCallbacks(runnable);
               H5Activity.newInstance(AdvertiseActivity.this, "详情", adverBean.getUrl());
			break;
            case R.id.ll_jump:
				jumpAdver();
                break;

		}
	}

    private void jumpAdver(){
        if(timer!=null)
            timer.cancel();
		if(runnable!=null)
			handler.removeCallbacks(runnable);
		// Removing and then posting makes the login run once, even if the countdown had already
		// queued it.
		handler.post(runnable);
    }

	@Override
	public void onBackPressed() {
		//屏蔽返回键
		return;
	}


	private class MyTimerTask extends java.util.TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so the view update is moved to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayTime--;
					Log.e("test","time="+displayTime);
					tv_display_time.setText(displayTime+"s");
					// Starting from 3, the ticks show "2s" and then "1s", and the second tick
					// posts the login, about 2 seconds after onResume.
					if(displayTime<=1){
						timer.cancel();
						handler.post(runnable);
					}
                }
			});

		}
	}
}
