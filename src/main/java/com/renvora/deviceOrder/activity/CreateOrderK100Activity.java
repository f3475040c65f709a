/*
 * Android screen that turns a RequestOrder passed in the launching Intent into a device purchase.
 * The user picks quantity, colour, shipping address, discount and payment method, and the total
 * price updates as they go. onCreate binds the views, then setViews reads the extras and works out
 * the starting price, then queryAddress fetches saved addresses in the background. The fields num,
 * price, order and address are shared by the click handlers, the quantity watcher and
 * onActivityResult, and price is mostly adjusted step by step rather than recomputed. Submitting
 * runs checkData and then addOrder, whose server reply sends the user to a payment screen or to
 * the order details.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisator.feishua.wxpay.WXPayActivity;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.activity.AddressListActivity;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.SelectPayWayActivity;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.pay.adapter.PayWayAdapter;
import com.renvora.pay.alipay.AlipayActivity;
import com.renvora.pay.bean.PayWay;
import com.renvora.view.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one order being filled in; the running total in price is only correct if every quantity or
 * discount change goes through the handlers below, which each adjust it by a difference.
 */
public class CreateOrderK100Activity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CreateOrderK100Activity";

    /**
     * Colour codes are sent unchanged as the COLOR field of the order request.
     */
    private static final int COLOR_BLUE = 1;
    private static final int COLOR_RED = 2;
    private int currentColor = COLOR_BLUE;// 选择的颜色,默认蓝色

    private TextView tv_no_addr;// 无收货地址文本
    private TextView tv_name_phoneno, tv_address;// 地址信息
    private TextView tv_pos_name;// 产品名称
    private TextView tv_one_price;// 单价
    private TextView tv_privilege_describe;// 优惠描述
    private TextView tv_payway;// 支付方式
    private TextView tv_total_price;// 总价
    private TextView tv_tip;// 提示文本
    private TextView tv_color_blue;// 选择蓝色
    private TextView tv_color_red;// 选择红色

    private EditText et_num;// 购买数量
    private LinearLayout ll_showaddr;// 包含地址信息的布局
    private LinearLayout ll_minus_num, ll_add_num;// 减去数量按钮、增加数量按钮
    private RelativeLayout rl_address;// 整个选择地址项
    private RelativeLayout rl_privilege;// 选择优惠项
    private RelativeLayout rl_payway;// 选择支付方式
    private ImageView iv_right_arrow_pri;// 优惠右箭头
    private ImageView iv_right_arrow_payway;// 支付方式右箭头
    private ImageView iv_goods_img;// 产品图片
    private View rl_color;// 颜色视图
    private Button btn_commit;// 下单购买按钮

    private LinearLayout ll_num;// 购买数量布局

    /**
     * Read once when the activity object is built, and used as the user key in both the address
     * query and the order request.
     */
    private String USERMP = AccountManager.getInstance().getCustomerId();
    private Address address;// 收货地址
    private RequestOrder order;// 已创建好的订单，用于访问数据
    /**
     * Entry path from the Intent extra "from": 1 shows the discount text without lowering the
     * price, 2 shows it and subtracts it, and 3 (also used when the extra is missing) means no
     * discount.
     */
    private int from = 3;// 来自哪里
    private int num = 1;// 当前数量,默认买1台
    /**
     * Running total shown in tv_total_price; it starts as one unit price and moves by AMOUNT for
     * each unit added or removed.
     */
    private double price;// 总金额
    /**
     * Payment method code: 1, 2 and 3 map to a display name in getPaywayNameByType, a PAY_MODE in
     * addOrder and a payment activity in gotoPayOrder.
     */
    private int payWay = PayWay.getDefaultType();// 支付方式

    public static final int REQUESTCODE_CHOOSE_ADDR = 2;// 选择收货地址的请求码
    /**
     * When the address list returns this code, the screen queries the server for addresses again
     * instead of reading one from the result.
     */
    public static final int RESULT_REFRESH_ADDR = 101;// 刷新收货地址列表的结果码

    private static final int REQUESTCODE_PIC_PRIVILEGE = 3;// 选择优惠类型的请求码
    private static final int REQUESTCODE_PIC_PAYWAY = 4;// 选择支付方式的请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, or every findViewById below returns null.
        setContentView(R.layout.deviceorder_create_order_k100);
        initTitle();
        findViews();
        setViews();
        // The query runs in the background, so address stays null until the reply arrives, and
        // checkData rejects a commit made before then.
        queryAddress();// 进入该页面时查询已存的收货地址
    }

    private void findViews() {
        tv_no_addr = findViewById(R.id.tv_no_addr);
        tv_name_phoneno = (TextView) findViewById(R.id.tv_name_phoneno);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_pos_name = (TextView) findViewById(R.id.tv_pos_name);
        tv_one_price = findViewById(R.id.tv_one_price);
        tv_privilege_describe = (TextView) findViewById(R.id.tv_privilege_describe);
        tv_payway = (TextView) findViewById(R.id.tv_payway);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        et_num = (EditText) findViewById(R.id.et_num);
        ll_showaddr = (LinearLayout) findViewById(R.id.ll_showaddr);
        ll_minus_num = (LinearLayout) findViewById(R.id.ll_minus_num);
        ll_add_num = (LinearLayout) findViewById(R.id.ll_add_num);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_privilege = (RelativeLayout) findViewById(R.id.rl_privilege);
        rl_payway = (RelativeLayout) findViewById(R.id.rl_payway);
        iv_right_arrow_pri = (ImageView) findViewById(R.id.iv_right_arrow_pri);
        iv_right_arrow_payway = (ImageView) findViewById(R.id.iv_right_arrow_payway);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        ll_num = (LinearLayout) findViewById(R.id.ll_num);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_color_blue = (TextView) findViewById(R.id.tv_color_blue);
        tv_color_red = (TextView) findViewById(R.id.tv_color_red);
        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
        rl_color = findViewById(R.id.rl_color);
        // The colour row starts hidden here and nothing in this class shows it again.
        rl_color.setVisibility(View.GONE);
    }

    private void setViews() {
        // 接收传来的参数
        Intent intent = getIntent();
        if (intent != null) {
            // 当从哪里来
            from = intent.getIntExtra("from", 3);
            // 订单
            order = (RequestOrder) intent.getSerializableExtra("order");
            // 总价
            if (order != null) {
                // num is still 1 here, so the starting price equals the unit price AMOUNT.
                price = num * order.getAMOUNT();
            }
        }
        // Returning here skips every listener below, so without an order the buttons and quantity
        // field do nothing.
        if (order == null) {
            toastShort("初始化订单数据为空");
            return;
        }

        // 减数量按钮、加数量按钮、提交按钮都需要添加点击事件
        ll_add_num.setOnClickListener(this);
        ll_minus_num.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        rl_address.setOnClickListener(this);

        rl_payway.setOnClickListener(this);

        et_num.setText(String.valueOf(num));

        // 需要区分是从产品点进来的还是从可享受页进来的
        if (from == 2) {
            // 从可享受页进来的，需要直接显示优惠信息、总价等
            tv_privilege_describe.setText(getPrivilegeDescribe(order.getG_TYPE(), order.getG_VALUE(), order.getGIFT_TYPE()));
            // Example: AMOUNT 100 with G_TYPE 2 and G_VALUE 80 gives a gift value of 100 - 80 =
            // 20, so price becomes 80.
            price = price - getGiftValue(order.getG_TYPE(), order.getG_VALUE(), order.getAMOUNT());
            tv_total_price.setText(getPriceStr(price));
        } else if (from == 1) {
            // 从活动页点进来的--活动兑换活动
            tv_privilege_describe.setText(getPrivilegeDescribe(order.getG_TYPE(), order.getG_VALUE(), order.getGIFT_TYPE()));
            // Only the description changes on this path; price stays at the full unit price.
            tv_total_price.setText(getPriceStr(price));

        } else if (from == 3) {
            // 从产品列表进来的，没有优惠
            tv_privilege_describe.setText("未使用");
            tv_total_price.setText(getPriceStr(price));
        }

        // 其它显示
        tv_pos_name.setText(order.getGOODSNAME());

        // 是否可选优惠
        if (order.getOPGIFT() == 1) {// 1-可选优惠
            // 已选优惠信息初始化
            if (order.getGIFT() != null) {
                tv_privilege_describe.setText(getPrivilegeDescribe(order.getGIFT().getG_TYPE(), order.getGIFT().getGIFTVALUE(), order.getGIFT().getGIFT_TYPE()));
                // The pre-selected gift is subtracted from whatever price the from branch above
                // left.
                price = price - getGiftValue(order.getGIFT().getG_TYPE(), order.getGIFT().getGIFTVALUE(), order.getAMOUNT());

                tv_total_price.setText(getPriceStr(price));
                // 赋值
                order.setCUSGIFTID(order.getGIFT().getCUSGIFTID());
            }
            showPrivilegeSelectable();
        } else if (order.getOPGIFT() == 3) {
            tv_privilege_describe.setText("活动抢购");
            // OPGIFT 3 replaces the price outright with the discounted amount, dropping any
            // earlier reduction; later quantity changes still add or remove the full AMOUNT per
            // unit.
            price = order.getDISAMOUNT();// 设置为折后价
            tv_total_price.setText(getPriceStr(price));
            showPrivilegeUnselectable();
        } else {
            showPrivilegeUnselectable();
        }

        // 是否可选 数量
        if (1 == order.getOPNUM()) {// 1.可选；2.不可选
            ll_num.setVisibility(View.VISIBLE);
        } else {
            ll_num.setVisibility(View.GONE);
        }
        // The watcher is attached after the first setText at the quantity field, so filling in "1"
        // does not run the price logic.
        et_num.addTextChangedListener(tw_num);
        // 显示当前支付方式
        tv_payway.setText(getPaywayNameByType(payWay));
        // 提示
        if (!TextUtils.isEmpty(order.getORDER_EXPLAIN())) {
            // The split splits on the literal "||", so "A||B" adds "1. A" and "2. B" as separate
            // numbered lines.
            String[] array = order.getORDER_EXPLAIN().split("\\|\\|");
            for (int i = 0; i < array.length; i++) {
                tv_tip.append((i + 1) + ". " + array[i] + "\n");
            }
        }
        // 颜色选择
        tv_color_blue.setOnClickListener(this);
        tv_color_red.setOnClickListener(this);

        // iv_goods_img
        if (2 == order.getGOODSTYPE()) {
            iv_goods_img.setImageResource(R.drawable.deviceorder_pos_blue);
        } else if (4 == order.getGOODSTYPE()) {
            iv_goods_img.setImageResource(R.drawable.ls_rzzt_icon_equipment_authentication);
        } else {
            iv_goods_img.setImageResource(R.drawable.deviceorder_gw_pos);
        }
    }

    /**
     * Both helpers leave the discount row hidden; they differ only in the arrow's visibility and
     * whether tapping the row opens the discount picker.
     */
    private void showPrivilegeSelectable() {
        iv_right_arrow_pri.setVisibility(View.VISIBLE);
        rl_privilege.setOnClickListener(this);
        rl_privilege.setVisibility(View.GONE);
    }

    private void showPrivilegeUnselectable() {
        iv_right_arrow_pri.setVisibility(View.INVISIBLE);
        rl_privilege.setBackgroundResource(R.color.white);
        rl_privilege.setOnClickListener(null);
        rl_privilege.setVisibility(View.GONE);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // The title TextView id comes from another library's R class, so the included title layout
        // must use that id.
        TextView tv = (TextView) findViewById(com.moxie.client.R.id.title);
        tv.setText("填写订单");

        ImageView iv_cancle_btn = (ImageView) findViewById(R.id.back_btn);
        iv_cancle_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // 数量输入监听
    private TextWatcher tw_num = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            LogUtil.d(TAG, "onTextChanged...s=" + s);

            // 判断是否输入的是无效值
            if (TextUtils.isEmpty(s)) {
                // Drops the total back to one unit; for example num 3, AMOUNT 100 and price 300
                // gives 300 - 100 * 2 = 100 before num is reset to 1.
                price = price - order.getAMOUNT() * (num - 1);
                tv_total_price.setText(getPriceStr(price));
                num = 1;
                et_num.setText("1");
                et_num.setSelection(et_num.getText().length());
                return;
            }

            int n = Integer.valueOf(s.toString());
            if (n <= 0) {// 输入的是0
                price = price - order.getAMOUNT() * (num - 1);
                tv_total_price.setText(getPriceStr(price));
                num = 1;
                et_num.setText("1");
                et_num.setSelection(et_num.getText().length());
                return;
            }

            // Besides ignoring unchanged input, this check ends the nested call started by the
            // setText at the end of this method.
            if (n == num) {
                return;
            } else if (n > order.getMAXNUM()) {
                // Input above the limit is cut to MAXNUM; for example MAXNUM 5, num 2 and typed 8
                // adds AMOUNT * 3 and shows 5.
                n = order.getMAXNUM();
                toastLong("数量超过限制，最多可以购买" + n + "台");

            }
            // Adds or removes the difference in units times the unit price, so any discount
            // already subtracted stays in the total.
            price = price + order.getAMOUNT() * (n - num);
            tv_total_price.setText(getPriceStr(price));
            num = n;
            et_num.setText(String.valueOf(num));
            // Moves the cursor to the end so the user keeps typing after the rewritten number.
            et_num.setSelection(String.valueOf(num).length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        // Sends each tap to its handler by view id; the two colour cases also swap the check marks
        // and the product picture.
        switch (v.getId()) {
            case R.id.btn_commit:// 点击后创建订单，并根据后台返回的数据进行下一步操作
                onClickCommit();
                break;
            case R.id.ll_add_num:// 数量+1
                onClickAdd();
                break;
            case R.id.ll_minus_num:// 数量-1
                onClickMinus();
                break;
            case R.id.rl_address:// 选择地址
                onClickSelectAddr();
                break;
            case R.id.rl_privilege:
                onClickSelectPrivilege();
                break;
            case R.id.rl_payway:
                onClickSelectPayway();
                break;
            case R.id.tv_color_blue:
                currentColor = COLOR_BLUE;
                tv_color_blue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deviceorder_color_sel, 0, 0, 0);
                tv_color_red.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deviceorder_color_unsel, 0, 0, 0);

                // Only GOODSTYPE 2 has a per-colour picture; other goods fall back to the generic
                // picture, including type 4, which had its own picture in setViews.
                if (2 == order.getGOODSTYPE()) {
                    iv_goods_img.setImageResource(R.drawable.deviceorder_pos_blue);
                } else {
                    iv_goods_img.setImageResource(R.drawable.deviceorder_gw_pos);
                }
                break;
            case R.id.tv_color_red:
                currentColor = COLOR_RED;
                tv_color_red.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deviceorder_color_sel, 0, 0, 0);
                tv_color_blue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deviceorder_color_unsel, 0, 0, 0);

                if (2 == order.getGOODSTYPE()) {
                    iv_goods_img.setImageResource(R.drawable.deviceorder_pos_red);
                } else {
                    iv_goods_img.setImageResource(R.drawable.deviceorder_gw_pos);
                }
                break;
        }
    }

    /**
     * 选择支付方式
     */
    private void onClickSelectPayway() {
        Intent intent = new Intent(this, SelectPayWayActivity.class);
        // The choice made there is read back in onActivityResult from PayWayAdapter.choosed, not
        // from the result Intent.
        intent.putExtra("from", 1);
        intent.putExtra("choosed", payWay);
        startActivityForResult(intent, REQUESTCODE_PIC_PAYWAY);
    }

    /**
     * 选择优惠
     */
    private void onClickSelectPrivilege() {
        // The current gift id is passed through a static field of PrivilegeActivity, and the
        // result is read back from the same field in onActivityResult.
        PrivilegeActivity.CUSGIFTID = order.getCUSGIFTID();// 传入当前选中的优惠id
        startActivityForResult(new Intent(this, PrivilegeActivity.class), REQUESTCODE_PIC_PRIVILEGE);
    }

    /**
     * 减数量
     */
    private void onClickMinus() {
        // Quantity never goes below 1 through this button.
        if (num <= 1) {
            return;
        }
        num = num - 1;
        price = price - order.getAMOUNT();
        tv_total_price.setText(getPriceStr(price));
        // The setText triggers tw_num, which sees the value equals num and returns, so the price
        // is not changed twice.
        et_num.setText(String.valueOf(num));
        et_num.setCursorVisible(false);
    }

    /**
     * 加数量
     */
    private void onClickAdd() {
        // Quantity never goes above MAXNUM through this button.
        if (num >= order.getMAXNUM()) {
            toastShort("最多能购买" + order.getMAXNUM() + "台");
            return;
        }
        num = num + 1;
        price = price + order.getAMOUNT();
        tv_total_price.setText(getPriceStr(price));
        et_num.setText(String.valueOf(num));
        et_num.setCursorVisible(false);
    }

    /**
     * 选择收货地址
     */
    private void onClickSelectAddr() {
        Intent intent = new Intent(this, AddressListActivity.class);
        if (address != null) {
            // Lets the address list mark the current address as checked.
            intent.putExtra("checked_addr_id", address.getADDRESS_ID());
        } else {
            // 如果默认地址为空，就默认选中第一行，并高亮显示，这个时候是没有地址
            intent.putExtra("checked_addr_id", 1);
        }
        startActivityForResult(intent, REQUESTCODE_CHOOSE_ADDR);
    }

    /**
     * 点击提交按钮
     */
    private void onClickCommit() {
        if (checkData()) {
            addOrder();
        }
    }

    // 下单前检数据
    private boolean checkData() {
        // With no address, the address row shakes for a second and a toast explains why the order
        // was not sent.
        if (address == null) {
            YoYo.with(Techniques.Shake).duration(1000).playOn(rl_address);
            toastShort(getResources().getString(R.string.deviceorder_toast_no_addr));
            return false;
        }
        // A last range check against the order's limit before sending.
        if (num < 0 || num > order.getMAXNUM()) {
            toastLong("数量超过限制，最多可以购买" + order.getMAXNUM() + "台");
            return false;
        }
        return true;
    }

    /**
     * 查询收货地址
     */
    private void queryAddress() {
        JSONObject jobody = new JSONObject();
        try {
            jobody.put("USERMP", USERMP);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // WebJsonHelper wraps the body in a request for the ADDR command, and that request is what
        // is sent.
        JSONObject jo = WebJsonHelper.webJson(CommandBean.ADDR, jobody);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, jobody);

        showProgress(this);
        // Both callbacks dismiss the progress shown just before; the error dialog is only shown
        // while the activity is not finishing.
        VolleyHelper.getInstance().addSSLTask(jo, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog cd = new CustomDialog.Builder(CreateOrderK100Activity.this).setTitle("").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                if (!isFinishing()) {
                    cd.show();
                }
            }

            @Override
            public void onResponse_Body(int retCode, String msg, JSONObject jObject) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, jObject);
                    String returnBody = jObject.getString("ADDR");
                    // The ADDR field is parsed as a JSON list of Address and only the first entry
                    // is used; an empty list shows the "no address" view, while a parse exception
                    // is only logged and leaves address unchanged.
                    List<Address> list = new Gson().fromJson(returnBody, new TypeToken<List<Address>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        address = list.get(0);
                    } else {
                        address = null;
                    }
                    showAddr();

                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 确认下单
     */
    private void addOrder() {
        JSONObject jobody = new JSONObject();
        try {
            jobody.put("USERMP", USERMP);
            // CUSGIFTID is "-1" when the user has cleared the discount in the picker.
            jobody.put("CUSGIFTID", order.getCUSGIFTID());
            jobody.put("ADDRESS_ID", address.getADDRESS_ID());
            jobody.put("ACTID", order.getACTID());
            jobody.put("NUM", num);

            // PAY_MODE equals payWay for codes 1 to 3; any other code leaves the key out of the
            // request.
            switch (payWay) {

                case 1:
                    jobody.put("PAY_MODE", 1);
                    break;
                case 2:
                    jobody.put("PAY_MODE", 2);
                    break;
                case 3:
                    jobody.put("PAY_MODE", 3);
                    break;
            }

            jobody.put("COLOR", currentColor);
            jobody.put("GOODSID",order.getGOODSID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jo = WebJsonHelper.webJson(CommandBean.PAYORDER, jobody);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, jobody);

        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jo, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog cd = new CustomDialog.Builder(CreateOrderK100Activity.this).setTitle("提示").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                if (!isFinishing()) {
                    cd.show();
                }
            }

            @Override
            public void onResponse_Body(int retCode, String msg, JSONObject jObject) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, jObject);
                    // The OPEN field decides the next step: 1 opens payment, 2 opens the order
                    // details, and any other value keeps this screen open.
                    CreateOrderRes res = GsonUtils.toBean(jObject.toString(), CreateOrderRes.class);
                    if (1 == res.getOPEN()) {// 去支付
                        gotoPayOrder(res);
                    } else if (2 == res.getOPEN()) {// 显示详情

                        showOrderDetail(res);
                    }
                    // 发送消息，刷新
                    sendRefreshBroadCast();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 支付订单
     */
    private void gotoPayOrder(CreateOrderRes res) {
        // The reply is handed to the payment screens through a static setter rather than through
        // the Intent.
        YeeBaoPayActivity.setRes(res);
        AccountManager.getInstance().setFunctionUsePay(1);

        Intent intent = null;
        switch (payWay) {
            case 1:
                intent = new Intent(this, ChooseCardListActivity1.class);
                break;
            case 2:
                intent = new Intent(this, AlipayActivity.class);
                break;
            case 3:
                intent = new Intent(this, WXPayActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        } else {
            toastShort("非法的支付方式");
        }
        // The screen closes even when the payment code is unknown and only a toast is shown.
        finish();
    }

    /**
     * 显示订单信息
     */
    private void showOrderDetail(CreateOrderRes res) {
        Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
        // Only the server's order id is passed on; the detail screen loads the rest itself.
        intent.putExtra("ORDER_ID", res.getORDERID());
        startActivity(intent);
        finish();
    }

    /**
     * 发送广播
     */
    private void sendRefreshBroadCast() {
        Intent intent = new Intent();
        // Receivers must register for this exact action string to get the refresh.
        intent.setAction("com.action.deviceorder.refresh");
        sendBroadcast(intent);
    }

    private void showAddr() {
        if (address != null) {
            tv_no_addr.setVisibility(View.GONE);
            ll_showaddr.setVisibility(View.VISIBLE);
            String nameAndPhone = address.getACCEPT_PERSON() + " " + address.getPHONE();
            tv_name_phoneno.setText(nameAndPhone);
            // Province, city and district ids are turned into names from the bundled jlacc.db; a
            // missing province or city adds nothing, and the district is only looked up when its
            // id is not empty.
            RegionBean province = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getPROVINCE());
            RegionBean city = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getCITY());
            String region = province != null ? province.getREGION_NAME() : "";
            if (city != null) {
                region += city.getREGION_NAME();
            }
            if (!TextUtils.isEmpty(address.getDISTRICT())) {
                RegionBean district = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getDISTRICT());
                if (district != null) {
                    region += district.getREGION_NAME();
                }
            }
            // Example: names "A", "B" and "C" with detail "D" give "ABC D".
            String addrDetail = region + " " + address.getADDRESS_DETAIL();
            tv_address.setText(addrDetail);
        } else {
            tv_no_addr.setVisibility(View.VISIBLE);
            ll_showaddr.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择收货地址
        if (REQUESTCODE_CHOOSE_ADDR == requestCode) {
            if (resultCode == RESULT_OK) {// 点击item，有返回值
                // 完善收货地址信息
                address = (Address) data.getSerializableExtra("addr");
                showAddr();
            } else if (resultCode == RESULT_REFRESH_ADDR) {// 需要刷新收货地址
                LogUtil.d(TAG, "RESULT_REFRESH_ADDR");
                queryAddress();
            }
        } else if (REQUESTCODE_PIC_PRIVILEGE == requestCode) {// 选择优惠
            if (RESULT_OK == resultCode) {// 有选择
                // "-1" means the user cleared the discount, so price goes back to num * AMOUNT
                // with nothing subtracted.
                if ("-1".equals(PrivilegeActivity.CUSGIFTID)) {
                    LogUtil.d(TAG, "没选择");
                    price = num * order.getAMOUNT();
                    order.setCUSGIFTID(PrivilegeActivity.CUSGIFTID);
                    tv_privilege_describe.setText("未使用");
                    tv_total_price.setText(getPriceStr(price));
                } else if (!PrivilegeActivity.CUSGIFTID.equals(order.getCUSGIFTID())) {// 选择了和原来不同的优惠
                    RequestOrder requestOrder = (RequestOrder) data.getSerializableExtra("order");
                    showAfterChoosePrivilege(requestOrder);
                }
            }
        } else if (REQUESTCODE_PIC_PAYWAY == requestCode) {// 选择支付方式
            if (RESULT_OK == resultCode) {// 有选择
                // Picking the method already in use changes nothing.
                if (payWay == PayWayAdapter.choosed) {
                    return;
                }
                payWay = PayWayAdapter.choosed;
                tv_payway.setText(getPaywayNameByType(payWay));
            }
        }
    }

    /**
     * 点击优惠类型后显示
     */
    private void showAfterChoosePrivilege(RequestOrder order) {
        // Copies only the gift fields onto the current order, so quantity limits and prices from
        // the original order stay as they were.
        this.order.setCUSGIFTID(order.getCUSGIFTID());
        this.order.setGIFT_TYPE(order.getGIFT_TYPE());
        this.order.setG_TYPE(order.getG_TYPE());
        this.order.setG_VALUE(order.getG_VALUE());
        tv_privilege_describe.setText(getPrivilegeDescribe(this.order.getG_TYPE(), this.order.getG_VALUE(), this.order.getGIFT_TYPE()));
        // Recomputes from scratch and subtracts the gift once, whatever the quantity; for example
        // num 2, AMOUNT 100 and a type 1 gift of 30 give 170.
        price = num * this.order.getAMOUNT() - getGiftValue(this.order.getG_TYPE(), this.order.getG_VALUE(), this.order.getAMOUNT());
        tv_total_price.setText(getPriceStr(price));

    }

    /**
     * 获取金额字符串
     */
    private String getPriceStr(double price) {
        // The number is formatted by DoubleUtil and placed into the deviceorder_total_price string
        // resource.
        return String.format(getResources().getString(R.string.deviceorder_total_price), DoubleUtil.doubleToStr(price));
    }

    /**
     * 获取优惠描述文本
     *
     * @param type  优惠类型
     * @param value 优惠值
     * @param str   优惠详细描述
     */
    private String getPrivilegeDescribe(int type, double value, String str) {
        // Type 1 puts the whole-number value in front of the description; for example 30.5 becomes
        // "30元" followed by str.
        if (1 == type) {
            int v = (int) value;
            return v + "元" + str;
        } else {
            return str;
        }
    }

    /**
     * 获取优惠的钱数
     *
     * @param type   优惠类型
     * @param value  优惠值
     * @param amount 商品单价
     */
    private double getGiftValue(int type, double value, double amount) {
        // Type 1 subtracts value itself, type 2 treats value as the discounted unit price (AMOUNT
        // 100 and value 80 take off 20), type 3 takes off the full unit price, and any other type
        // takes off 0.
        double giftV = 0;
        switch (type) {
            case 1:// 1-直减
                giftV = value;
                break;
            case 2:// 2-折扣
                giftV = amount - value;
                break;
            case 3:// 3-免单
                giftV = amount;
                break;
        }
        return giftV;
    }

    /**
     * 根据类型获取支付方式名称
     */
    private String getPaywayNameByType(int type) {
        // Unknown codes give an empty name.
        String str = "";
        switch (type) {
            case 1:
                str = "易宝支付";
                break;
            case 2:
                str = "支付宝支付";
                break;
            case 3:
                str = "微信支付";
                break;
        }
        return str;
    }
}
