/*
 * Shows the user's deposit, current and target consumption, expiry date and progress, and lets the
 * user ask for the deposit back. onCreate first renders the DepositInfo held by AccountManager and
 * then requests fresh data; the reply is parsed with Gson, drawn by updateDepositInfo and written
 * back to AccountManager. The progress bar calls onClickBackDeposit through
 * MyProgressbar.IBackDeposit, which picks a dialog or sends the return request, and a successful
 * return triggers another fetch. The is* predicates all read the depositInfo field, whose
 * IS_FINISH, IS_EXPIRE and STATUS values drive the states shown.
 */
package com.renvora.my.deposit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bean.DepositInfo;
import com.renvora.dialog.DepositBackIllustrateDialog;
import com.renvora.dialog.DepositDoneDialog;
import com.renvora.dialog.DepositNoneDialog;
import com.renvora.dialog.DepositTipsPopupwin;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AmountUtil;
import com.renvora.utils.ToastUtils;
import com.renvora.view.MyProgressbar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDepositActivity extends BaseActivity implements View.OnClickListener, MyProgressbar.IBackDeposit {

    private TextView tv_my_deposit;
    private TextView tv_deposit_back_date;
    private TextView tv_current_consume;
    private TextView tv_target_consume;
    private ImageView im_tips;
    private TextView tv_deposit_tips;

    /**
     * Starts as the DepositInfo held by AccountManager and is replaced by each parsed reply; while
     * it is null, updateDepositInfo leaves the views untouched.
     */
    private DepositInfo depositInfo;
    private MyProgressbar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deposit);
        initView();
        getMyDepositInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText(R.string.my_deposit);
        ((TextView) findViewById(R.id.tv_more)).setText(R.string.rule_illustrate_2);
        ((TextView) findViewById(R.id.tv_more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                H5Activity.newInstance(MyDepositActivity.this,"规则说明", VolleyHelper.URL_DEPOSIT_INFO2,false);
            }
        });
        RelativeLayout titlelayout = (RelativeLayout) findViewById(R.id.titlelayout);
        // Recolours the title bar for this screen with an orange background, a white title and a
        // white back arrow.
        titlelayout.setBackgroundColor(getResources().getColor(R.color.common_orange));
        ((TextView) findViewById(com.moxie.client.R.id.title)).setTextColor(getResources().getColor(R.color.white));
        ((ImageView) findViewById(R.id.back_btn)).setImageResource(R.drawable.ls_icon_arrow_white);

        progressbar = ((MyProgressbar) findViewById(R.id.progressbar));
        tv_my_deposit = (TextView) findViewById(R.id.tv_my_deposit);
        tv_deposit_back_date = (TextView) findViewById(R.id.tv_deposit_back_date);
        tv_deposit_tips = (TextView) findViewById(R.id.tv_deposit_tips);
        tv_current_consume = ((TextView) findViewById(R.id.tv_current_consume));
        tv_current_consume.setOnClickListener(this);
        tv_target_consume = ((TextView) findViewById(R.id.tv_target_consume));
        tv_target_consume.setOnClickListener(this);
        im_tips = ((ImageView) findViewById(R.id.im_tips));
        im_tips.setOnClickListener(this);

        // Drawing the stored info first fills the screen before the request sent from onCreate
        // returns.
        depositInfo = AccountManager.getInstance().getBussinessInfo().getDepositInfo();
        updateDepositInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_tips:
                showTipsPopupwin(view);
                break;
        }
    }

    private void showTipsPopupwin(View view) {
        DepositTipsPopupwin popupwin = new DepositTipsPopupwin(MyDepositActivity.this);
        popupwin.showRight(im_tips);
    }

    private void getMyDepositInfo() {
        JSONObject object = new JSONObject();
        try {
            // A failed put is only logged, and the request is still sent without USERMP.
            object.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject main = WebJsonHelper.webJson(3102, object);
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(VolleyHelper.rootUrl_deposit, main, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                dismissProgress();
                toastShort(message);
            }

            @Override
            public void onResponse_Body(int code, String message, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    Gson gson = new Gson();
                    // The field is replaced before rendering and cached only after it, so a parse
                    // or rendering exception is just logged and AccountManager keeps its older
                    // info.
                    depositInfo = gson.fromJson(body.toString(), DepositInfo.class);
                    updateDepositInfo();
                    AccountManager.getInstance().getBussinessInfo().setDepositInfo(depositInfo);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }

        });

    }

    private void updateDepositInfo() {
        if (depositInfo == null) {
            return;
        }
        // 当前保证金
        tv_my_deposit.setText(AmountUtil.getAmount(Double.valueOf(depositInfo.getRENT_AMOUNT())) + "元");
        // 当前消费
        tv_current_consume.setText(AmountUtil.getAmount(Double.valueOf(depositInfo.getCURRENT_AMOUNTS())) + "元");
        // 目标消费
        tv_target_consume.setText(AmountUtil.getAmount(Double.valueOf(depositInfo.getTARGET_AMOUNT())) + "元");

        // 服务保证金过期时间
        tv_deposit_back_date.setVisibility(View.VISIBLE);
        tv_deposit_back_date.setText(getString(R.string.deposit_back_date, depositInfo.getEXPIRE_TIME()));

        // 退还保证金按钮
        if (isNotTarget() || isTimeLess() || isDepositAvailable()) {
            // The button is active when the target is unmet with time left, when it is met before
            // expiry, or when the deposit is returnable. It is off for IS_FINISH 0 with IS_EXPIRE
            // 1, and for both flags at 1 with a STATUS other than 1, e.g. STATUS 2.
            progressbar.setBackDepositClickListener(this, true);
        } else {
            progressbar.setBackDepositClickListener(this, false);
        }
        // The highlight is off while the target is unmet with time left and on once the target is
        // met. A missed-and-expired deposit, or one with both flags at 1 but STATUS not 1, leaves
        // the highlight as it was.
        if (isNotTarget()) {  // 未达成目标
            progressbar.setShowHightLight(false);
        } else if (isDepositAvailable() || isTimeLess()) {  // 达成目标
            progressbar.setShowHightLight(true);
        }

        // 服务保证金过期、已到账提醒
        if (isDepositCheckout()) {
            // Checkout takes precedence over expiry: STATUS 2 shows the checkout tip and forces
            // the amount to 0.00元 whatever RENT_AMOUNT holds.
            tv_deposit_tips.setVisibility(View.VISIBLE);
            tv_deposit_tips.setText(R.string.deposit_has_checkout);
            tv_my_deposit.setText("0.00元");
        } else if (isTimeOut()) {
            tv_deposit_tips.setVisibility(View.VISIBLE);
            tv_deposit_tips.setText(R.string.deposit_out_of_date);
        } else {
            tv_deposit_tips.setVisibility(View.GONE);
        }

        // 保证金进度条
        double progress = Math.floor((depositInfo.getCURRENT_AMOUNTS() * 100.0) / depositInfo.getTARGET_AMOUNT());
        // Gives the percent of the target reached, floored and capped. For example, 2500 of 10000
        // gives 25, and 12000 of 10000 gives 120, which is shown as 100. A target of 0 with a
        // positive amount gives infinity, which casts to Integer.MAX_VALUE and is capped to 100; 0
        // of 0 gives NaN, which casts to 0.
        int intProgress = (int) progress;
        intProgress = intProgress > 100 ? 100 : intProgress;
        progressbar.setProgress(intProgress);

        // Overrides the VISIBLE set above, so a checked-out deposit hides the back date.
        if (isDepositCheckout()) {
            tv_deposit_back_date.setVisibility(View.GONE);
        } else {
            tv_deposit_back_date.setVisibility(View.VISIBLE);
        }

    }

    /**
     * An unmet target shows DepositNoneDialog, a met target before expiry shows
     * DepositBackIllustrateDialog, and only a returnable deposit sends the request. With null info
     * isNotTarget is true, so the first dialog appears.
     */
    @Override
    public void onClickBackDeposit() {
        if (isNotTarget()) {
            new DepositNoneDialog().show(getSupportFragmentManager(), null);
        } else if (isTimeLess()) {
            new DepositBackIllustrateDialog().show(getSupportFragmentManager(), null);
        } else if (isDepositAvailable()) {
            backDeposit();
        }
    }

    private void backDeposit() {
        JSONObject object = new JSONObject();
        try {
            object.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(MyDepositActivity.this);
        JSONObject main = WebJsonHelper.webJson(3106, object);
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(VolleyHelper.rootUrl_deposit, main, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                dismissProgress();
                ToastUtils.showToastApplication(BaseApp.mContext, message);
            }

            @Override
            public void onResponse_Body(int code, String message, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    // optString yields an empty string when STATUS is absent, so only an explicit
                    // "0" counts as success.
                    String status = body.optString("STATUS");
                    if ("0".equals(status)) {
                        ToastUtils.showToast(BaseApp.mContext, "服务保证金退还成功");
                        // The dialog gets the info loaded before this return, and the fetch below
                        // then replaces the field with a newly parsed object.
                        if (depositInfo != null) {
                            DepositDoneDialog depositDoneDialog = new DepositDoneDialog();
                            depositDoneDialog.setData(depositInfo);
                            depositDoneDialog.show(getSupportFragmentManager(), null);
                        }
                        // Set only after a successful return, before the refetch that redraws this
                        // screen.
                        BaseApp.IS_REFRESH_ACCOUNT = true;
                        getMyDepositInfo();
                    } else {
                        ToastUtils.showToast(BaseApp.mContext, "服务保证金退还失败");
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }
        });

    }

    /**
     * True when the target was missed (IS_FINISH 0) and time is up (IS_EXPIRE 1); false for null
     * info.
     */
    private boolean isTimeOut() {
        return (depositInfo != null)
                && depositInfo.getIS_FINISH() == 0
                && depositInfo.getIS_EXPIRE() == 1;
    }

    private boolean isDepositCheckout() {
        return (depositInfo != null)
                && depositInfo.getSTATUS() == 2;
    }

    /**
     * Needs both flags at 1 and STATUS 1; unlike isTimeOut and isTimeLess, null info counts as
     * true.
     */
    private boolean isDepositAvailable() {
        if (depositInfo != null) {
            return depositInfo.getIS_FINISH() == 1
                    && depositInfo.getIS_EXPIRE() == 1
                    && depositInfo.getSTATUS() == 1;
        }
        return true;
    }

    private boolean isTimeLess() {
        return (depositInfo != null)
                && depositInfo.getIS_FINISH() == 1
                && depositInfo.getIS_EXPIRE() == 0;
    }

    /**
     * True when the target is unmet with time left; null info counts as true, as in
     * isDepositAvailable.
     */
    private boolean isNotTarget() {
        if (depositInfo != null) {
            return depositInfo.getIS_FINISH() == 0
                    && depositInfo.getIS_EXPIRE() == 0;
        }
        return true;
    }
}
