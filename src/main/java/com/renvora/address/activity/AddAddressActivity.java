/*
 * Collects a new delivery address, checks it, registers it with the server and returns it to the
 * caller. The region comes from SelectRegionActivity through onActivityResult, which stores the
 * province, the city and an optional district in fields and shows their joined names. On submit,
 * checkData reads those fields and the three text boxes and builds an Address. addAddress sends
 * the same values as a JSON request, and a body response carrying ADDR_ID makes onAddSuccess
 * attach the server id and finish with RESULT_OK. A region must therefore be picked before
 * submitting, and checkData enforces this through the region label.
 */
package com.renvora.address.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for SelectRegionActivity, matched again in onActivityResult.
     */
    public static final int REQUESTCODE_PIC_ADDRESS=1;
    private static final String TAG = AddAddressActivity.class.getSimpleName();
    /**
     * Read once when the activity object is built, so every request from this screen uses the
     * customer id that was current at that moment.
     */
    private String USERMP= AccountManager.getInstance().getCustomerId();
    private TextView tv_address_name;      //选择所在地区
    private EditText et_receive_people;      //填写收货人名称
    private EditText et_receive_phoneno;      //填写收货人电话
    private Button btn_add_addr;   //提交
    private EditText et_detail_addr;   //详细收货地址

    /**
     * detailAddr, receive_phone and receive_name are filled with trimmed text by checkData and
     * reused by addAddress, so addAddress is only meaningful after checkData has passed.
     */
    private String detailAddr;

    private String receive_phone;   //收货人电话

    private String receive_name;   //收货人名称

    private Address address;

    private TextView tv_tip_receivepeople;   //收货人名称tip
    private TextView tv_tip_phoneno;   //手机号tip
    private TextView tv_addr_tip;   //地址tip
    private TextView tv_tip_detailaddr;   //详细地址tip
    private RelativeLayout rl_select_region;
    /**
     * Set in onActivityResult; checkData and addAddress dereference province and city without a
     * null check.
     */
    private RegionBean province;
    private RegionBean city;
    /**
     * Null when the latest region pick had no district; DISTRICT is then left unset in both the
     * Address and the request.
     */
    private RegionBean district;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_add1);
        // setViews runs after findViews because it uses the fields that findViews assigns.
        initTitle();
        findViews();
        setViews();

    }

    private void findViews() {
        et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
        et_receive_people = (EditText) findViewById(R.id.et_receive_people);
        et_receive_phoneno = (EditText) findViewById(R.id.et_receive_phoneno);
        btn_add_addr = (Button) findViewById(R.id.btn_add_addr);
        rl_select_region = (RelativeLayout) findViewById(R.id.rl_select_region);

        tv_address_name = (TextView) findViewById(R.id.tv_address_name);

        tv_tip_receivepeople = (TextView) findViewById(R.id.tv_tip_receivepeople);
        tv_tip_detailaddr = (TextView) findViewById(R.id.tv_tip_detailaddr);
        tv_addr_tip = (TextView) findViewById(R.id.tv_addr_tip);
        tv_tip_phoneno = (TextView) findViewById(R.id.tv_tip_phoneno);

    }

    private void setViews() {
        btn_add_addr.setOnClickListener(this);
        rl_select_region.setOnClickListener(this);
        et_detail_addr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the last field submits the form, the same as tapping the
                // button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btn_add_addr.performClick();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs after the click.
                return false;
            }
        });
    }

    private void initTitle(){
        ((TextView)findViewById(com.moxie.client.R.id.title)).setText("添加收货地址");
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses no setResult, so the caller receives Android's default RESULT_CANCELED.
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_add_addr:
                // checkData assigns address whenever it returns true, so addAddress only runs on a
                // fully validated form.
                if (checkData()&&address!=null) {
                    addAddress();
                }
                break;
            case R.id.rl_select_region:
                intent = new Intent(this, SelectRegionActivity.class);
                startActivityForResult(intent,REQUESTCODE_PIC_ADDRESS);
                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_PIC_ADDRESS) {
            // A cancelled pick keeps the earlier region fields and label unchanged.
            if(resultCode == RESULT_OK){
                Bundle result = data.getExtras();
                province = (RegionBean) result.get("province");
                String strAddress=province.getREGION_NAME();
                city = (RegionBean) result.get("city");
                strAddress=strAddress+city.getREGION_NAME();
                // Cleared so that a district from an earlier pick cannot survive a new pick that
                // has none. For example, province "X" and city "Y" with no district give the label
                // "XY", because names are joined with no separator.
                district = null;
                if (result.containsKey("district")) {
                    district = (RegionBean) result.get("district");
                    strAddress=strAddress+district.getREGION_NAME();
                }
                tv_address_name.setText(strAddress);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast and shakes
     * the matching tip view. A bad phone format shakes the input itself instead. Only a form that
     * passes every check produces a new Address.
     */
    private boolean checkData() {  //检查信息填写

        detailAddr = et_detail_addr.getText().toString().trim();
        receive_name = et_receive_people.getText().toString().trim();
        receive_phone = et_receive_phoneno.getText().toString().trim();

        if (TextUtils.isEmpty(receive_name)) {
            toastShort("请填写收货人名称");
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(tv_tip_receivepeople);
            return false;
        }else if(TextUtils.isEmpty(receive_phone)) {
            toastShort("请填写收货人电话");
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(tv_tip_phoneno);
            return false;
        }else if(!Util.isPhone(receive_phone)){
            toastShort("手机号格式不对");
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(et_receive_phoneno);
            return false;
        }else if (TextUtils.isEmpty(tv_address_name.getText().toString())){
            toastShort("请选择所在地区");
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(tv_addr_tip);
            return false;
        }
        else if (TextUtils.isEmpty(detailAddr)) {
            toastShort(getResources().getString(R.string.deviceorder_toast_no_addr));
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(tv_tip_detailaddr);
            return false;
        }
        // A fresh Address is built on each call, so repeated submits never carry stale values.
        // ADDRESS_ID stays unset until onAddSuccess.
        address=new Address();
        address.setACCEPT_PERSON(receive_name);
        address.setADDRESS_DETAIL(detailAddr);
        address.setCITY(city.getREGION_ID());
        if(district!=null){
            address.setDISTRICT(district.getREGION_ID());
        }
        address.setPHONE(receive_phone);
        address.setPROVINCE(province.getREGION_ID());
        return true;
    }

    /**
     * 上传添加地址信息
     */
    private void addAddress() {
        // Keys mirror the Address setters that checkData used, with the customer id added.
        JSONObject data = new JSONObject();
        try {
            data.put("USERMP", USERMP);
            data.put("ADDRESS_DETAIL", detailAddr);
            data.put("PROVINCE", province.getREGION_ID());
            data.put("CITY", city.getREGION_ID());
            if(district!=null){
                data.put("DISTRICT", district.getREGION_ID());
            }
            data.put("ACCEPT_PERSON", receive_name);
            data.put("PHONE", receive_phone);

        } catch (JSONException e) {
            // On a JSONException the request is still sent, with whatever keys were already put.
            e.printStackTrace();
        }
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR_ADD,data);
        // Both callbacks dismiss this progress indicator.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject respData)
                    throws JSONException {
                dismissProgress();
                // A missing ADDR_ID or any other failure is only logged, so the screen stays open
                // and the user sees no message.
                try {
                    LogUtil.d(TAG,"返回参数：");
                    LogUtil.debugJson(TAG, respData);
                    onAddSuccess(respData.getInt("ADDR_ID"));
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG,"出错，RetCode："+RetCode+"ErrorMsg："+ErrorMsg);
                // Shows the server's message, and the form keeps its input for another try.
                CustomDialog dialog = new CustomDialog.Builder(AddAddressActivity.this)
                        .setTitle("提示")
                        .setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }



    private void onAddSuccess(int addId) {
        address.setADDRESS_ID(addId);
        // The launching intent is reused as the result, so its own extras go back together with
        // "addr".
        Intent data = getIntent();
        data.putExtra("addr", address);
        setResult(RESULT_OK, data);
        finish();
    }
    /**
     * Returns true only for one of four fixed region ids, and false for null.
     */
    private boolean isMunicipality(RegionBean regionBean) {
        if (regionBean == null) {
            return false;
        }
        String id = regionBean.getREGION_ID();
        return ("310000".equals(id) ||"500000".equals(id) ||"110000".equals(id)||"120000".equals(id));
    }
}
