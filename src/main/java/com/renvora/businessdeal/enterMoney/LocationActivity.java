/*
 * Shows the city held by LocationUtil and lets the user refresh it. Tapping the refresh row starts
 * a new location request, spins the icon and shows "正在定位". After a fixed 3000 ms delay it stops
 * the animation, shows "重新定位" and reads the city again. The city on screen changes only at that
 * delay, not when the request itself completes.
 */
package com.renvora.businessdeal.enterMoney;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;

/**
 * 定位信息
 */
public class LocationActivity extends BaseActivity {

    /**
     * 打开定位界面
     */
    public static void newInstance(Context context) {
        // No intent flags are added, so callers pass an Activity as the context, as
        // EnterMoneyFragmentActivity's title click does.
        Intent intent = new Intent(context, LocationActivity.class);
        context.startActivity(intent);
    }

    private TextView tv_title;
    private TextView tv_location;
    private LinearLayout ll_refresh_location;
    private ImageView iv_refresh_location;
    private TextView tv_refresh_location;

    private Animation refreshAnimation;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_location);

        tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_title.setText("位置信息");

        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_location.setText(LocationUtil.getCity());
        ll_refresh_location = (LinearLayout) findViewById(R.id.ll_refresh_location);
        iv_refresh_location = (ImageView) findViewById(R.id.iv_refresh_location);
        tv_refresh_location = (TextView) findViewById(R.id.tv_refresh_location);

        refreshAnimation = AnimationUtils.loadAnimation(LocationActivity.this, R.anim.anim_circle_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the icon turning at a steady speed for the whole animation.
        refreshAnimation.setInterpolator(lin);

        ll_refresh_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts a fresh request on every tap; the result is read back only when the
                // delayed task below runs.
                LocationUtil.getInstance().startLocation(LocationActivity.this);

                iv_refresh_location.startAnimation(refreshAnimation);
                tv_refresh_location.setText("正在定位");
                // 3秒后停止刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_refresh_location.clearAnimation();
                        tv_refresh_location.setText("重新定位");

                        // 3秒后更新地址信息
                        tv_location.setText(LocationUtil.getCity());
                    }
                }, 3000);
            }
        });
    }
}
