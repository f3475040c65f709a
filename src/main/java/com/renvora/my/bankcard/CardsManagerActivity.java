/*
 * Card wallet screen. onCreate builds the view, wires three rows to onClick, and initData at once
 * requests the user's credit card list with request code 1603. The response is parsed into a
 * CreditcardBeanList, and at most the first three cards are shown in a vertical RecyclerView. The
 * RecyclerView is hidden when the list is missing or empty. Tapping the credit card row opens
 * MyCreditCardActivity, and the cash row opens the real-name info screen only after the
 * auth-status check passes. The coupon row only shows a coming-soon toast.
 */
package com.renvora.my.bankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.adapter.CreditcardListAdapter;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.RealnameInfo2Activity;
import com.renvora.realname.UserAuthStatusUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//卡包管理
public class CardsManagerActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;

    private RelativeLayout rl_credit_cards, rl_crash, rl_coupon;
    private RecyclerView cards_recyclerview;

    /**
     * Stays null until a list response arrives; it is replaced on each response and read only
     * inside that callback.
     */
    private CreditcardBeanList creditcardBeanList = null;

    /**
     * Starts this screen with no extras, since it loads everything it shows through initData.
     */
    public static void newInstance(Context context) {
        Intent intent1 = new Intent(context, CardsManagerActivity.class);
        context.startActivity(intent1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_manager);

        // initView must run first, because the response callback started by initData writes to
        // cards_recyclerview.
        initView();
        initData();
    }

    public void initView() {
        title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("卡包管理");

        rl_credit_cards = (RelativeLayout) findViewById(R.id.rl_credit_cards);
        rl_credit_cards.setOnClickListener(this);

        rl_crash = (RelativeLayout) findViewById(R.id.rl_crash);
        rl_crash.setOnClickListener(this);
        rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
        rl_coupon.setOnClickListener(this);

        cards_recyclerview = (RecyclerView) findViewById(R.id.cards_recyclerview);
    }

    public void initData() {
        JSONObject jsond = new JSONObject();
        try {
            // The customer id from AccountManager is the only request parameter. If put throws,
            // the error is logged and the request is still sent with an empty object.
            jsond.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject jo = WebJsonHelper.webJson(1603, jsond); //获取信用卡列表
        // The progress indicator is shown once the request is built, and both callbacks dismiss
        // it, so it clears on success and on error.
        showProgress(this);

        VolleyHelper.getInstance().addSSLTask(jo, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int retCode, String retMsg, JSONObject response) throws JSONException {
                dismissProgress();
                Log.e("MyCreditCardActivity", "retCode: " + retCode);
                // A null parse result, or a null or empty CARD_LIST, falls to the else branch and
                // hides the list.
                creditcardBeanList = GsonUtils.toBean(response.toString(), CreditcardBeanList.class);
                if (creditcardBeanList != null && creditcardBeanList.getCARD_LIST() != null && creditcardBeanList.getCARD_LIST().size() > 0) {
                    // With 2 cards the adapter gets the whole list. With 5 cards, subList(0, 3)
                    // passes cards 0 to 2, a view backed by the parsed list rather than a new
                    // list.
                    if (creditcardBeanList.getCARD_LIST().size() < 3) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CardsManagerActivity.this);
                        cards_recyclerview.setLayoutManager(linearLayoutManager);
                        CreditcardListAdapter creditcardListAdapter = new CreditcardListAdapter(CardsManagerActivity.this, creditcardBeanList.getCARD_LIST());
                        cards_recyclerview.setAdapter(creditcardListAdapter);
                    } else {
                        List<CreditcardBeanList.CreditcardBean> creditcardBeanList1 = creditcardBeanList.getCARD_LIST().subList(0, 3);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CardsManagerActivity.this);
                        cards_recyclerview.setLayoutManager(linearLayoutManager);
                        CreditcardListAdapter creditcardListAdapter = new CreditcardListAdapter(CardsManagerActivity.this, creditcardBeanList1);
                        cards_recyclerview.setAdapter(creditcardListAdapter);
                    }
                } else {
                    // Nothing in this class makes the RecyclerView visible again, so a later
                    // non-empty response would fill a hidden view.
                    cards_recyclerview.setVisibility(View.GONE);
                }
            }

            // 网络错误时调用的方法
            @Override
            public void onResponse_Error(String resultCode, String resultRemark) {
                dismissProgress();
                // The error path only toasts the server remark; the RecyclerView keeps whatever
                // state it had.
                toastShort(resultRemark);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_coupon://优惠券

                toastShort("敬请期待");
                break;
            case R.id.rl_crash://现金
                // Navigation happens only when UserAuthStatusUtils.checkUserAuthStatusWithDialog
                // returns true; on false this handler does nothing further.
                if (check()) {
                    //转向我的银行卡
                    goTobankCard();
                }
                break;
            case R.id.rl_credit_cards://我的信用卡
                MyCreditCardActivity.newInstance(CardsManagerActivity.this);

                break;
        }
    }

    private void goTobankCard() {
        Intent intent = new Intent(CardsManagerActivity.this, RealnameInfo2Activity.class);
        startActivity(intent);
    }

    private boolean check() {
        return UserAuthStatusUtils.checkUserAuthStatusWithDialog(CardsManagerActivity.this);
    }

}
