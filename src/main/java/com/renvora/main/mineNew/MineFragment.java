/*
 * Shows the account page: onCreateView inflates the layout, then finds views, sets the header
 * title, registers this fragment as click listener for the more icon and every row, and fills the
 * profile header. The header is refilled in onStart from AccountManager's cached user info, so
 * changes made on other screens show on return. Each click opens another activity or a web page.
 */
package com.renvora.main.mineNew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseFragment;
import com.renvora.information.AuthInfoActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.invitation.activity.ShowInvitationCodeActivity;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.UserAuthStatusUtils;
import com.renvora.setting.FeedBackActivity;
import com.renvora.setting.settingcenter.SettingActivity;
import com.renvora.view.CircleImageView;

import java.io.File;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment implements MineContract.View,View.OnClickListener {
    private TextView title;
    private ImageView imBack;
    private ImageView imMore;
    private CircleImageView ivIcon;
    private TextView tvName;
    private TextView tvPhone;
    private LinearLayout llInformaitonPersonal;
    private LinearLayout llAskFriend;
    private LinearLayout llIconAuthentication;
    private LinearLayout llFeedback;
    private LinearLayout llCommonQuesiont;
    private LinearLayout llSettingCenter;

    private View mBaseView;
    private Context mContext;

    /**
     * Creates the fragment with an empty arguments bundle; no values are read back from it here.
     */
    public static MineFragment newInstance(){
        Bundle bundle = new Bundle();
        MineFragment mineFragment = new MineFragment();
        mineFragment.setArguments(bundle);
        return mineFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without a parent, so the root element's layout_ attributes are not applied; the
        // fragment manager attaches the returned view to the container itself.
        mBaseView = inflater.inflate(R.layout.feishua_fragment_mine, null);
        activityInit();
        return mBaseView;
    }
    /**
     * Order matters: views must be looked up before initData, initListeners and
     * initHeadInformation dereference them, or those calls throw NullPointerException.
     */
    private void activityInit() {
        initViews();
        initData();
        initListeners();
        initHeadInformation();
    }
    private void initViews() {
        // The title id comes from the com.moxie.client R class rather than this app's R, so the
        // inflated layout must contain a view with that library id.
        title = (TextView) mBaseView.findViewById(com.moxie.client.R.id.title);
        imBack = (ImageView) mBaseView.findViewById(R.id.back_btn);
        imMore = (ImageView) mBaseView.findViewById(R.id.more);
        ivIcon = (CircleImageView) mBaseView.findViewById(R.id.iv_icon);
        tvName = (TextView) mBaseView.findViewById(R.id.tv_name);
        tvPhone = (TextView) mBaseView.findViewById(R.id.tv_phone);
        llInformaitonPersonal = (LinearLayout) mBaseView.findViewById(R.id.ll_informaiton_personal);
        llAskFriend = (LinearLayout) mBaseView.findViewById(R.id.ll_ask_friend);
        llIconAuthentication = (LinearLayout) mBaseView.findViewById(R.id.ll_icon_authentication);
        llFeedback = (LinearLayout) mBaseView.findViewById(R.id.ll_feedback);
        llCommonQuesiont = (LinearLayout) mBaseView.findViewById(R.id.ll_common_quesiont);
        llSettingCenter = (LinearLayout) mBaseView.findViewById(R.id.ll_setting_center);
    }

    protected void initData() {
        title.setText(R.string.mine);
        imBack.setVisibility(View.GONE);
        imMore.setVisibility(View.GONE);
        imMore.setImageResource(R.mipmap.wd_icon_more);
    }
    private void initListeners() {
        imMore.setOnClickListener(this);
        llInformaitonPersonal.setOnClickListener(this);
        llAskFriend.setOnClickListener(this);
        llIconAuthentication.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llCommonQuesiont.setOnClickListener(this);
        llSettingCenter.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the header is redrawn from AccountManager
        // each time the page becomes visible; the first start repeats the call made in
        // onCreateView.
        initHeadInformation();
    }

    /**
     * Reads nickname, user name and base64 head photo from AccountManager; any exception, such as
     * missing account info, is logged and stops the remaining steps, leaving widgets already set
     * as they are.
     */
    public void initHeadInformation() {
        try {
            String nameStr = AccountManager.getInstance().bInfo.getNICKNAME();
            if(!TextUtils.isEmpty(nameStr)){
                tvName.setText(AccountManager.getInstance().bInfo.getNICKNAME());
            }else{
                tvName.setText("昵称未设置");
            }
            String username = AccountManager.getInstance().getUserName();
            if(!TextUtils.isEmpty(username)){
                // Masks part of the user name with '*' through Util.replaceCharInString, passing 3
                // and 4, before showing it in the phone field.
                String usermp = Util.replaceCharInString(username, 3, 4, '*');
                tvPhone.setText(usermp);
            }else{
                tvPhone.setText("");
            }
            // Strips the data URI prefix so only the base64 payload reaches ImageUtil; a photo
            // string without that prefix is passed unchanged.
            String strImage = AccountManager.getInstance().bInfo.getHEADPHOTO().replace("data:image/jpg;base64,", "");
            if(!TextUtils.isEmpty(strImage)){
                // Decodes the base64 text into a file at Constants.headPhotoPath, then loads a
                // bitmap back from that path; the image view keeps its current picture when
                // decoding reports false.
                if (ImageUtil.GenerateImage(strImage,Constants.headPhotoPath)) {
                    ivIcon.setImageBitmap(ImageUtil.getimage(new File(Constants.headPhotoPath).getPath()));
                    // 设置完删除用户头像
                    File file = new File(Constants.headPhotoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused by the cases that call setClass; the other cases build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            // The more icon and the settings row both open SettingActivity.
            case R.id.more:
                intent.setClass(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_ask_friend://邀请好友
                intent.setClass(mContext, ShowInvitationCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_informaiton_personal://个人信息
                intent.setClass(mContext, PersonalInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_icon_authentication://头像认证
                // AuthInfoActivity opens only when the status check returns true; otherwise
                // nothing more happens in this handler.
                if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                    mContext.startActivity(new Intent(mContext, AuthInfoActivity.class));
                }
                break;
            case R.id.ll_feedback://意见反馈
                startActivity(new Intent(mContext, FeedBackActivity.class));
                break;
            case R.id.ll_common_quesiont://常见问题
               // Opens the common questions page from VolleyHelper.commonQuetionUrl with the title
               // 常见问题 and false as the last argument.
               H5Activity.newInstance(mContext,"常见问题",VolleyHelper.commonQuetionUrl,false);
                break;
            case R.id.ll_setting_center://设置中心
                intent.setClass(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Activity切换动画
     */
    private static void switchPage(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

}
