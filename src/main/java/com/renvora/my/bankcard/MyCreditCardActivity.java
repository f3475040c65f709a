/*
 * Lists the user's bound credit cards in a RecyclerView and offers a way to add one. onCreate
 * turns the title's 添加 text into the add button, then initData posts command 1603 with the
 * customer id. The reply is parsed by GsonUtils into CreditcardBeanList and its CARD_LIST is
 * handed to CreditcardListAdapter. Tapping 添加 opens CreditCardAuth1Activity and calls
 * RemoveActivity for this screen.
 */
package com.renvora.my.bankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :我的信用卡
 */
public class MyCreditCardActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView   recyclerView;
    /**
     * Null until the 1603 reply arrives; after that it holds the parse result.
     */
    private CreditcardBeanList creditcardBeanList = null;

    /**
     * Static entry point for callers that only hold a Context. It starts this screen with no
     * extras.
     */
    public static void newInstance(Context context){
        Intent intent = new Intent(context,MyCreditCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit_card);
        initView();
        initData();
    }
    public void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的信用卡");
        TextView title_tv_amount = (TextView) findViewById(R.id.title_tv_amount);
        title_tv_amount.setText("添加");
        title_tv_amount.setVisibility(View.VISIBLE);
        title_tv_amount.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.credit_card_recyclerview);
    }

    /**
     * 获取已绑卡列表
     * 1603
     */
    public void initData() {
        JSONObject reqJsonParam = new JSONObject();
        try {
            reqJsonParam.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject jsonObject = WebJsonHelper.webJson(1603, reqJsonParam);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int bodyCode, String message, JSONObject jsonObject) throws JSONException {
                dismissProgress();
                Log.e("MyCreditCardActivity","retCode: " + bodyCode);
                // The whole reply is parsed. The layout manager and adapter are set only when
                // CARD_LIST is non-null with at least one entry; otherwise the RecyclerView is
                // hidden and never gets a layout manager.
                creditcardBeanList = GsonUtils.toBean(jsonObject.toString(),
                        CreditcardBeanList.class);
                if(creditcardBeanList != null && creditcardBeanList.getCARD_LIST() != null && creditcardBeanList.getCARD_LIST().size() > 0){
                    LinearLayoutManager layoutManager = new LinearLayoutManager(MyCreditCardActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    CreditcardListAdapter creditcardListAdapter = new CreditcardListAdapter(MyCreditCardActivity.this, creditcardBeanList.getCARD_LIST());
                    recyclerView.setAdapter(creditcardListAdapter);
                }else{
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse_Error(String stateCode, String message) {
                dismissProgress();
                // On error the message is toasted and the RecyclerView keeps its initial state.
                MyCreditCardActivity.this.toastShort(message);
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_tv_amount:
                //跳转到添加信用卡认证界面
                Intent intent1 = new Intent(this, CreditCardAuth1Activity.class);
                // Both extras carry their own key names as their values.
                intent1.putExtra("name","name");
                intent1.putExtra("cardpackage","cardpackage");
                startActivity(intent1);
                // RemoveActivity is called right after startActivity, so this screen is dropped as
                // soon as the add flow starts.
                RemoveActivity("MyCreditCardActivity");
                break;
        }
    }

}
