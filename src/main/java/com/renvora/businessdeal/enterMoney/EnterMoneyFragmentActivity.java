/*
 * Hosts the card-swipe entry screen. onCreate hides the action bar, starts a location request,
 * inflates the layout, wires the title bar and then embeds PersonalFragment into the content
 * container. The title shows the current city and opens LocationActivity, while the right-hand
 * text opens an H5 page whose URL depends on JpushTools.isK100SByLogin. When
 * BluetoothManageService reports no connection and the account has a POS serial number, the
 * Bluetooth service is started with that number. The static isForeground flag follows
 * onResume/onPause, and AppForegroundStateManager is told about visibility in onResume and onStop.
 */
package com.renvora.businessdeal.enterMoney;

import android.annotation.SuppressLint;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.location.LocationUtil;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.JpushTools;

/**
 * 刷卡Tab 入账Activity（包括Fragment层）
 */
public class EnterMoneyFragmentActivity extends BaseFragmentActivity {
    /**
     * Created together with the activity, so each activity instance puts its own PersonalFragment
     * into ll_content.
     */
    PersonalFragment personalFragment = new PersonalFragment();
    /**
     * Static, so other classes can read it without a reference to this activity, and all instances
     * share it; it is true only between onResume and onPause.
     */
    public static boolean isForeground = false;
    private Context mContext;

    public TextView tv_title;
    private TextView msgText;

    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onCreateNavigateUpTaskStack(builder);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        mContext = this;

        // 隐藏系统标题栏
        if (getActionBar() != null)
            getActionBar().hide();

        // 初始化定位
        LocationUtil.getInstance().startLocation(this);

        // Must come before initTitle and initView, because both look up views in this layout with
        // findViewById and would get null without it.
        setContentView(R.layout.enter_money_activity_fragment);

        initTitle();

        initView();
    }

    /**
     * 初始化系统标题栏
     */
    private void initTitle() {
        // 标题
        tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        // Reads whatever city LocationUtil holds right now; the request started in onCreate may
        // not have finished yet, and nothing in this class updates this text later.
        tv_title.setText(LocationUtil.getCity());

        Drawable drawable_left = getResources().getDrawable(R.drawable.icon_location_2);
        // setCompoundDrawables draws only drawables that already have bounds, so each icon is
        // sized to its own minimum width and height first.
        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());

        Drawable drawable_arrow = getResources().getDrawable( R.drawable.icon_arrow);
        drawable_arrow.setBounds(0, 0, drawable_arrow.getMinimumWidth(), drawable_arrow.getMinimumHeight());

        // Location icon on the left, arrow on the right, and nothing above or below the text.
        tv_title.setCompoundDrawables(drawable_left,null,drawable_arrow,null);
        tv_title.setCompoundDrawablePadding(10);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击打开定位界面
                LocationActivity.newInstance(EnterMoneyFragmentActivity.this);
            }
        });

        msgText = (TextView) findViewById(R.id.title_tv_amount);
        msgText.setVisibility(View.VISIBLE);
        msgText.setText("刷卡说明");
        msgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // Picks between two instruction pages; H5ConsumIntroductionPersonActivity makes
                // the same choice when it loads its page.
                if(JpushTools.isK100SByLogin(EnterMoneyFragmentActivity.this)){
                    AppLogger.e("TAG","is K100SS");
                    url = VolleyHelper.K100SPersonConsumInstrutionUrl;
                }else {
                    AppLogger.e("TAG", "is not K100SS");
                    url = VolleyHelper.PersonConsumInstrutionUrl;
                }
                H5Activity.newInstance(EnterMoneyFragmentActivity.this, "刷卡说明", url, false);
            }
        });

        //返回
        ImageView leftImageView = (ImageView) findViewById(R.id.back_btn);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();

        // Paired with onActivityNotVisible in onStop rather than in onPause, so a paused but still
        // visible activity still counts as visible to the manager.
        AppForegroundStateManager.getInstance().onActivityVisible(this);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * 如果已经绑定了刷卡器 则打开蓝牙自动连接 未连接用户解绑的情况下连接 如果已经连接，则什么都不做
     */
    private void initView() {

        // commit() only schedules the transaction, so the fragment is attached after this method
        // returns and not at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_content, personalFragment).commit();

        firstBlueConnection();
    }

    /**
     * 第一次连接 开启蓝牙服务
     */
    private void firstBlueConnection() {

        // An existing connection is left untouched; the service is started only when no reader is
        // online.
        if (!BluetoothManageService.isOnline()) {
            // 未连接,开启蓝牙 并连接
            startBluetoothWacthService();
        }
    }

    /**
     * 开启蓝牙服务并连接刷卡器
     */
    private void startBluetoothWacthService() {

        // TextUtils.isEmpty treats both null and "" as missing, so an account with no bound reader
        // starts no service.
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo
                .getPOSSN())) {
            // 已经绑定刷卡器并且有SN号 未连接 --> service connect设备
            BluetoothManageService.startBluetoothManageService(
                    mContext, AccountManager.getInstance().bInfo
                            .getPOSSN());

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        // The manager is notified before super.onStop runs.
        AppForegroundStateManager.getInstance().onActivityNotVisible(this);
        super.onStop();
    }

}
