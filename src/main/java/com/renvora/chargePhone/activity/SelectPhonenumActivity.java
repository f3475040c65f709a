/*
 * Lets the user enter or pick a mobile number, then buy either a phone top-up amount or a data
 * package for it. Each text change copies the field into phonenum; whenever that becomes a valid
 * number, the selected top-up is cleared and the data packages for that number are reloaded from
 * the server. Tapping a top-up amount runs two server calls in sequence, telQuery then telCheck,
 * which fill a shared ChargeInfo and open ConfirmChargeActivity. Tapping a data package fills a
 * FlowChargeInfo locally and opens FlowConfirmChargeActivity. Picking from contacts asks for the
 * READ_CONTACTS permission first, then writes the cleaned number into the field, which feeds the
 * same watcher.
 */
package com.renvora.chargePhone.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.chargeFlow.activity.FlowConfirmChargeActivity;
import com.renvora.chargeFlow.adapter.FlowChargeAmountAdapter;
import com.renvora.chargeFlow.bean.FlowChargeAmount;
import com.renvora.chargeFlow.bean.FlowChargeInfo;
import com.renvora.chargePhone.adapter.ChargeAmountAdapter;
import com.renvora.chargePhone.bean.ChargeAmount;
import com.renvora.chargePhone.bean.ChargeInfo;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.PermissionUtil;
import com.renvora.view.CustomDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call here shows the progress indicator before sending, and both of its callbacks
 * dismiss it first, so the two always come in pairs.
 */
public class SelectPhonenumActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SelectPhonenumActivity.class.getSimpleName();
    private EditText et_phonenum;
    private TextView tv_source;
    private LinearLayout ll_sel_contact;
    /**
     * Request code that onActivityResult matches to recognise the contact picker result.
     */
    private static final int REQUESTCODE_PIC_CONTACK = 1;
    private GridView gv_charge_amount;
    private ChargeAmountAdapter adapter;
    /**
     * Reused across purchases: telQuery sets its price and carrier, and telCheck adds the amount,
     * cash and number before the object is passed on.
     */
    private ChargeInfo info = new ChargeInfo();
    private static final String TIP_SOURCE = "支持移动、联通、电信";
    /**
     * Top-up amount the server has confirmed in telQuery; it stays null until that first call
     * succeeds and is reset by clearAll.
     */
    private ChargeAmount currentAmount;
    /**
     * Read once, when the activity is constructed, and sent as USERMP in every request.
     */
    private String USERMP = AccountManager.getInstance().getCustomerId();
    /**
     * Starts empty so that initTitle puts an empty field on screen and checkData rejects any
     * purchase until a number is typed.
     */
    private String phonenum = "";
    private GridView gv_phone_traffic;
    /**
     * Shared with phoneTrafficAdapter, so it is cleared and refilled in place, with
     * notifyDataSetChanged called after each change.
     */
    private ArrayList<FlowChargeAmount> flowList = new ArrayList<>();
    private FlowChargeAmountAdapter phoneTrafficAdapter;

    /** 诺流量当前选择的套餐 */
    private FlowChargeAmount curPhoneTrafficAmount;
    /** 诺流量 */
    private FlowChargeInfo phoneTrafficInfo = new FlowChargeInfo();
    private TextView tv_phone_traffic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargephone_sel_phonenum);
        findViews();
        setViews();
        initTitle();
    }

    /**
     * 读取通讯录权限
     */
    private void checkPermision() {
        // The permission result arrives asynchronously: the picker opens only if READ_CONTACTS is
        // granted, and otherwise the contacts notice is shown instead.
        RxPermissions rxPermissions = new RxPermissions(SelectPhonenumActivity.this);
        rxPermissions.request(Manifest.permission.READ_CONTACTS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    gotoPicContacts();
                } else {
                    PermissionUtil.showContactsNoti(SelectPhonenumActivity.this);
                }
            }
        });
    }

    private void findViews() {
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        tv_source = (TextView) findViewById(R.id.tv_source);
        tv_phone_traffic = (TextView) findViewById(R.id.tv_phone_traffic);
        ll_sel_contact = (LinearLayout) findViewById(R.id.ll_sel_contact);
        gv_charge_amount = (GridView) findViewById(R.id.gv_charge_amount);
        gv_phone_traffic = (GridView) findViewById(R.id.gv_phone_traffic);
    }

    private void setViews() {
        et_phonenum.addTextChangedListener(tw_phone);
        ll_sel_contact.setOnClickListener(this);
        adapter = new ChargeAmountAdapter(this);
        gv_charge_amount.setAdapter(adapter);
        // A transparent selector hides the GridView's default highlight when an item is pressed.
        gv_charge_amount.setSelector(new ColorDrawable(0));
        gv_charge_amount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the amount that is already confirmed does nothing; since only clearAll
                // resets currentAmount, the same amount cannot be bought again until a different
                // valid number is entered.
                if (currentAmount != null && currentAmount.getId() == adapter.getItem(position).getId()) {
                    return;
                }
                if (checkData()) {
                    telQuery(position);
                }
            }
        });
        // flowList is still empty at this point, so the label starts INVISIBLE, keeping its layout
        // space; it is shown once packages load.
        if (flowList.isEmpty()) {
            tv_phone_traffic.setVisibility(View.INVISIBLE);
        } else {
            tv_phone_traffic.setVisibility(View.VISIBLE);
        }
        gv_phone_traffic.setSelector(new ColorDrawable(0));
        gv_phone_traffic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (checkData()) {
                    // The package is taken from flowList by position, which only lines up because
                    // the adapter was built on this same list.
                    curPhoneTrafficAmount = flowList.get(position);
                    toBuyPhoneTraffic();
                }
            }
        });
        phoneTrafficAdapter = new FlowChargeAmountAdapter(this, flowList);
        gv_phone_traffic.setAdapter(phoneTrafficAdapter);
    }

    /**
     * Called from the text watcher each time the field holds a valid number, so every new number
     * drops the old top-up choice and empties the package grid before requesting packages for it.
     */
    private void clearAll() {
        currentAmount = null;//充值不同
        flowList.clear();
        phoneTrafficAdapter.notifyDataSetChanged();
        initFlowDataByPhoneNumber(phonenum);
    }

    private void initTitle() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("手机充值");
        et_phonenum.setText(phonenum);
        et_phonenum.setSelection(phonenum.length());
    }

    /**
     * Validates the current phonenum field rather than the text box, shaking the input for one
     * second on failure; it is called again after server replies because the number can change
     * while a request is in flight.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(phonenum)) {
            toastShort("请填写手机号");
            YoYo.with(Techniques.Shake).duration(1000).playOn(et_phonenum);
            return false;
        }
        if (!Util.isPhone(phonenum)) {
            toastShort("手机号不对");
            YoYo.with(Techniques.Shake).duration(1000).playOn(et_phonenum);
            return false;
        }
        return true;
    }

    private void gotoPicContacts() {
        // The picker activity covers this screen, so this activity is excluded from foreground
        // tracking until onActivityResult removes it again.
        AppForegroundStateManager.getInstance().addExcludeActivity(SelectPhonenumActivity.class);
        Intent intent = new Intent(Intent.ACTION_PICK);
        // This MIME type opens a picker of phone-number rows, so the returned Uri points to a row
        // with a NUMBER column.
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, REQUESTCODE_PIC_CONTACK);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sel_contact:
                checkPermision();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_PIC_CONTACK:
                // The exclusion is removed for every result of this request, including cancel,
                // before the result code is checked.
                AppForegroundStateManager.getInstance().removeExcludeActivity(SelectPhonenumActivity.class);
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    Cursor cursor = null;
                    try {
                        Uri contactData = data.getData();
                        cursor = getContentResolver().query(contactData, null, null, null,
                                null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Only the first row of the returned Uri is read; a missing column or
                            // any other failure in this block lands in the catch and shows the
                            // manual-entry toast.
                            String phonenumber = cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            //去掉+86
                            if (phonenumber.startsWith("+86")) {
                                // Example: "+86 123-4567-8901" becomes " 123-4567-8901", then
                                // whitespace removal gives "123-4567-8901", and hyphen removal
                                // gives "12345678901".
                                phonenumber = phonenumber.substring(3);
                            }
                            //去掉空格
                            phonenumber = phonenumber.replaceAll("\\s*", "");
                            //去掉横杆
                            phonenumber = phonenumber.replaceAll("-", "");
                            // Setting the text fires tw_phone, which updates phonenum and, for a
                            // valid number, reloads the data packages.
                            et_phonenum.setText(phonenumber);
                            et_phonenum.setSelection(phonenumber.length());
                        }
                    } catch (Exception e) {
                        toastLong("亲，选择失败了，改为手动输入试试吧！");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
        }

    }

    /**
     * First step of a top-up: it sends the user, number and chosen amount, and on success stores
     * the returned price and carrier in info and marks the amount as current before chaining into
     * telCheck.
     */
    private void telQuery(final int position) {
        final ChargeAmount amount = adapter.getItem(position);
        JSONObject param = new JSONObject();
        try {
            param.put("USERMP", USERMP);
            param.put("PHONE", phonenum);
            // If a put throws here, the exception is only printed and the request is still sent
            // with whatever fields were added.
            param.put("CARDNUM", amount.getAmount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendMsg = WebJsonHelper.webJson(CommandBean.TEL_QUERY, param);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, param);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(sendMsg, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retcode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retcode + "，ErrorMsg：" + errorMsg);
                CustomDialog dialog = new CustomDialog.Builder(SelectPhonenumActivity.this)
                        .setTitle("提示")
                        .setMessage(errorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                // The dialog is shown only while the activity is not finishing, so a reply that
                // arrives after the screen is closed does not try to attach a window to it.
                if (!SelectPhonenumActivity.this.isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int retcode, String retmsg, JSONObject bodyData) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, bodyData);
                try {
                    // The response key is read exactly as "INPIRCE"; if it or CARRIER is missing,
                    // the JSONException is caught and the flow stops without a message.
                    double pinPrice = bodyData.getDouble("INPIRCE");
                    String carrier = bodyData.getString("CARRIER");
                    info.setPrice(pinPrice);
                    info.setSource(carrier);
                    // currentAmount is set only after a successful query, so telCheck can rely on
                    // it being non-null when called from here.
                    currentAmount = amount;
                    if (checkData()) {
                        telCheck();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Second step of a top-up: it repeats the same parameters under TEL_CHECK, and the returned
     * CASH value completes info before the confirmation screen opens.
     */
    private void telCheck() {
        JSONObject param = new JSONObject();
        try {
            param.put("USERMP", USERMP);
            param.put("PHONE", phonenum);
            param.put("CARDNUM", currentAmount.getAmount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendMsg = WebJsonHelper.webJson(CommandBean.TEL_CHECK, param);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, param);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(sendMsg, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retcode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retcode + "，ErrorMsg：" + errorMsg);
                CustomDialog dialog = new CustomDialog.Builder(SelectPhonenumActivity.this)
                        .setTitle("提示")
                        .setMessage(errorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                if (!SelectPhonenumActivity.this.isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int retcode, String retmsg, JSONObject bodyData) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, bodyData);
                // clearAll may have nulled currentAmount while this request was pending, for
                // example when a new valid number was typed, in which case the confirmation screen
                // is not opened.
                if (currentAmount == null) {
                    return;
                }
                try {
                    double cash = bodyData.getDouble("CASH");
                    info.setAmount(currentAmount.getAmount());
                    info.setCash(cash);
                    info.setPhonenum(phonenum);
                    Intent intent = new Intent(SelectPhonenumActivity.this, ConfirmChargeActivity.class);
                    // The confirmation screen reads the charge details under this extra key, and
                    // toBuyPhoneTraffic uses the same key for its own info type.
                    intent.putExtra("key_chargeinfo", info);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private TextWatcher tw_phone = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.d(TAG, "onTextChanged...s=" + s);
            // phonenum follows every keystroke, even when the number is incomplete, while clearAll
            // runs only once the text passes Util.isPhone.
            phonenum = s.toString();
            if (Util.isPhone(phonenum)) {
                clearAll();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载套餐
     */
    private void initFlowDataByPhoneNumber(String phonenum) {
        JSONObject param = new JSONObject();
        try {
            param.put("USERMP", USERMP);
            param.put("MOBILE", phonenum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The number is sent as MOBILE here, whereas the top-up requests send it as PHONE.
        JSONObject sendMsg = WebJsonHelper.webJson(CommandBean.FLOW_LIST_QUERY, param);
        LogUtil.debugJson(TAG, param);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(sendMsg, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retcode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retcode + "，ErrorMsg：" + errorMsg);
                CustomDialog dialog = new CustomDialog.Builder(SelectPhonenumActivity.this)
                        .setTitle("提示")
                        .setMessage(errorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                if (!SelectPhonenumActivity.this.isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int retcode, String retmsg, JSONObject bodyData) throws JSONException {
                dismissProgress();
                LogUtil.debugJson(TAG, bodyData);
                // Cleared first so packages from a previous number don't remain.
                flowList.clear();
                // getString throws if COMPANY or CITY is absent, while FLOW uses optJSONArray, so
                // a missing or null package array simply leaves the list empty.
                String operator = bodyData.getString("COMPANY");
                phoneTrafficInfo.setOperator(operator);
                String source = bodyData.getString("CITY");
                phoneTrafficInfo.setSource(source);
                JSONArray jsonArray = bodyData.optJSONArray("FLOW");

                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    // Each array element is turned back into a JSON string and mapped by Gson onto
                    // FlowChargeAmount fields.
                    FlowChargeAmount itemInfo = new Gson().fromJson(((JSONObject) jsonArray.get(i)).toString(),
                            new TypeToken<FlowChargeAmount>() {
                            }.getType());
                    flowList.add(itemInfo);
                }
                if (flowList.isEmpty()) {
                    tv_phone_traffic.setVisibility(View.INVISIBLE);
                } else {
                    tv_phone_traffic.setVisibility(View.VISIBLE);
                }
                phoneTrafficAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 购买流量
     */
    private void toBuyPhoneTraffic() {
        // This check repeats the one done by the grid click handler, which is this method's only
        // caller.
        if(!checkData()){
            return;
        }
        if (curPhoneTrafficAmount == null) {
            toastLong("请选择流量套餐");
            return;
        }
        // INPRICE and the account's CASH are strings parsed with Double.parseDouble, which throws
        // NumberFormatException if either is not numeric.
        phoneTrafficInfo.setAmount(Double.parseDouble(curPhoneTrafficAmount.getINPRICE()));
        phoneTrafficInfo.setId(curPhoneTrafficAmount.getID());
        phoneTrafficInfo.setPhonenum(phonenum);
        phoneTrafficInfo.setFlowValue(curPhoneTrafficAmount.getP());
        phoneTrafficInfo.setCash(Double.parseDouble(AccountManager.getInstance().bInfo.getCASH()));
        Intent intent = new Intent(this, FlowConfirmChargeActivity.class);
        intent.putExtra("key_chargeinfo", phoneTrafficInfo);
        startActivity(intent);
    }

}
