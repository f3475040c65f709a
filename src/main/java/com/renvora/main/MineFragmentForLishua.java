/*
 * Builds the merchant "mine" screen. It shows the nickname, an avatar decoded from a base64 string
 * held in the account data, and a membership card image that follows the account's VIP flags, then
 * sends taps on to other screens. Most taps must first pass an auth-status check, and they open
 * nothing when it fails. The card bobs up and down through an ObjectAnimator that starts in
 * onResume, is cancelled in onPause and is dropped in onDestroyView; onResume also redraws the
 * card and header. VIP changes arrive as VipUpdateEvent through EventBus, and the loan queries
 * send the current location and choose a loan screen or a notice dialog from the status codes in
 * the reply.
 */
package com.renvora.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.agent.AgentActivity;
import com.renvora.base.BaseFragment;
import com.renvora.bean.VipUpdateEvent;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.information.AuthInfoActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.invitation.activity.ShowInvitationCodeActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.loan.ApplyLoanActivity;
import com.renvora.loan.LoanMainActivity;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CardsManagerActivity;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.my.deposit.MyDepositActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.bill.BillActivity;
import com.renvora.realname.UserAuthStatusUtils;
import com.renvora.setting.FeedBackActivity;
import com.renvora.setting.HelpCenterActivity;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;
import com.renvora.vipcard.PickFreeVipSuccessActivity;
import com.renvora.vipcard.VipCenterActivity;
import com.renvora.vipcard.VipInfoResult;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragmentForLishua extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, captured in onCreateView and used as the context for intents, dialogs and
     * toasts, so it is null until the view has been created.
     */
    private Context mContext;

    private View mBaseView;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which clears the
     * view fields bound below.
     */
    Unbinder unbinder;

    @BindView(R.id.tv_nickname)
    TextView tv_nickname;

    // 顶部的头像信息
    @BindView(R.id.im_main_feishua_pic)
    CircleImageView im_main_feishua_pic;

    @BindView(R.id.im_open_account)
    ImageView im_open_account;

    @BindView(R.id.im_vip_logo)
    ImageView im_vip_logo;
    /**
     * Built lazily by startRunAnimOpenVip against the current im_open_account, and set back to
     * null in onDestroyView so that a recreated view gets a fresh animator tied to its new card
     * view.
     */
    ObjectAnimator animator;

    /**
     * Read from LocationUtil at the start of queryLoanState and queryCreditStatus and sent as they
     * are; an empty string means no location was available.
     */
    public String LONGITUDE = "";
    public String LATITUDE = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = this.getActivity();

        // Inflating with a null parent means the root's layout_* attributes from the XML are not
        // resolved against container; the fragment system attaches the returned view itself.
        mBaseView = inflater.inflate(R.layout.fragment_mine_for_lishua_merchant, null);
        unbinder = ButterKnife.bind(this, mBaseView);

        // The bindings must exist before initViews touches tv_nickname and the avatar view.
        initViews();

        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice without unregistering in between.
        EventBus.getDefault().register(this);
        return mBaseView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Picks the card image from two account flags, checked in order. A free-VIP offer wins even
     * for an account that is also a VIP, and in that branch the VIP logo's visibility is left as
     * it was.
     */
    private void updateViewWithInfo() {
        if (AccountManager.getInstance().getBussinessInfo().hasFreeVip()) {
            // 此人可以领取一个免费会员
            im_open_account.setImageResource(R.drawable.wd_icon_card_free_down);
        } else if (AccountManager.getInstance().getBussinessInfo().isVip()) {
            // 已经是会员, 显示会员标志和续费图片
            im_vip_logo.setVisibility(View.VISIBLE);
            im_open_account.setImageResource(R.drawable.ls_wd_icon_card_renew_up);
        } else {
            // 既不是会员也不能领免费会员
            im_open_account.setImageResource(R.drawable.ls_wd_icon_card_up);
            im_vip_logo.setVisibility(View.GONE);
        }

    }

    private void initViews() {
        initHeadInformation();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null only if onCreateView never reached the binding step.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // The animator is cancelled before its reference is dropped, so an infinite animation does
        // not keep driving a view that has been detached.
        stopAnimation();
        animator = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载头像昵称数据
     */
    public void initHeadInformation() {
        // Any failure is logged and leaves the avatar that was already shown, for example
        // getHEADPHOTO returning null so that replace throws NullPointerException. The nickname is
        // set first, so it still updates.
        try {

            if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getNICKNAME())) {
                tv_nickname.setText(AccountManager.getInstance().bInfo.getNICKNAME());
            } else {
                tv_nickname.setText(R.string.no_nick_name);
            }
            // 设置头像
            String imageSrc = AccountManager.getInstance().bInfo.getHEADPHOTO().replace("data:image/jpg;base64,", "");
            // imageSrc above is the stored photo with its data-URI prefix removed, which leaves
            // bare base64; an empty result skips the avatar update.
            String filePath = Constants.headPhotoPath;
            if (!TextUtils.isEmpty(imageSrc)) {
                // The base64 is written to a fixed file path, decoded from that file into a
                // bitmap, and then the file is deleted, so every call reuses the same path. If the
                // write fails, the old avatar stays.
                if (ImageUtil.GenerateImage(imageSrc, filePath)) {
                    im_main_feishua_pic.setImageBitmap(ImageUtil.getimage(new File(filePath).getPath()));

                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }

    }

    /**
     * ButterKnife sends clicks on each listed id here; an id that is handled in the switch but
     * missing from this list would never reach it.
     */
    @OnClick({ R.id.im_open_account, R.id.rl_invate, R.id.ll_bill_detail, R.id.im_main_feishua_pic, R.id.im_settings, R.id.ll_mine_cards,
            R.id.ll_mine_bank_manage,R.id.ll_mine_agent, R.id.rl_official_wechat, R.id.rl_mine_service, R.id.rl_mine_qa, R.id.rl_mine_feedback, R.id.rl_mine_order, R.id
            .rl_mine_auth, R.id.rl_mine_deposit })
    @Override
    public void onClick(View v) {
        // Entries wrapped in check() open their screen only when the auth status passes. Feedback,
        // service, help, the official account page, the avatar and settings open without that
        // check.
        switch (v.getId()) {
        case R.id.ll_mine_agent:

            if (check()) {
                startActivity(new Intent(mContext, AgentActivity.class));
            }
            break;
        case R.id.rl_invate:
            // This is the same check that check() performs, written out in full.
            if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                Intent intent = new Intent(getActivity(), ShowInvitationCodeActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.ll_mine_bank_manage:
            if (check()) {
                startActivity(new Intent(mContext, CreditCardAuth1Activity.class).putExtra("name", "name"));
            }
            break;
        case R.id.rl_mine_order:
            // 权限监测
            if (check()) {
                startActivity(new Intent(mContext, SelectOrderTypeActivity.class));
            }
            break;
        case R.id.rl_mine_auth:
            // Passes false as the second argument of the auth-status check, unlike the other gated
            // entries, which use the one-argument form.
            if (check(false)) {
                mContext.startActivity(new Intent(mContext, AuthInfoActivity.class));
            }
            break;
        case R.id.rl_mine_deposit:
            if (check()) {
                startActivity(new Intent(mContext, MyDepositActivity.class));
            }
            break;
        case R.id.rl_mine_feedback:
            startActivity(new Intent(mContext, FeedBackActivity.class));
            break;
        case R.id.rl_mine_service:
            // Opens the page at VolleyHelper.CUSTOMER_SERVICE in H5Activity under the title 我的客服.
            H5Activity.newInstance(mContext, "我的客服", VolleyHelper.CUSTOMER_SERVICE, false);
            break;
        case R.id.rl_mine_qa:
            HelpCenterActivity.newInstance(mContext);
            break;
        case R.id.rl_official_wechat:
            String url = "http://mpos.example/activity/activity.html";
            H5Activity.newInstance(mContext, "官方微信", url, false);
            break;
        case R.id.ll_mine_cards:
            if (check()) {
                CardsManagerActivity.newInstance(mContext);
            }
            break;
        case R.id.im_open_account:
            // The tap follows the card image chosen in updateViewWithInfo: with a free-VIP offer
            // it claims the offer directly, otherwise it opens the VIP center.
            if (check()) {
                // 开通会员卡片

                if (AccountManager.getInstance().getBussinessInfo().hasFreeVip()) {
                    pick_free_vip();
                } else {
                    startActivity(new Intent(mContext, VipCenterActivity.class));
                }

            }
            break;
        case R.id.im_main_feishua_pic:
        // The avatar and the settings icon share one destination.
        case R.id.im_settings:
            startActivity(new Intent(mContext, PersonalInformationActivity.class));
            break;
        case R.id.ll_bill_detail:
            if (check()) {
            	startActivity(new Intent(mContext, BillActivity.class));
            }
            break;
        default:
            break;
        }

    }
    /**
     * Returns the auth-status utility's verdict for the host activity; each caller treats false as
     * "open nothing".
     */
    private boolean check() {
        return UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity());
    }

    private boolean check(boolean goLoan) {
        return UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity(), goLoan);
    }

    /**
     * How far the card lifts, in dp; it is converted to pixels when the animator is built.
     */
    private int DY = 5;
    /**
     * Length of one pass through the three keyframes, in milliseconds.
     */
    private int DURATION = 4000;

    private void startRunAnimOpenVip() {
        // The animator is built once per view. Its baseline is the translationY read at that moment, and
        // every later start returns the card to it.
        if (null == animator) {
            float v = im_open_account.getTranslationY();
            // The keyframes are v, then the absolute offset -DY dp, then v. With v = 0 on a screen
            // where 5 dp is 10 px, the card goes 0 to -10 to 0 px over 4000 ms. Because the middle
            // value is absolute, a starting offset of 4 px would travel 4 to -10 to 4.
            animator = ObjectAnimator.ofFloat(im_open_account, "translationY", v, Util.dip2px(getActivity(), -DY), v);
            // REVERSE plays every other cycle backward; since the path starts and ends at v, each
            // cycle looks the same.
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.setDuration(DURATION);
            animator.setRepeatCount(ObjectAnimator.INFINITE);

        }

        // The isRunning guard keeps a running card from being restarted at the first keyframe.
        if (null != animator && !animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startRunAnimOpenVip in onResume, so the card moves only while the fragment
        // is resumed.
        stopAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        startRunAnimOpenVip();
        // The account data may have changed in another screen, so the card and header are redrawn
        // on every resume.
        updateViewWithInfo();
        initHeadInformation();
    }

    /**
     * stop animation
     */
    private void stopAnimation() {
        // cancel leaves the card at its current offset; the next start jumps it back to the
        // baseline keyframe.
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * MAIN thread mode lets this handler touch views whichever thread posts the event, including
     * the post from queryVipInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VipUpdateEvent event) {
        updateViewWithInfo();
    }

    private void pick_free_vip() {
        // The customer id goes under USERMP; a JSONException is only logged, so the request is
        // still sent.
        JSONObject data = new JSONObject();
        try {
            data.put("USERMP", AccountManager.getInstance().getCustomerId());

        } catch (JSONException e1) {
            AppLogger.e(e1.toString());
        }
        // The request goes to the member root URL, not through the default addSSLTask path used by
        // the loan queries.
        org.json.JSONObject request = WebJsonHelper.webJson(3111, data);
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(VolleyHelper.rootUrl_gaiwen_member, request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                // Every error is shown; concatenating with "" turns a null message into the text
                // null.
                ToastUtils.showToast(getActivity(), "" + message);
                // Error code 03 is followed by a fresh VIP query, so the card reflects the
                // server's state.
                if ("03".equals(code)) {
                    queryVipInfo();
                }
            }

            @Override
            public void onResponse_Body(int code, String message, JSONObject response) throws JSONException {
                dismissProgress();

                // Fragment.startActivity throws once the fragment has left its activity; that
                // failure is logged and not thrown out of the network callback.
                try {
                    Intent intent = new Intent(getContext(), PickFreeVipSuccessActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }
        });
    }

    /**
     * Reloads membership state from the server into AccountManager, where updateViewWithInfo reads
     * it.
     */
    private void queryVipInfo() {
        JSONObject data = new JSONObject();
        try {
            data.put("USERMP", AccountManager.getInstance().getCustomerId());

        } catch (JSONException e1) {
            AppLogger.e(e1.toString());
        }
        JSONObject request = WebJsonHelper.webJson(3100, data);

        String httpUrl = VolleyHelper.rootUrl_gaiwen_member;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(httpUrl, request, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int code, String message, JSONObject response) throws JSONException {
                dismissProgress();
                String body = response.toString();
                // The parse only gates storage: the raw JSON string is stored, not the parsed
                // object, and a null parse result leaves the stored info unchanged.
                VipInfoResult vipInfo = GsonUtils.toBean(body, VipInfoResult.class);
                if (vipInfo != null) {
                    AccountManager.getInstance().bInfo.setVipInfo(body);
                }


                // This fragment also subscribes to VipUpdateEvent, so together with the direct
                // call below its card is refreshed twice; other subscribers get the update as
                // well.
                EventBus.getDefault().post(new VipUpdateEvent());
                // 刷新页面
                updateViewWithInfo();
            }

            @Override
            public void onResponse_Error(String code, String message) {
                dismissProgress();
            }
        });

    }
    /**
     * 查询贷款状态，并按状态跳转
     */
    public void queryLoanState() {

        // The location is read fresh for each query. When either coordinate is empty a toast asks
        // for a new fix, and the request below is still built and sent with the empty values.
        LONGITUDE = LocationUtil.getLongtitude();
        LATITUDE = LocationUtil.getLatitude();

        if (TextUtils.isEmpty(LONGITUDE) || TextUtils.isEmpty(LATITUDE)) {
            Toast.makeText(mContext, "没有位置信息，请重新获取定位信息", Toast.LENGTH_SHORT).show();

        }

        JSONObject data = new JSONObject();
        try {
            data.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            data.put("LONGITUDE", LONGITUDE);
            data.put("LATITUDE", LATITUDE);

        } catch (JSONException e) {

            AppLogger.e(e.toString());
        }

        JSONObject request = WebJsonHelper.webJson(CommandBean.LOAN_INFO_QUERY, data);
        // A progress indicator is shown here, and each callback dismisses it first.
        showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                dismissProgress();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse_Body(int code, String message, JSONObject response) throws JSONException {
                dismissProgress();
                // The setters run in order inside one try, so an exception from one skips the rest
                // while earlier values stay stored. optString gives an empty string for a missing
                // key.
                try {

                    AccountManager.getInstance().bInfo.setLOAN_IS_NEW(response.optString("IS_NEW"));
                    AccountManager.getInstance().bInfo.setLOAN_AUDIT_STATUS(response.optString("STATUS"));
                    AccountManager.getInstance().bInfo.setLOAN_CARD_NO(response.optString("CARD_NO"));
                    AccountManager.getInstance().bInfo.setLOAN_BANK_NAME(response.optString("CARD_NAME"));
                } catch (Exception e) {
                    AppLogger.e(e.getMessage());
                }
                // IS_NEW of 1 opens the application screen. Otherwise STATUS picks the step: 0 and
                // 5 show a notice, 1 chains into queryCreditStatus, 2 opens the application with
                // ERROR_NOTI 0, and any other value does nothing.
                if (AccountManager.getInstance().bInfo.getLOAN_IS_NEW().equals("1")) { // 请求用户资信信息，执行用户认证流程
                    startActivity(new Intent(mContext, ApplyLoanActivity.class));
                    // overridePendingTransition has to follow startActivity for the slide
                    // animation to apply to that launch.
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {// 走审核流程
                    String loan_status = AccountManager.getInstance().bInfo.getLOAN_AUDIT_STATUS();
                    if (loan_status.equals("0")) {// 用户资料审核中
                        showMessageNotiDialog("用户资料审核中");
                    } else if (loan_status.equals("1")) { // 用户资料审核通过，进入授信审核画面
                        queryCreditStatus();
                    } else if (loan_status.equals("2")) { // 进入申请贷款页面
                        Intent intent = new Intent(mContext, ApplyLoanActivity.class);
                        intent.putExtra("ERROR_NOTI", "0");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (loan_status.equals("5")) {
                        showMessageNotiDialog("额度调整审核中");
                    }
                }

            }
        });
    }

    /**
     * 查询授信状态
     */
    private void queryCreditStatus() {
        JSONObject data = new JSONObject();
        // The coordinates are read again here, without the empty check that queryLoanState makes.
        LONGITUDE = LocationUtil.getLongtitude();
        LATITUDE = LocationUtil.getLatitude();
        try {
            data.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            data.put("LONGITUDE", LONGITUDE);
            data.put("LATITUDE", LATITUDE);

        } catch (JSONException e) {

            AppLogger.e(e.toString());
        }

        JSONObject request = WebJsonHelper.webJson(CommandBean.LOAN_CREDIT_QUERY, data);
        showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                dismissProgress();
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse_Body(int code, String message, JSONObject response) throws JSONException {
                dismissProgress();

                String amount = response.optString("LOAN_AMOUNT");
                // GRANT_ORDER_ID is stored before branching, so it is saved whatever the status.
                AccountManager.getInstance().bInfo.setGRANT_ORDER_ID(response.optString("GRANT_ORDER_ID"));
                String loan_status = response.optString("STATUS");
                // Statuses 0 and 1 show the same notice. Status 2 opens the loan home with
                // LOAN_AMOUNT as the amount extra, or an empty string if it is absent. Statuses 3
                // and 4 both restart the application with ERROR_NOTI 0, status 5 asks before
                // reapplying, and other values do nothing.
                if (loan_status.equals("0")) { // 授信审核中
                    showMessageNotiDialog("授信审核中");
                } else if (loan_status.equals("1")) {
                    showMessageNotiDialog("授信审核中");
                } else if (loan_status.equals("2")) {// 授信审核通过，跳转至贷款主页
                    Intent intent = new Intent(mContext, LoanMainActivity.class);
                    intent.putExtra("amount", amount);
                    // mContext is the host activity, so launching through it and then overriding
                    // its transition animates this launch.
                    mContext.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (loan_status.equals("3")) {// 授信驳回 再次认证授信
                    Intent intent = new Intent(mContext, ApplyLoanActivity.class);
                    intent.putExtra("ERROR_NOTI", "0");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (loan_status.equals("4")) { // 授信驳回，再次认证
                    Intent intent = new Intent(mContext, ApplyLoanActivity.class);
                    intent.putExtra("ERROR_NOTI", "0");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (loan_status.equals("5")) { // 授信已失效
                    CustomDialog.Builder dialog = new CustomDialog.Builder(mContext);
                    dialog.setMessage("授信已失效，是否重新提交认证？");
                    dialog.setTitle(getResources().getString(R.string.warm_noti));
                    // Confirming restarts the application without the ERROR_NOTI extra, unlike
                    // statuses 3 and 4.
                    dialog.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(mContext, ApplyLoanActivity.class));
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                    dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

                }
            }
        });
    }

    /**
     * A single-button notice shared by both loan queries; the button only cancels the dialog, so
     * no further step follows.
     */
    private void showMessageNotiDialog(String message) {
        new CustomDialog.Builder(mContext)
                .setTitle("温馨提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

}
