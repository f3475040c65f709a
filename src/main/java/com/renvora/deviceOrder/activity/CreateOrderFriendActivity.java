/*
 * Lets the user place a device order on behalf of a friend. The screen shows the prices of a
 * RequestOrder passed in the launching Intent. The friend's phone number is picked from contacts
 * or typed in, the discount can be switched through PrivilegeActivity, and the order is then sent
 * to the server. onCreate finds the views, setViews fills them after onCreate returns, onClick
 * routes to contact picking, discount choice or submission, and onActivityResult merges each
 * sub-screen's result back into the shared order field. A successful submit moves on to card
 * payment or order detail, depending on the server's OPEN flag, and broadcasts a refresh to the
 * order list.
 */
package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderFriendActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CreateOrderFriendActivity.class.getSimpleName();
    private TextView tv_amount;
    private TextView tv_original;
    private TextView tv_privilege;
    private TextView tv_privilege_describe;
    private LinearLayout ll_privilege;
    private Button btn_pay;

    // 选择 联系人
    private static final int REQUESTCODE_PIC_CONTACK = 1;
    // 选择 优惠
    private static final int REQUESTCODE_PIC_PRIVILEGE = 2;

    /**
     * Origin of the screen, read from the "from" extra with 3 as the default; setViews uses 1, 2
     * and 3 to decide how the discount name, the coupon number and the struck-through original
     * price are shown.
     */
    private int from = 3;

    /**
     * Order being built. It is set from the Intent in setViews and then changed by the discount
     * result, so addOrder sends whatever discount is current at submit time. It stays null if the
     * extra is missing.
     */
    private RequestOrder order;

    /**
     * Customer id read once, when the activity object is constructed, not at submit time.
     */
    private String USERMP = AccountManager.getInstance().getCustomerId();
    /**
     * Trimmed phone number stored by checkData and read by addOrder, so checkData must succeed
     * before addOrder runs.
     */
    private String phoneNUm;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceorder_create_order_friend);

        initTitle();
        findViews();

        // Posting to the main-thread Handler defers setViews until after onCreate has returned, so
        // the views found above already exist when it fills them.
        new Handler().post(new Runnable() {
            @Override public void run() {
                setViews();
            }
        });
    }

    private void findViews() {
        tv_amount = (TextView) findViewById(R.id.tv_amount);//价格
        tv_original = (TextView) findViewById(R.id.tv_original);//原价
        tv_privilege = (TextView) findViewById(R.id.tv_privilege);//优惠券
        tv_privilege_describe = (TextView) findViewById(R.id.tv_privilege_describe);//优惠券 -- 券号
        ll_privilege = (LinearLayout) findViewById(R.id.ll_privilege);//点击 选择 优惠
        btn_pay = (Button) findViewById(R.id.btn_pay);//支付
        // Keeps the layout's own button text so it can be restored after the label has been
        // switched to the free-order text.
        payLabel = btn_pay.getText();
        iv_contacts = (ImageView) findViewById(R.id.iv_contacts);//联系人
        et_friend_phoneno = (EditText) findViewById(R.id.et_friend_phoneno);//好友手机号

        ll_arrow = (LinearLayout) findViewById(R.id.ll_arrow);
        ll_amount = (LinearLayout) findViewById(R.id.ll_amount);
        tv_invite_frient = (TextView) findViewById(R.id.tv_invite_frient);
        rl_phonenum = (RelativeLayout) findViewById(R.id.rl_phonenum);
        ll_phonenum = (LinearLayout) findViewById(R.id.ll_phonenum);
    }

    private ImageView iv_contacts;
    private EditText et_friend_phoneno;
    private LinearLayout ll_amount;
    private CharSequence payLabel;

    private void setViews() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", 3);
            order = (RequestOrder) intent.getSerializableExtra("order");
            if (null != order) {
                // The large payable price is the discounted amount DISAMOUNT, formatted into the
                // deviceorder_price string resource.
                String s_price = String.format(getResources().getString(R.string.deviceorder_price), DoubleUtil.doubleToStr(order.getDISAMOUNT()));
                SpannableString spannableString = new SpannableString(s_price);
                tv_amount.setText(spannableString);


                String originalPriceText = String.format(getResources().getString(R.string.deviceorder_tip_original_price), DoubleUtil.doubleToStr(order.getAMOUNT()));
                SpannableString spanOriginal = new SpannableString(originalPriceText);
                StrikethroughSpan span = new StrikethroughSpan();
                // The strikethrough covers the whole formatted original-price text, not only the
                // number.
                spanOriginal.setSpan(span,0,spanOriginal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_original.setText(spanOriginal);


                // from 2 shows the coupon name plus its number; from 1 shows the name and hides
                // the original price when it equals the discounted price; from 3 never shows the
                // original price.
                if (2 == from) {
                    tv_privilege.setText(order.getGIFT_TYPE());
                    tv_privilege_describe.setText("（券号：" + order.getCUSGIFTID() + "）");
                    tv_privilege_describe.setVisibility(View.VISIBLE);
                } else if (1 == from) {
                    tv_privilege.setText(order.getGIFT_TYPE());
                    if(order.getAMOUNT() == order.getDISAMOUNT()){
                        tv_original.setVisibility(View.GONE);
                    }
                } else if (3 == from) {
                    tv_original.setVisibility(View.GONE);
                }
                // Listeners are attached only inside the non-null order branch, so without an
                // order extra the pay and contacts controls do nothing.
                btn_pay.setOnClickListener(this);
                // A discounted amount of zero or less, e.g. 0.0, switches the button to the
                // free-order label; the request sent on tap is built the same way.
                if(order.getDISAMOUNT() <= 0){
                    btn_pay.setText("免费下单");
                }
                iv_contacts.setOnClickListener(this);
                // OPGIFT 1 makes the discount row clickable, 2 locks it; any other value leaves
                // the row as the layout defines it.
                if (1 ==order.getOPGIFT()) {
                    showPrivilegeSelectable();
                }else if(2 == order.getOPGIFT()){
                    showPrivilegeUnselectable();
                }
            }
        }
    }

    // 可选优惠
    private void showPrivilegeSelectable() {
        ll_arrow.setVisibility(View.VISIBLE);
        ll_privilege.setOnClickListener(this);
    }

    // 不可选优惠
    private void showPrivilegeUnselectable() {
        ll_arrow.setVisibility(View.GONE);
        ll_privilege.setBackgroundResource(R.color.white);
        // With the listener cleared, the ll_privilege branch in onClick can no longer be reached.
        ll_privilege.setOnClickListener(null);
    }

    private LinearLayout ll_arrow;
    private RelativeLayout rl_phonenum;
    private LinearLayout ll_phonenum;
    private TextView tv_invite_frient;

    private void initTitle() {
        TextView text = (TextView) findViewById(com.moxie.client.R.id.title);
        text.setText("创建订单");
        ImageView back = (ImageView) findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pay) {//支付
            if (checkData()) {
                addOrder();
            }

        } else if (id == R.id.iv_contacts) {//联系人
            gotoPicContacts();
        } else if (id == R.id.ll_privilege) {//选择优惠
            showPrivileges();
        }
    }

    private void showPrivileges() {
        // The current coupon id is passed through a static field on PrivilegeActivity rather than
        // an Intent extra; onActivityResult reads the same static back to see what was chosen.
        PrivilegeActivity.CUSGIFTID = order.getCUSGIFTID();
        startActivityForResult(new Intent(this, PrivilegeActivity.class), REQUESTCODE_PIC_PRIVILEGE);
    }

    private boolean checkData() {
        // Validation stores the trimmed number into phoneNUm as a side effect; emptiness is
        // checked before format, so a blank field gets the dedicated empty-number message.
        phoneNUm = et_friend_phoneno.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNUm)) {
            toastShort(getResources().getString(R.string.deviceorder_toast_no_friend_no));
            return false;
        } else if (!Util.isPhone(phoneNUm)) {
            this.toastShort("手机号格式不对");
            return false;
        }
        return true;
    }

    private void gotoPicContacts() {
        // The exclusion added here is removed in onActivityResult for REQUESTCODE_PIC_CONTACK
        // whatever the result code, so each pick pairs one add with one remove.
        AppForegroundStateManager.getInstance().addExcludeActivity(CreateOrderFriendActivity.class);

        Intent intent = new Intent(Intent.ACTION_PICK);
        // The phone_v2 directory type makes the picker return a URI for a single phone-number row,
        // which onActivityResult queries for its NUMBER column.
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, REQUESTCODE_PIC_CONTACK);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_PIC_CONTACK:
                AppForegroundStateManager.getInstance().removeExcludeActivity(CreateOrderFriendActivity.class);
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled pick or missing data leaves the phone field unchanged.
                    if (data == null) {
                        return;
                    }

                    // 获取选中联系人的信息
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    String resultPhoneNum = null;
                    try {
                        // Only the first row is read; getColumnIndexOrThrow throws if the NUMBER
                        // column is absent, and the finally block closes the cursor on every path.
                        if (cursor != null && cursor.moveToFirst()) {
                            // 获取联系人电话号码
                            resultPhoneNum = cursor.getString(cursor.getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (resultPhoneNum == null) {
                        return;
                    }
                    // The +86 prefix is stripped only when it is at the very start, before spaces
                    // are removed. Example: "+86 138 1234-5678" becomes " 138 1234-5678", and
                    // removing whitespace and hyphens then gives "13812345678".
                    if (resultPhoneNum.startsWith("+86")) {
                        resultPhoneNum = resultPhoneNum.substring(3);
                    }
                    resultPhoneNum = resultPhoneNum.replaceAll("\\s*", "").replaceAll("-", "");
                    et_friend_phoneno.setText(resultPhoneNum);
                    // Places the cursor after the last digit.
                    et_friend_phoneno.setSelection(resultPhoneNum.length());
                }
                break;
            case REQUESTCODE_PIC_PRIVILEGE:

                if (resultCode == Activity.RESULT_OK) {
                    // "-1" in the static field means no coupon. The order keeps "-1" as its coupon
                    // id, the full AMOUNT becomes the displayed price and the original-price line
                    // is hidden. Example: an AMOUNT of 0 gives the free-order label, while any
                    // positive AMOUNT restores payLabel.
                    if ("-1".equals(PrivilegeActivity.CUSGIFTID)) {//没选
                        LogUtil.d(TAG, "没选择");
                        order.setCUSGIFTID(PrivilegeActivity.CUSGIFTID);
                        tv_privilege.setText("正常购机");
                        tv_privilege_describe.setVisibility(View.INVISIBLE);
                        String s_price = String.format(getResources().getString(R.string.deviceorder_price), DoubleUtil.doubleToStr(order.getAMOUNT()));
                        SpannableString spannableString = new SpannableString(s_price);
                        tv_amount.setText(spannableString);
                        tv_original.setVisibility(View.GONE);
                        btn_pay.setText(order.getAMOUNT() <= 0 ? "免费下单" : payLabel);
                        return;
                    }
                    // The same id as before means the coupon did not change, so the screen and the
                    // order are left as they are.
                    if (PrivilegeActivity.CUSGIFTID.equals(order.getCUSGIFTID())) {//没变化
                        return;
                    }
                    // Any other choice arrives as a RequestOrder extra whose prices and coupon
                    // replace those in the current order.
                    RequestOrder s_order = (RequestOrder) data.getSerializableExtra("order");
                    showAfterChoosePrivilege(s_order);
                }
                break;
        }
    }

    // 选择优惠后
    private void showAfterChoosePrivilege(RequestOrder order) {
        // Only the two amounts, the coupon id and the gift type are copied; every other field,
        // such as BUYSTATUS and ACTID, stays as received from the launching Intent.
        this.order.setDISAMOUNT(order.getDISAMOUNT());
        this.order.setAMOUNT(order.getAMOUNT());
        this.order.setCUSGIFTID(order.getCUSGIFTID());
        this.order.setGIFT_TYPE(order.getGIFT_TYPE());

        String s_price = String.format(getResources().getString(R.string.deviceorder_price), DoubleUtil.doubleToStr(this.order.getDISAMOUNT()));
        SpannableString spannableString = new SpannableString(s_price);
        tv_amount.setText(spannableString);

        String originalPriceText = String.format(getResources().getString(R.string.deviceorder_tip_original_price), DoubleUtil.doubleToStr(this.order.getAMOUNT()));
        SpannableString spanOriginal = new SpannableString(originalPriceText);
        StrikethroughSpan span = new StrikethroughSpan();
        spanOriginal.setSpan(span,0,spanOriginal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_original.setText(spanOriginal);
        // Visibility is forced on because setViews or the no-coupon branch may have hidden this
        // line.
        tv_original.setVisibility(View.VISIBLE);

        tv_privilege.setText(this.order.getGIFT_TYPE());
        tv_privilege_describe.setText("（券号：" + this.order.getCUSGIFTID() + "）");
        tv_privilege_describe.setVisibility(View.VISIBLE);
        // The label is recomputed both ways, so switching from a free coupon to a paid one
        // restores payLabel.
        if(this.order.getDISAMOUNT() <= 0){
            btn_pay.setText("免费下单");
        } else {
            btn_pay.setText(payLabel);
        }
    }

    private void addOrder() {

        JSONObject params = new JSONObject();
        try {
            // Values come from the current order and from phoneNUm, so this must run after
            // checkData; if a put throws, the remaining keys are left out and the request is still
            // sent.
            params.put("USERMP", USERMP);
            params.put("CUSGIFTID", order.getCUSGIFTID());
            params.put("BUYSTATUS", order.getBUYSTATUS());
            params.put("GIVETEL", phoneNUm);
            params.put("ACTID", order.getACTID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject param = WebJsonHelper.webJson(CommandBean.PAYORDER, params);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, params);
        // The progress dialog shown here is dismissed first in both callbacks.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(param, new VolleyCallBack() {
            @Override public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);

                // The server's error message is shown in a dialog, and show is skipped if the
                // activity is already finishing.
                CustomDialog customDialog = new CustomDialog.Builder(CreateOrderFriendActivity.this).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                if(!isFinishing())
                customDialog.show();

            }

            @Override public void onResponse_Body(int retCode, String retMsg, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    CreateOrderRes createOrderRes = GsonUtils.toBean(body.toString(), CreateOrderRes.class);
                    // OPEN 1 hands off to card payment and 2 opens the order detail; with any
                    // other value this screen stays open.
                    if (1 == createOrderRes.getOPEN()) {
                        gotoPayOrder(createOrderRes);
                    } else if (2 == createOrderRes.getOPEN()) {
                        showOrderDetail(createOrderRes);
                    }
                    // Sent whenever parsing succeeds, whatever the OPEN value. A parse exception
                    // is reported to the user and the broadcast is still sent.
                    sendRefreshBroadCast();
                } catch (Exception e) {
                    LogUtil.d(TAG, "解析返回参数出错：" + e);
                    toastShort("下单结果获取失败，请在订单列表中查看");
                    sendRefreshBroadCast();
                }
            }
        });


    }

    /**
     * 去付款
     */
    private void gotoPayOrder(CreateOrderRes res) {
        // The response is handed over through a static setter on YeeBaoPayActivity rather than the
        // Intent, and this screen finishes so Back does not return to the filled form.
        YeeBaoPayActivity.setRes(res);
        Intent intent = new Intent(this, ChooseCardListActivity1.class);
        startActivity(intent);
        finish();
    }

    /**
     * 订单详情
     */
    private void showOrderDetail(CreateOrderRes res) {

        Intent intent = new Intent(CreateOrderFriendActivity.this, ShowOrderInfoActivity.class);//订单详情
        // Only the response's ORDERID is passed, as the ORDER_ID extra.
        intent.putExtra("ORDER_ID", res.getORDERID());
        startActivity(intent);
        finish();
    }

    private void sendRefreshBroadCast() {
        // DeviceOrderListActivity's receiver only sets a flag, so the list reloads the next time
        // it is resumed.
        Intent intent = new Intent();//创建订单后通知订单列表刷新
        intent.setAction(DeviceOrderListActivity.ACTION_REFRESH_DEVICEORDER);
        sendBroadcast(intent);
    }


}
