/*
 * Lets the user pick a phone number and a data-plan package, then hands the choice to the
 * confirmation screen. Any edit that turns the number field into a valid phone number runs
 * clearAll, which resets the screen and sends a FLOW_LIST_QUERY request. That includes the prefill
 * from the logged-in user name and a number picked from contacts. The response refills flowList,
 * which the grid adapter shares, and preselects its first entry. Grid clicks and the submit button
 * both require a valid phonenum, and submit also requires currentAmount before it packs the
 * selection into a FlowChargeInfo extra.
 */
package com.renvora.chargeFlow.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.renvora.chargeFlow.adapter.FlowChargeAmountAdapter;
import com.renvora.chargeFlow.bean.FlowChargeAmount;
import com.renvora.chargeFlow.bean.FlowChargeInfo;
import com.renvora.main.FunctionList.FunctionGridView;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowSelectPhonenumActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = FlowSelectPhonenumActivity.class.getSimpleName();
  /**
   * Placeholder shown in tv_source while no carrier has been returned; clearAll restores it before
   * each query.
   */
  private static final String TIP_SOURCE = "支持移动、联通、电信";
  private EditText et_phonenum;
  private TextView tv_source, tv_amount;
  private Button btn_submit;
  private Context mContext;
  private LinearLayout ll_privilege, ll_sel_contact;
  private FunctionGridView gv_charge_amount;
  private FlowChargeAmountAdapter adapter;
  /**
   * Filled in stages: carrier and city come from the query response, and amount, id, phone, flow
   * value and cash are added on submit, after which the whole object travels as an intent extra.
   */
  private FlowChargeInfo info = new FlowChargeInfo();
  /**
   * Package chosen for submission; it stays null until a query response has at least one entry, so
   * submit refuses while a query is pending or came back empty.
   */
  private FlowChargeAmount currentAmount;
  /**
   * The adapter holds this same list instance, so it is only cleared and refilled, never
   * reassigned, which keeps the grid in step with it.
   */
  private ArrayList<FlowChargeAmount> flowList = new ArrayList<FlowChargeAmount>();
  /**
   * Read once when the activity object is constructed, not on each query.
   */
  private String USERMP = AccountManager.getInstance().getCustomerId();
  /**
   * Mirrors the text field through the watcher; checkData and the queries read this field rather
   * than the EditText.
   */
  private String phonenum = "";

  //选择手机号
  private static final int REQUESTCODE_PIC_CONTACK = 1;

  //输入手机号监听，当输入内容为手机号时，立刻联网查询充值内容
  private TextWatcher tw_phone = new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
        int count) {
      LogUtil.d(TAG, "onTextChanged...s=" + s);
      // Updated on every edit, so partial or invalid text also replaces the previous number; only
      // a complete valid number starts a new query.
      phonenum = s.toString();
      if (Util.isPhone(phonenum)){
        clearAll();
      }
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chargepflow_sel_phonenum);
    mContext = this;
    // Prefill candidate; initTitle writes it into the field after setViews has attached the
    // watcher, so a valid user name triggers the first query.
    phonenum = AccountManager.getInstance().getUserName();
    findViews();
    setViews();
    initTitle();

  }

  private void findViews() {
    et_phonenum = (EditText) findViewById(R.id.et_phonenum);
    tv_source = (TextView) findViewById(R.id.tv_source);
    tv_amount = (TextView) findViewById(R.id.tv_amount);
    btn_submit = (Button) findViewById(R.id.btn_submit);
    ll_sel_contact = (LinearLayout) findViewById(R.id.ll_sel_contact);
    ll_privilege = (LinearLayout) findViewById(R.id.ll_privilege);
    gv_charge_amount = (FunctionGridView) findViewById(R.id.gv_charge_amount);
  }

  private void setViews() {
    btn_submit.setEnabled(true);
    btn_submit.setOnClickListener(this);
    et_phonenum.addTextChangedListener(tw_phone);
    ll_sel_contact.setOnClickListener(this);
    gv_charge_amount.setSelector(new ColorDrawable(Color.TRANSPARENT));
    gv_charge_amount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int choosed,
          long id) {
        // Clicks are ignored while phonenum is not a valid number, and checkData shows the toast
        // and shake instead.
        if (checkData()) {
          currentAmount = flowList.get(choosed);
          // choosed is static on the adapter class, so this write is seen by every adapter
          // instance.
          adapter.choosed = choosed;
          adapter.notifyDataSetChanged();
        }
      }
    });
    adapter = new FlowChargeAmountAdapter(mContext, flowList);
    gv_charge_amount.setAdapter(adapter);
  }

  private void initFlowDataByPhoneNumber(String phone) {
    JSONObject bodyJson = new JSONObject();
    try {
      bodyJson.put("USERMP", USERMP);
      bodyJson.put("MOBILE", phone);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Wraps the USERMP and MOBILE body with the FLOW_LIST_QUERY command before it is sent as an
    // SSL task.
    JSONObject json = WebJsonHelper.webJson(CommandBean.FLOW_LIST_QUERY,
        bodyJson);
    LogUtil.d(TAG, "请求参数：");
    LogUtil.debugJson(TAG, bodyJson);
    showProgress(this);
    VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

      @Override
      public void onResponse_Error(String RetCode, String ErrorMsg) {
        dismissProgress();
        LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
        CustomDialog dialog = new CustomDialog.Builder(FlowSelectPhonenumActivity.this)
            .setTitle("提示").setMessage(ErrorMsg)
            .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).create();
        // Skips showing the dialog when the response arrives after the activity has started
        // finishing.
        if (!FlowSelectPhonenumActivity.this.isFinishing()) {
          dialog.show();
        }
      }

      @Override
      public void onResponse_Body(int respBodyCode, String strRet,
          JSONObject jsonBody) throws JSONException {
        dismissProgress();
        LogUtil.debugJson(TAG, jsonBody);
        flowList.clear();
        // getString throws JSONException when COMPANY or CITY is missing, and that leaves through
        // the declared throws clause after flowList has already been emptied.
        String operator = jsonBody.getString("COMPANY");
        info.setOperator(operator);
        info.setSource(jsonBody.getString("CITY"));
        tv_source.setText(operator);
        // The first entry of the FLOW array, when there is one, becomes the default choice below.
        JSONArray jsonArray = jsonBody.optJSONArray("FLOW");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
          JSONObject jsonBean = (JSONObject) jsonArray.get(i);
          // Each array element is turned back into JSON text and mapped onto FlowChargeAmount by
          // Gson using its field names.
          FlowChargeAmount flowChargeAmount = new Gson().fromJson(
              jsonBean.toString(), new TypeToken<FlowChargeAmount>() {
              }.getType());
          flowList.add(flowChargeAmount);
        }
        LogUtil.e(TAG, "Flowlist:" + flowList.toString());
        adapter.choosed = 0;
        // An empty or missing FLOW array leaves currentAmount null, so submit asks for a package
        // instead of proceeding.
        currentAmount = flowList.isEmpty() ? null : flowList.get(0);
        adapter.notifyDataSetChanged();
      }
    });
  }


  /**
   * Drops everything tied to the previous number before querying the new one, so an earlier
   * package cannot be submitted while the new query is pending.
   */
  private void clearAll() {
    tv_source.setText(TIP_SOURCE);
    flowList.clear();
    adapter.choosed = 0;
    adapter.notifyDataSetChanged();
    ll_privilege.setVisibility(View.INVISIBLE);
    currentAmount = null;
    initFlowDataByPhoneNumber(phonenum);
    Log.e("test,,,,,,,,,,,,,,,", "clearAll");
  }


  private void initTitle() {
    ((TextView) findViewById(com.moxie.client.R.id.title)).setText("流量充值");
    et_phonenum.setText(phonenum);
    // Puts the cursor after the prefilled text.
    et_phonenum.setSelection(phonenum.length());

  }

  /**
   * Validates phonenum, not the EditText. For an empty or malformed number it shows a toast,
   * shakes the field for one second and returns false.
   */
  private boolean checkData() {
    if (TextUtils.isEmpty(phonenum)) {
      toastShort("请填写手机号");
      YoYo.with(Techniques.Shake).duration(1000).playOn(et_phonenum);
      return false;
    } else if (!Util.isPhone(phonenum)) {
      toastShort("手机号不对");
      YoYo.with(Techniques.Shake).duration(1000).playOn(et_phonenum);
      return false;
    }
    return true;
  }

  private void gotoPicContacts() {
    // 排除该Activity(避免被认为是进入后台)
    AppForegroundStateManager.getInstance().addExcludeActivity(FlowSelectPhonenumActivity.class);
    // Asks for a contact phone entry; the result returns to onActivityResult under
    // REQUESTCODE_PIC_CONTACK.
    Intent i = new Intent(Intent.ACTION_PICK);
    i.setType("vnd.android.cursor.dir/phone_v2");
    startActivityForResult(i, REQUESTCODE_PIC_CONTACK);
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_submit:
        if (checkData()) {
          if (currentAmount == null) {
            toastLong("请选择流量套餐");
            return;
          }
          // INPRICE and the account CASH must be decimal strings, because Double.parseDouble
          // throws NumberFormatException on anything else and nothing here catches it.
          info.setAmount(Double.parseDouble(currentAmount
              .getINPRICE()));
          info.setId(currentAmount.getID());
          info.setPhonenum(phonenum);
          info.setFlowValue(currentAmount.getP());
          info.setCash(Double.parseDouble(AccountManager.getInstance().bInfo.getCASH()));
          Intent intent = new Intent(FlowSelectPhonenumActivity.this,
              FlowConfirmChargeActivity.class);
          // Passing the object through putExtra means FlowChargeInfo is Serializable or
          // Parcelable; the next screen reads it under key_chargeinfo.
          intent.putExtra("key_chargeinfo", info);
          startActivity(intent);
        }
        break;
      case R.id.ll_sel_contact:
        gotoPicContacts();
        break;
    }
  }

  /**
   * 从通讯录选择联系人号码后返回处理
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUESTCODE_PIC_CONTACK: {
        //取消对该Activity的排除
        AppForegroundStateManager.getInstance().removeExcludeActivity(FlowSelectPhonenumActivity.class);
        // The exclusion is lifted before this check, so a cancelled pick also restores normal
        // foreground tracking.
        if (resultCode == RESULT_OK) {
          if (data == null) {
            return;
          } else {
            Cursor cursor = null;
            try {
              Uri uri = data.getData();
              cursor = getContentResolver().query(uri,
                  null, null, null,
                  null);
              if (cursor != null && cursor.moveToFirst()) {
                String number = cursor
                    .getString(cursor.getColumnIndex("data1"));
                // Normalises the stored form, for example "+86 139-1234-5678" loses the prefix,
                // spaces and hyphens and becomes "13912345678".
                if (number.startsWith("+86")) {
                  number = number.substring(3);
                }
                number = number.replaceAll("\\s*", "");
                number = number.replaceAll("-", "");

                // 这里查询到了
                et_phonenum.setText(number);
                et_phonenum.setSelection(number.length());

                // setText above has already run the watcher, so phonenum now holds the picked
                // number that checkData validates.
                if (checkData()) {
                  clearAll();
                }
              }
            } catch (Exception e) {
              toastLong("亲，选择失败了，改为手动输入试试吧！");
            } finally {
              if (cursor != null) {
                // Closed on both the success and the failure path.
                cursor.close();
              }
            }
          }
        }
        break;
      }

      default:
        break;

    }
  }

  @Override
  protected void onDestroy() {
    // Resets the class-wide selection so a later adapter instance does not start from this
    // screen's choice.
    adapter.choosed=0;
    super.onDestroy();
  }

  @Override
  public void finish() {
    LogUtil.d(TAG, "finish。。。");
    super.finish();
  }


}
