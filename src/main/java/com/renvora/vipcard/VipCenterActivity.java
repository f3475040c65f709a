/*
 * Hosts the VIP center screen and swaps in one of two fragments depending on whether the cached
 * business info marks the user as a member. The choice is made once from cached data in initData.
 * After that, every onResume re-queries membership with command 3100, stores the raw response JSON
 * in the account's business info when it parses, broadcasts a VipUpdateEvent and makes the choice
 * again.
 */
package com.renvora.vipcard;

import com.gyf.barlibrary.ImmersionBar;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseTitleActivity;
import com.renvora.bean.VipUpdateEvent;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCenterActivity extends BaseTitleActivity  {


    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_center;
    }

    @Override
    public void initView() {

    }

    @Override
    public String getTitleStr() {
        return getString(R.string.title_vip_center);
    }

    @Override
    public void initData() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();

        showVip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on each resume means membership state that changed while another screen was
        // open is picked up when the user returns here.
        queryVipInfo();
    }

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
                // The raw JSON string, not the parsed object, is what gets stored; the parse only
                // decides whether anything is stored, and the event and re-render happen either
                // way.
                if(vipInfoResult!=null){
                    AccountManager.getInstance().bInfo.setVipInfo(vipInfo);
                }
                EventBus.getDefault().post(new VipUpdateEvent());
                showVip();
            }
        });
    }

    private void showVip(){
        if(isVipUser()){
            // commitAllowingStateLoss lets the swap run from the network callback even if the
            // activity state has already been saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, new VipOldUserFragment()).commitAllowingStateLoss();
        }else {
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, new VipNewUserFragment()).commitAllowingStateLoss();
        }
    }

    private boolean isVipUser(){
        return AccountManager.getInstance().getBussinessInfo().isVip();
    }

}
