/*
 * Shows the non-member VIP offer: member and regular swipe fee rates, the yearly member price and,
 * when discounted, the struck-through original price. Cached fee info from the business info is
 * drawn first, then a command 3110 request refreshes both the cache and the screen. Pressing
 * open-now shows a guide dialog whose confirm button re-queries membership with command 3100 and,
 * once that answer arrives, opens OpenVipActivity for a result. The title bar's extra text opens
 * the order list and the protocol link opens a web page.
 */
package com.renvora.vipcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.moxie.client.R;
import com.renvora.base.BaseFragment;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.main.H5Activity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AmountUtil;
import com.renvora.view.CustomDialog;
import com.renvora.vipcard.order.VipOrderListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VipNewUserFragment extends BaseFragment {

    @BindView(com.renvora.mpos.R.id.tv_normal_user_price)
    TextView tv_normal_user_price;

    @BindView(com.renvora.mpos.R.id.tv_vip_sale_price)
    TextView tv_vip_sale_price;

    @BindView(com.renvora.mpos.R.id.tv_fee_vip)
    TextView tv_fee_vip;

    @BindView(com.renvora.mpos.R.id.tv_fee_normal)
    TextView tv_fee_normal;

    @BindView(com.renvora.mpos.R.id.tv_title_more)
    TextView tv_title_more;

    @BindView(R.id.title)
    TextView title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.renvora.mpos.R.layout.fragment_vip_new_user,null);
        // Binding has to come before initView and queryFeeInfo, because both write to the bound
        // TextViews and would hit null fields otherwise.
        ButterKnife.bind(this,view);
        initView();
        queryFeeInfo();
        return view;
    }

    public void initView() {
        title.setText(com.renvora.mpos.R.string.title_vip_center);
        // setFlags replaces the whole paint flag set, clearing anti-aliasing, so the next line
        // turns it back on.
        tv_normal_user_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_normal_user_price.getPaint().setAntiAlias(true);
        // If no fee info is cached this is null; updateFeeInfo then leaves the layout texts as
        // they are.
        VipFeeInfo vipFeeInfo =  AccountManager.getInstance().getBussinessInfo().getVipFeeInfo();
        updateFeeInfo(vipFeeInfo);
        tv_title_more.setVisibility(View.VISIBLE);
        tv_title_more.setText(com.renvora.mpos.R.string.vip_order_list);
    }

    @OnClick(com.renvora.mpos.R.id.tv_title_more)
    public void more(){
        startActivity(new Intent(getActivity(), VipOrderListActivity.class));
    }

    @OnClick(com.renvora.mpos.R.id.tv_protocol)
    public void protocalDetail(){
        // Opens the service agreement page in H5Activity with a fixed title and the URL held by
        // VolleyHelper.
        H5Activity.newInstance(getActivity(),"立刷商户版VIP会员服务协议"
                ,VolleyHelper.VIP_SERVICE_PROTOURL,false);
    }

    /**
     * Requests fee info with command 3110 for the current customer id; a failed request only
     * dismisses the progress indicator, leaving the cached figures on screen.
     */
    private void queryFeeInfo(){
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        }catch (JSONException e){

        }
        JSONObject request = WebJsonHelper.webJson(3110,body);
        String action= VolleyHelper.rootUrl_gaiwen_member;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(action, request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String reason) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int command, String reason,
                                        JSONObject extJson) throws JSONException {

                dismissProgress();
                String vipFeeInfo = extJson.toString();
                if (!TextUtils.isEmpty(vipFeeInfo)) {
                    VipFeeInfo vipFeeInfoResult = GsonUtils.toBean(vipFeeInfo, VipFeeInfo.class);
                    // The parsed object replaces the cached fee info, so the next time this
                    // fragment is created initView starts from these figures.
                    AccountManager.getInstance().getBussinessInfo().setVipFeeInfo(vipFeeInfoResult);
                    updateFeeInfo(vipFeeInfoResult);
                }
            }
        });
    }

    /**
     * Each field is written only when the server sent it non-empty, so an absent field keeps the
     * text from the cached pass or the layout. Rates are shown as sent with a percent sign, while
     * amounts are divided by 100 first, so an AMOUNT of "9900" is formatted from 99.0. A
     * non-numeric string makes Double.parseDouble throw NumberFormatException.
     */
    private void updateFeeInfo(VipFeeInfo vipFeeInfo){
        if(vipFeeInfo!=null) {
            if (!TextUtils.isEmpty(vipFeeInfo.getFEE_RATE())) {
                tv_fee_vip.setText("刷卡费率" + AmountUtil.double2strWidthNoneZero((Double.parseDouble(vipFeeInfo.getFEE_RATE()))) + "%");
            }
            if (!TextUtils.isEmpty(vipFeeInfo.getORIGIN_RATE())) {
                tv_fee_normal.setText("刷卡费率" + AmountUtil.double2strWidthNoneZero((Double.parseDouble(vipFeeInfo.getORIGIN_RATE()))) + "%");
            }
            if(!TextUtils.isEmpty(vipFeeInfo.getAMOUNT())){
                tv_vip_sale_price.setText("超级会员特惠"+getString(com.renvora.mpos.R.string.rmb)+AmountUtil.double2strWidthNoneZero(Double.parseDouble(vipFeeInfo.getAMOUNT())/100)+"/年");
            }
            if(!TextUtils.isEmpty(vipFeeInfo.getORIGIN_AMOUNT()) && !TextUtils.isEmpty(vipFeeInfo.getAMOUNT())){
                // The struck-through original price shows only when the sale price is lower. For
                // example, 9900 against 19800 shows 198/年, while equal prices hide it. Without
                // ORIGIN_AMOUNT or AMOUNT the visibility is left as it was.
                if(Double.parseDouble(vipFeeInfo.getAMOUNT())<Double.parseDouble(vipFeeInfo.getORIGIN_AMOUNT())) {
                    tv_normal_user_price.setVisibility(View.VISIBLE);
                    tv_normal_user_price.setText(getString(com.renvora.mpos.R.string.rmb) + AmountUtil.double2strWidthNoneZero(Double.parseDouble(vipFeeInfo.getORIGIN_AMOUNT()) / 100) + "/年");
                }else {
                    tv_normal_user_price.setVisibility(View.GONE);
                }

            }
        }

    }

    @OnClick(com.renvora.mpos.R.id.ll_open_vip_now)
    public void openVipNow(){
        // Opening a membership goes through the guide dialog; only its OK button leads on to the
        // membership query and then to payment.
        showVipGuideDialog();
    }

    /**
     * Sends the same command 3100 query as VipCenterActivity, but when the answer arrives it
     * stores the raw JSON if it parses and then starts the purchase screen instead of redrawing;
     * an error response starts nothing.
     */
    private void queryVipInfo(){
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        }catch (JSONException e){
            AppLogger.e(e.toString());
        }
        JSONObject request = WebJsonHelper.webJson(3100,body);
        String action=VolleyHelper.rootUrl_gaiwen_member;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(action, request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String reason) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int command, String reason,
                                        JSONObject extJson) throws JSONException {
                dismissProgress();
                String vipInfo = extJson.toString();
                VipInfoResult vipInfoResult = GsonUtils.toBean(vipInfo,VipInfoResult.class);
                if(vipInfoResult!=null){
                    AccountManager.getInstance().bInfo.setVipInfo(vipInfo);
                }
                startBuy();
            }
        });
    }

    private void showConfirmDialog(){
        CustomDialog.Builder mBuilder = new CustomDialog.Builder(getActivity());
        CustomDialog confirmDialog = mBuilder
                .setMessage(getString(com.renvora.mpos.R.string.tips_already_vip))
                .setPositiveButton(getString(com.renvora.mpos.R.string.confirm_pay_vip), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        startBuy();

                    }
                })
                .setNegativeButton(getResources().getString(com.renvora.mpos.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create();
        confirmDialog.show();
    }

    /**
     * Request code that ties the OpenVipActivity result back to this fragment.
     */
    private static final int REQUEST_OPEN_VIP = 0x81;
    private void startBuy(){
        Intent intent = new Intent(getActivity(),OpenVipActivity.class);
        startActivityForResult(intent,REQUEST_OPEN_VIP);

    }

    /**
     * The result is only passed to super; the screen catches up when VipCenterActivity resumes,
     * re-queries membership and may swap this fragment for the member one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(com.renvora.mpos.R.id.back_btn)
    public void onBack(){
        getActivity().finish();
    }


    private void showVipGuideDialog(){
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so the
        // guide is skipped in that case.
        if(getActivity().isFinishing()){
            return;
        }
        View layout = LayoutInflater.from(getActivity()).inflate(com.renvora.mpos.R.layout.dialog_vip_guide, null);
        final Dialog dialog = new Dialog(getActivity(), com.renvora.mpos.R.style.invitation_dialog);
        Window window = dialog.getWindow();
        // These layout params stretch the dialog to full width and center it; they take effect
        // only when written back with setAttributes below.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        Button mBtnOk = (Button) layout.findViewById(com.renvora.mpos.R.id.btn_ok);
        Button mBtnCancel = (Button) layout.findViewById(com.renvora.mpos.R.id.btn_cancel);

        // Outside touches do not close the guide, so it ends only through OK, Cancel or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query runs asynchronously, so dismissing straight after does not stop
                // startBuy from being reached when the response comes back.
                queryVipInfo();
                dialog.dismiss();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();
    }
}
