/*
 * Shows the membership center to a user who is already a VIP: expiry date, nickname, avatar, fee
 * rate and renewal price, with a way to renew. onCreateView binds the views and fills them from
 * data cached in AccountManager through initView. It then asks the server for fresh fee data, and
 * the callback stores that data back in AccountManager and redraws the price views through
 * updateFeeInfo. Renewal runs in a fixed order: the guide dialog's OK button calls queryVipInfo,
 * and its body response caches the VIP info and then opens OpenVipActivity through startBuy. The
 * title-bar link opens the order list, the protocol link opens a web page, and back finishes the
 * host activity.
 */
package com.renvora.vipcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseFragment;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AmountUtil;
import com.renvora.view.CustomDialog;
import com.renvora.vipcard.order.VipOrderListActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VipOldUserFragment extends BaseFragment {

    /**
     * Set by the generated VipOldUserFragment_ViewBinding, so these fields stay null until
     * ButterKnife.bind runs in onCreateView, and again after unbind.
     */
    @BindView(com.moxie.client.R.id.title)
    TextView title;
    @BindView(R.id.tv_normal_user_price)
    TextView tv_normal_user_price;
    @BindView(R.id.tv_vip_valid_date)
    TextView tv_vip_valid_date;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.im_main_feishua_pic)
    ImageView im_main_feishua_pic;
    @BindView(R.id.tv_fee_info)
    TextView tv_fee_info;
    @BindView(R.id.tv_vip_sale_price)
    TextView tv_vip_sale_price;
    @BindView(R.id.tv_title_more)
    TextView tv_title_more;

    /**
     * Request code passed to startActivityForResult when OpenVipActivity is launched, so the
     * result delivered to onActivityResult carries this value.
     */
    private static final int REQUEST_OPEN_VIP = 0x81; // 开通VIP


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_vip_old_user, null);
        // Binding has to come before initView, which writes to every bound field; any later order
        // would touch null views.
        ButterKnife.bind(this, view);
        initView();
        // initView has already shown whatever fee info is cached, and this asynchronous request
        // replaces it when the response arrives.
        queryFeeInfo();
        return view;
    }

    /**
     * Sends request 3110 with the customer id as USERMP to the member endpoint. A body response is
     * parsed whole into VipFeeInfo and cached in the business info, so the next initView can show
     * it at once. An error response only dismisses progress and leaves the cached values on
     * screen.
     */
    private void queryFeeInfo() {
        JSONObject realParams = new JSONObject();
        try {
            String userMp = AccountManager.getInstance().getCustomerId();
            realParams.put("USERMP", userMp);
        } catch (JSONException ignore) {
        }

        JSONObject params = WebJsonHelper.webJson(3110, realParams);
        String url = VolleyHelper.rootUrl_gaiwen_member;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, params, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorDesc) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int requestCode, String action, JSONObject body) throws JSONException {
                dismissProgress();
                String json = body.toString();
                if (!TextUtils.isEmpty(json)) {
                    VipFeeInfo info = GsonUtils.toBean(json, VipFeeInfo.class);
                    AccountManager.getInstance().getBussinessInfo().setVipFeeInfo(info);
                    updateFeeInfo(info);
                }
            }
        });
    }

    /**
     * Applies each field on its own and only when it is non-empty, so a partial response leaves
     * the other views with their earlier text, and a null info changes nothing. Amounts are
     * divided by 100 before formatting, while FEE_RATE is shown as given with a percent sign.
     */
    private void updateFeeInfo(VipFeeInfo info) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.getFEE_RATE())) {
                tv_fee_info.setText("费率" + AmountUtil.double2strWidthNoneZero(Double.parseDouble(info.getFEE_RATE())) + "%");
            }
            if (!TextUtils.isEmpty(info.getAMOUNT())) {
                // Example: AMOUNT "9900" becomes 99.0, which AmountUtil formats and which is
                // wrapped with the currency sign and a per-year suffix.
                tv_vip_sale_price.setText("超级会员特惠" + getString(R.string.rmb) + AmountUtil.double2strWidthNoneZero((Double.parseDouble(info.getAMOUNT()) / 100)) + "/年");
            }
            // The struck-through original price appears only when both amounts are present and the
            // sale amount is strictly lower. With AMOUNT 9900 and ORIGIN_AMOUNT 19800 it shows
            // 198.0 formatted; with equal amounts the view is hidden. If either amount is missing,
            // visibility stays as it was.
            if (!TextUtils.isEmpty(info.getORIGIN_AMOUNT()) && !TextUtils.isEmpty(info.getAMOUNT())) {
                if (Double.parseDouble(info.getAMOUNT()) < Double.parseDouble(info.getORIGIN_AMOUNT())) {
                    tv_normal_user_price.setVisibility(View.VISIBLE);
                    tv_normal_user_price.setText(getString(R.string.rmb)
                            + AmountUtil.double2strWidthNoneZero((Double.parseDouble(info.getORIGIN_AMOUNT()) / 100)) + "/年");
                } else {
                    tv_normal_user_price.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Fills the views only from data already held in AccountManager, with no network call, so the
     * screen has content before queryFeeInfo returns.
     */
    public void initView() {
        title.setText(R.string.title_vip_center);
        // setFlags replaces the whole flag set, which clears anti-aliasing, so it has to be turned
        // on again on the next line.
        tv_normal_user_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tv_normal_user_price.getPaint().setAntiAlias(true);//抗锯齿

        // The expiry line is set only when VIP info is cached and has an expiry time; otherwise
        // the layout's default text remains.
        VipInfoResult info = AccountManager.getInstance().bInfo.getVipInfo();
        if (info != null && !TextUtils.isEmpty(info.getEXPIRE_TIME())) {
            tv_vip_valid_date.setText("您的会员将于" + info.getEXPIRE_TIME() + "到期");
        }
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo
                .getNICKNAME())) {
            tv_nickname.setText(AccountManager.getInstance().bInfo
                    .getNICKNAME());
        } else {
            tv_nickname.setText(R.string.no_nick_name);
        }
        String headPhoto = AccountManager.getInstance().bInfo.getHEADPHOTO();
        // Only the JPEG data-URI prefix is stripped, leaving the Base64 payload that GenerateImage
        // writes to headPhotoPath.
        headPhoto = headPhoto.replace("data:image/jpg;base64,", "");
        if (!TextUtils.isEmpty(headPhoto)) {
            boolean isSave = ImageUtil
                    .GenerateImage(headPhoto, Constants.headPhotoPath);
            // The avatar is decoded from the temporary file, and the file is deleted straight
            // after, so the bitmap is the only copy kept. If writing fails, the layout's default
            // image stays.
            if (isSave) {
                Bitmap mBitmap = ImageUtil.getimage(new File(
                        Constants.headPhotoPath).getPath());
                im_main_feishua_pic.setImageBitmap(mBitmap);
                File file = new File(Constants.headPhotoPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // Uses fee info cached by an earlier queryFeeInfo response; on a first visit it is null
        // and the price views are left untouched.
        updateFeeInfo(AccountManager.getInstance().getBussinessInfo().getVipFeeInfo());
        tv_title_more.setVisibility(View.VISIBLE);
        tv_title_more.setText(R.string.vip_order_list);
    }

    @OnClick(R.id.tv_protocol)
    public void protocalDetail() {
        // Opens the VIP service agreement page at VipOldUserFragment's fixed protocol URL inside
        // H5Activity, with a fixed title.
        H5Activity.newInstance(getActivity(), "优付商户版VIP会员服务协议", VolleyHelper.VIP_SERVICE_PROTOURL, false);
    }

    /**
     * Does not start a purchase directly; the guide dialog must be confirmed first.
     */
    @OnClick(R.id.ll_open_vip_now)
    public void openVipNow() {
        showVipGuideDialog();
    }

    /**
     * Sends request 3100 for the user's current VIP status before a purchase. On a body response
     * the JSON is cached only if it parses into VipInfoResult, but startBuy runs either way. An
     * error response never opens the purchase screen.
     */
    private void queryVipInfo() {
        JSONObject realParams = new JSONObject();
        try {
            String userMp = AccountManager.getInstance().getCustomerId();
            realParams.put("USERMP", userMp);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject params = WebJsonHelper.webJson(
                3100, realParams);
        String url = VolleyHelper.rootUrl_gaiwen_member;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, params,
                new VolleyCallBack() {
                    @Override
                    public void onResponse_Body(int requestCode, String action,
                                                JSONObject body) throws JSONException {
                        dismissProgress();
                        String json = body.toString();
                        VipInfoResult result = GsonUtils.toBean(json, VipInfoResult.class);
                        if (result != null) {
                            // The raw JSON string is stored, not the parsed object; the parse only
                            // decides whether anything is stored.
                            AccountManager.getInstance().bInfo.setVipInfo(json);
                        }
                        startBuy();
                    }

                    @Override
                    public void onResponse_Error(String errorCode, String errorDesc) {
                        dismissProgress();
                    }
                });
    }

    /**
     * Asks an existing member to confirm paying again. Confirming dismisses the dialog and calls
     * startBuy; cancel only dismisses it.
     */
    private void showConfirmDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.tips_already_vip))
                .setPositiveButton(getString(R.string.confirm_pay_vip),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startBuy();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    private void startBuy() {
        Intent intent = new Intent(getActivity(), OpenVipActivity.class);
        // Calling startActivityForResult on the fragment sends the result back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUEST_OPEN_VIP);
    }

    /**
     * Bound to the title-bar link, which initView makes visible and labels as the order list.
     */
    @OnClick(R.id.tv_title_more)
    public void more() {
        Intent intent = new Intent(getActivity(), VipOrderListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.back_btn)
    public void onBack() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Builds a full-width, centered dialog with OK and cancel buttons. OK starts queryVipInfo and
     * closes the dialog, and cancel only closes it. Touching outside does nothing, so one of the
     * buttons has to be used.
     */
    private void showVipGuideDialog() {
        // Showing a dialog on a finishing activity can fail with a bad window token, so nothing is
        // shown in that case.
        if (getActivity().isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_vip_guide, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.invitation_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        params.gravity = Gravity.CENTER; // 设置重力
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        dialog.setCanceledOnTouchOutside(false);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request finishes after the dialog has closed; the purchase screen then opens
                // from the request's callback.
                queryVipInfo();
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The width, height and gravity edits take effect only once written back to the window
        // here, before show.
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();
    }

}
