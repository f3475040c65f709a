/*
 * Runs the order screen for a device purchase described by a RequestOrder passed in the launch
 * intent, showing the discounted price, the struck-through original price and the chosen coupon.
 * After layout, setViews fills the prices and queryAddress fetches the user's saved addresses;
 * showAddr then either shows the first one or switches to an input form whose province, city and
 * district spinners read the local region database. The shared flag isAddressInput picks the pay
 * path: in input mode checkData validates the form, addAddress saves it on the server and the
 * returned id feeds addOrder; otherwise addOrder runs at once with the saved address. The order
 * reply's OPEN value leads to card choice for payment or to the order detail, and coupon changes
 * return through onActivityResult via the static PrivilegeActivity.CUSGIFTID.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.activity.AddressListActivity;
import com.renvora.address.adapter.RegionSpinnerAdapter;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.invitation.utils.ZipCodeUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [创建订单-自营刷卡机]
 */
public class CreateOrderSelfActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CreateOrderSelfActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult tells apart; each one selects a different way of reading
     * the returned intent.
     */
    public static final int REQUESTCODE_ADD_ADDR = 1;//添加地址
    public static final int REQUESTCODE_CHOOSE_ADDR = 2;//选择地址
    private static final int REQUESTCODE_PIC_PRIVILEGE = 3;
    /**
     * Result code an address screen may return for REQUESTCODE_CHOOSE_ADDR; instead of reading an
     * address from the intent, this screen then reloads the list from the server.
     */
    public static final int RESULT_REFRESH_ADDR = 101;

    /**
     * {@link Address}
     * 用户已有的地址
     */
    private Address address;
    private TextView tv_amount, tv_original, tv_privilege, tv_privilege_describe, tv_name_phoneno, tv_address, tv_tip_changeaddr;
    private EditText et_detail_addr, et_zip_code, et_receive_people, et_receive_phoneno;
    private Button btn_pay;
    /**
     * Holds the button's layout text, captured in findViews, so the button can be restored after a
     * coupon change had relabelled it as a free order.
     */
    private CharSequence payLabel;
    /**
     * 来源哪个界面
     **/
    private int from = 3;
    /**
     * Read only in setViews; showPrivileges, addOrder and the coupon result use it without a null
     * check, so they depend on the intent having carried it.
     */
    private RequestOrder order;

    /**
     * 是否显示地址输入框
     */
    private boolean isAddressInput = true;

    private LinearLayout ll_show_addr, ll_input_addr, ll_privilege, ll_arrow;
    private Spinner spinner_province, spinner_city, spinner_district;
    /**
     * Region rows loaded from the local database; each list backs one spinner and is replaced
     * whenever its parent selection changes.
     */
    private ArrayList<RegionBean> province_data, city_data, district_data;
    /**
     * Current spinner choices; selecting a new province clears city and district, and a new city
     * clears district, so checkData never sees a lower level left from an earlier parent.
     */
    private RegionBean province, city, district;

    /**
     * Filled by checkData and reused by addAddress, so checkData must run before addAddress.
     */
    private String detailAddr, zipcode, receive_name, receive_phone;

    /**
     * Customer id taken once when the activity is constructed and sent as USERMP in every request
     * below.
     */
    private String USERMP = AccountManager.getInstance().getCustomerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceorder_create_order_self);
        initTitle();
        findViews();

        // Posting to a new Handler defers filling the views and the address query until onCreate
        // has returned, still on the main thread.
        new Handler().post(() -> {
            setViews();
            queryAddress();
        });
    }

    private void findViews() {
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_original = (TextView) findViewById(R.id.tv_original);
        tv_privilege = (TextView) findViewById(R.id.tv_privilege);
        tv_privilege_describe = (TextView) findViewById(R.id.tv_privilege_describe);
        tv_name_phoneno = (TextView) findViewById(R.id.tv_name_phoneno);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_tip_changeaddr = (TextView) findViewById(R.id.tv_tip_changeaddr);

        et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
        et_zip_code = (EditText) findViewById(R.id.et_zip_code);
        et_receive_people = (EditText) findViewById(R.id.et_receive_people);
        et_receive_phoneno = (EditText) findViewById(R.id.et_receive_phoneno);

        btn_pay = (Button) findViewById(R.id.btn_pay);
        // Captured here because setViews and the coupon result may overwrite the button text.
        payLabel = btn_pay.getText();

        spinner_province = (Spinner) findViewById(R.id.spinner_province);
        spinner_city = (Spinner) findViewById(R.id.spinner_city);
        spinner_district = (Spinner) findViewById(R.id.spinner_district);

        ll_show_addr = (LinearLayout) findViewById(R.id.ll_show_addr);
        ll_input_addr = (LinearLayout) findViewById(R.id.ll_input_addr);
        ll_privilege = (LinearLayout) findViewById(R.id.ll_privilege);
        ll_arrow = (LinearLayout) findViewById(R.id.ll_arrow);

    }

    private void setViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps the default 3, which hides the original price below.
            from = intent.getIntExtra("from", 3);
            order = (RequestOrder) intent.getSerializableExtra("order");
            if (order != null) {

                // The large price shows DISAMOUNT, while the struck-through line below shows
                // AMOUNT.
                String priceText = String.format(getResources().getString(R.string.deviceorder_price),
                        DoubleUtil.doubleToStr(order.getDISAMOUNT()));
                SpannableString spanM = new SpannableString(priceText);
                tv_amount.setText(spanM);

                String originalPriceText = String.format(getResources().getString(R.string.deviceorder_tip_original_price),
                        DoubleUtil.doubleToStr(order.getAMOUNT()));
                SpannableString spanOriginal = new SpannableString(originalPriceText);
                // 设置文本删除线
                spanOriginal.setSpan(new StrikethroughSpan(), 0, spanOriginal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_original.setText(spanOriginal);

                if (from == 2) {
                    tv_privilege.setText(order.getGIFT_TYPE());
                    // Wraps the coupon id in full-width parentheses after the label, e.g. id 88
                    // gives "（券号：88）".
                    tv_privilege_describe.setText("（" + "券号：" + order.getCUSGIFTID() + "）");
                    tv_privilege_describe.setVisibility(View.VISIBLE);
                } else if (from == 1) {
                    tv_privilege.setText(order.getGIFT_TYPE());
                } else if (from == 3) {
                    tv_original.setVisibility(View.GONE);
                }

                // Both listeners are attached only when an order was passed, so without one the
                // pay button and the change-address link do nothing.
                tv_tip_changeaddr.setOnClickListener(this);
                btn_pay.setOnClickListener(this);

                // A discounted amount of zero or less relabels the button as a free order. Choosing
                // another coupon sets the label again.
                if (order.getDISAMOUNT() <= 0) {
                    btn_pay.setText("免费下单");
                }

                //设置新用户礼品是否可以点击选择
                if (order.getOPGIFT() == 1) {
                    showPrivilegeSelectable();
                } else if (2 == order.getOPGIFT()) {
                    showPrivilegeUnselectable();
                }

            }
        }
    }

    private void showPrivilegeSelectable() {
        ll_arrow.setVisibility(View.VISIBLE);
        ll_privilege.setOnClickListener(this);
    }

    /**
     * Removing the listener makes taps on the gift row do nothing; the arrow is hidden as well.
     */
    private void showPrivilegeUnselectable() {
        ll_arrow.setVisibility(View.GONE);
        ll_privilege.setBackgroundResource(R.color.white);
        ll_privilege.setOnClickListener(null);
    }

    private void initTitle() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("创建订单");
        ImageView back = (ImageView) findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Listeners are attached before the province adapter is set, so the spinner's initial
     * selection of the first province flows through them and fills the city and then the district
     * lists.
     */
    private void initSpinner() {
        spinner_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                city = null;
                district = null;
                // With an empty province list nothing is picked, and province keeps its earlier
                // value.
                if (province_data.size() > 0) {
                    province = province_data.get(position);
                    // Children of a region are the rows whose REGION_SUPERIOR_ID equals the
                    // selected region's id.
                    city_data = BaseApp.Assets_Manager.query("jlacc.db",
                            "select * from T_REGION where REGION_SUPERIOR_ID = '" + province.getREGION_ID() + "'");
                    RegionSpinnerAdapter adapterCity = new RegionSpinnerAdapter(city_data, CreateOrderSelfActivity.this);
                    spinner_city.setAdapter(adapterCity);

                    // For the four ids isMunicipality accepts, the district spinner is hidden and
                    // checkData does not require a district.
                    if (isMunicipality(province)) {
                        spinner_district.setVisibility(View.GONE);
                    } else {
                        spinner_district.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                district = null;
                if (city_data.size() > 0) {
                    city = city_data.get(position);
                    district_data = BaseApp.Assets_Manager.query("jlacc.db",
                            "select * from T_REGION where REGION_SUPERIOR_ID = '" + city.getREGION_ID() + "'");
                    RegionSpinnerAdapter adapterDistrict = new RegionSpinnerAdapter(district_data, CreateOrderSelfActivity.this);
                    spinner_district.setAdapter(adapterDistrict);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An empty district list leaves district null, which checkData rejects unless the
                // province passes isMunicipality.
                if (district_data.size() > 0) {
                    district = district_data.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Top-level rows are picked by REGION_RANK using the exact literal shown; setting this
        // adapter starts the cascade described above.
        province_data = BaseApp.Assets_Manager.query("jlacc.db", "select * from T_REGION where REGION_RANK = '1 '");
        RegionSpinnerAdapter adapter = new RegionSpinnerAdapter(province_data, this);
        spinner_province.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tip_changeaddr://更换地址
                Intent intent_changeaddr = new Intent(this, AddressListActivity.class);
                // Passes the current address id so the list can mark it, or 1 when no address is
                // known yet.
                if (address != null) {
                    intent_changeaddr.putExtra("checked_addr_id", address.getADDRESS_ID());
                } else {
                    intent_changeaddr.putExtra("checked_addr_id", 1);
                }
                startActivityForResult(intent_changeaddr, REQUESTCODE_CHOOSE_ADDR);
                break;
            case R.id.btn_pay:
                // Invalid input stops here; valid input either saves a new address first, whose
                // reply then calls addOrder, or orders at once with the saved address.
                if (checkData()) {
                    if (isAddressInput) {
                        addAddress();
                    } else {
                        addOrder();
                    }
                }
                break;
            case R.id.ll_privilege:
                showPrivileges();
                break;
        }
    }

    /**显示可选的优惠信息**/
    private void showPrivileges(){
        // The current coupon id travels through a static field of PrivilegeActivity, and
        // onActivityResult reads the same field back to see what was chosen.
        PrivilegeActivity.CUSGIFTID = order.getCUSGIFTID();
        Intent intent = new Intent(this, PrivilegeActivity.class);
        startActivityForResult(intent, REQUESTCODE_PIC_PRIVILEGE);
    }

    /**
     * Passes at once in saved-address mode; otherwise checks the trimmed fields in order and
     * toasts the first problem. Missing province, city or a required district fail without a
     * toast. On success it replaces address with a new Address that has no id yet; the zip code is
     * not stored on it but is sent by addAddress.
     */
    private boolean checkData() {
        if (!isAddressInput) {
            return true;
        }
        detailAddr = et_detail_addr.getText().toString().trim();
        zipcode = et_zip_code.getText().toString().trim();
        receive_name = et_receive_people.getText().toString().trim();
        receive_phone = et_receive_phoneno.getText().toString().trim();

        if (TextUtils.isEmpty(detailAddr)) {
            toastShort(getResources().getString(R.string.deviceorder_toast_no_addr));
            return false;
        }
        if (TextUtils.isEmpty(zipcode)) {
            toastShort(getResources().getString(R.string.deviceorder_toast_no_zip_code));
            return false;
        }
        if (!ZipCodeUtil.isZipNO(zipcode)) {
            toastShort("邮政编码格式不对");
            return false;
        }
        if (TextUtils.isEmpty(receive_name)) {
            toastShort("请填写收货人名称");
            return false;
        }
        if (TextUtils.isEmpty(receive_phone)) {
            toastShort("请填写收货人电话");
            return false;
        }
        if (!Util.isPhone(receive_phone)) {
            toastShort("手机号格式不对");
            return false;
        }

        if (province == null) {
            return false;
        }
        // A city is always required; a district is required only when the province fails
        // isMunicipality.
        if (city == null) {
            return false;
        } else {
            if (!isMunicipality(province) && district == null) {
                return false;
            }
        }
        // This new Address gets its ADDRESS_ID only from the ADDR_ADD reply in addAddress, before
        // addOrder reads it.
        address = new Address();
        address.setACCEPT_PERSON(receive_name);
        address.setADDRESS_DETAIL(detailAddr);
        address.setCITY(city.getREGION_ID());
        if (district != null) {
            address.setDISTRICT(district.getREGION_ID());
        }
        address.setPHONE(receive_phone);
        address.setPROVINCE(province.getREGION_ID());

        return true;
    }

    /**
     * Sends the form values from checkData as an ADDR_ADD request; DISTRICT is left out when none
     * was selected.
     */
    private void addAddress() {
        JSONObject contentObj = new JSONObject();
        try {
            contentObj.put("USERMP", USERMP);
            contentObj.put("ADDRESS_DETAIL", detailAddr);
            contentObj.put("PROVINCE", province.getREGION_ID());
            contentObj.put("CITY", city.getREGION_ID());
            if (district != null) {
                contentObj.put("DISTRICT", district.getREGION_ID());
            }
            contentObj.put("ACCEPT_PERSON", receive_name);
            contentObj.put("PHONE", receive_phone);
            contentObj.put("ZIP_CODE", zipcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject request = WebJsonHelper.webJson(CommandBean.ADDR_ADD, contentObj);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, contentObj);
        // Every callback below dismisses this progress first, on error and on success alike.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String start, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + start + "ErrorMsg：" + errorMsg);
                CustomDialog.Builder builder = new CustomDialog.Builder(CreateOrderSelfActivity.this);
                builder.setTitle("提示");
                builder.setMessage(errorMsg);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                // The dialog is shown only while the activity is not finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject responseBody) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, responseBody);
                    // ADDR_ID is read as an int and stored on the new address before addOrder is
                    // chained; any exception here, such as a missing key, is only logged, so no
                    // order request is sent.
                    String ADDR_ID = responseBody.getInt("ADDR_ID") + "";
                    address.setADDRESS_ID(Integer.parseInt(ADDR_ID));
                    addOrder();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 请求地址，并展示
     */
    private void queryAddress() {
        // Sends the ADDR request and turns the reply's ADDR string, a JSON array, into Address
        // objects with Gson.
        JSONObject contentObj = new JSONObject();
        try {
            contentObj.put("USERMP", USERMP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject request = WebJsonHelper.webJson(CommandBean.ADDR, contentObj);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, contentObj);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String start, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + start + "ErrorMsg：" + errorMsg);
                CustomDialog.Builder builder = new CustomDialog.Builder(CreateOrderSelfActivity.this);
                builder.setTitle("");
                builder.setMessage(errorMsg);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject responseBody) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, responseBody);
                    String ADDR = responseBody.getString("ADDR");
                    Gson gson = new Gson();
                    List<Address> list = gson.fromJson(ADDR, new TypeToken<List<Address>>() {
                    }.getType());

                    if (list != null && list.size() > 0) {
                        // Only the first saved address is used; a null or empty list sets address
                        // to null, and showAddr then switches to the input form.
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
     * Needs address to carry a server id, either from the saved list or from the ADDR_ADD reply;
     * it sends the coupon id, BUYSTATUS, that id and ACTID.
     */
    private void addOrder() {
        JSONObject contentObj = new JSONObject();
        try {
            contentObj.put("USERMP", USERMP);
            contentObj.put("CUSGIFTID", order.getCUSGIFTID());
            contentObj.put("BUYSTATUS", order.getBUYSTATUS());
            contentObj.put("ADDRESS_ID", address.getADDRESS_ID());
			contentObj.put("ACTID", order.getACTID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject request = WebJsonHelper.webJson(CommandBean.PAYORDER, contentObj);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, contentObj);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String start, String errorMsg) {
                dismissProgress();
                // In input mode the address from addAddress is already saved, so reloading the
                // list moves the screen to display mode and a later tap orders with it without
                // adding it again.
                if (isAddressInput) {
                    queryAddress();
                }

                LogUtil.d(TAG, "出错，RetCode：" + start + "ErrorMsg：" + errorMsg);
                CustomDialog.Builder builder = new CustomDialog.Builder(CreateOrderSelfActivity.this);
                builder.setTitle("提示");
                builder.setMessage(errorMsg);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject responseBody) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, responseBody);
                    CreateOrderRes bean = GsonUtils.toBean(responseBody.toString(), CreateOrderRes.class);
                    // OPEN 1 opens payment and 2 opens the order detail; any other value opens
                    // neither, but the refresh broadcast is still sent.
                    if (1 == bean.getOPEN()) {
                        gotoPayOrder(bean);
                    } else if (2 == bean.getOPEN()) {
                        showOrderDetail(bean);
                    }

                    //刷新订单列表
                    sendRefreshBroadCast();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * In display mode it looks up region names in the local database and joins them with dashes,
     * e.g. names A and B, no district and detail X give "A-B-X"; an unknown province leaves its
     * part empty, giving "-B-X". It also overwrites the province, city and district fields.
     */
    private void showAddr() {
        if (address != null) {
            isAddressInput = false;
            ll_input_addr.setVisibility(View.GONE);
            ll_show_addr.setVisibility(View.VISIBLE);

            String s = address.getACCEPT_PERSON() + "（" + address.getPHONE() + "）";
            tv_name_phoneno.setText(s);

            province = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getPROVINCE());
            city = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getCITY());
            String addr = (province != null ? province.getREGION_NAME() : "") + "-" + city.getREGION_NAME() + "-";

            // The district is looked up only when the address has a non-empty DISTRICT and is
            // added only when the database finds it.
            if (!TextUtils.isEmpty(address.getDISTRICT())) {
                district = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getDISTRICT());
                if (district != null) {
                    addr = addr + district.getREGION_NAME() + "-";
                }
            }
            addr = addr + address.getADDRESS_DETAIL();

            tv_address.setText(addr);
        } else {
            isAddressInput = true;
            ll_input_addr.setVisibility(View.VISIBLE);
            ll_show_addr.setVisibility(View.GONE);
            // Each switch into input mode reloads the province list and rebuilds the spinner
            // listeners and adapters.
            initSpinner();
        }

    }

    /**
     * The order reply is handed to the payment screen through a static setter, and this screen
     * finishes so Back does not return to it.
     */
    private void gotoPayOrder(CreateOrderRes res) {
        YeeBaoPayActivity.setRes(res);
        Intent intent = new Intent(this, ChooseCardListActivity1.class);
        startActivity(intent);
        finish();
    }

    /**
     * Null gives false; only the four listed ids give true, which hides the district spinner and
     * makes a district optional in checkData.
     */
    private boolean isMunicipality(RegionBean province) {
        if (province == null) {
            return false;
        }
        String region_id = province.getREGION_ID();
        if ("310000".equals(region_id) || "500000".equals(region_id) || "110000".equals(region_id) || "120000".equals(region_id)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUESTCODE_ADD_ADDR == requestCode) {
            if (RESULT_OK == resultCode) {
                // Stores the returned address without redrawing the views or changing
                // isAddressInput.
                address = (Address) data.getSerializableExtra("address");
                LogUtil.d(TAG, "添加成功：" + address.toString());
            } else {
                LogUtil.d(TAG, "添加失败：");
            }
        } else if (REQUESTCODE_CHOOSE_ADDR == requestCode) {
            if (RESULT_OK == resultCode) {
                // Replaces the current address with the chosen one and redraws through showAddr,
                // which also leaves input mode.
                address = (Address) data.getSerializableExtra("addr");
                showAddr();
            } else if (RESULT_REFRESH_ADDR == resultCode) {
                LogUtil.d(TAG, "RESULT_REFRESH_ADDR");
                queryAddress();
            }
        } else if (REQUESTCODE_PIC_PRIVILEGE == requestCode) {//选择优惠券
            if (RESULT_OK == resultCode) {
                // "-1" means no coupon: the order keeps "-1" as its coupon id, the price goes back
                // to the full AMOUNT, the original line is hidden, and the button reads as free
                // when AMOUNT is zero or less, e.g. AMOUNT 0 gives "免费下单".
                if ("-1".equals(PrivilegeActivity.CUSGIFTID)) {//没选择
                    LogUtil.d(TAG, "没选择");
                    order.setCUSGIFTID(PrivilegeActivity.CUSGIFTID);
                    tv_privilege.setText("正常购机");
                    tv_privilege_describe.setVisibility(View.INVISIBLE);

                    String priceText = String.format(getResources().getString(R.string.deviceorder_price),
                            DoubleUtil.doubleToStr(order.getAMOUNT()));
                    SpannableString spanM = new SpannableString(priceText);
                    tv_amount.setText(spanM);
                    tv_original.setVisibility(View.GONE);
                    btn_pay.setText(order.getAMOUNT() <= 0 ? "免费下单" : payLabel);
                } else {//选了优惠（不一定有折扣）
                    // Only a coupon id different from the order's current one updates the screen;
                    // choosing the same coupon again changes nothing.
                    if (!PrivilegeActivity.CUSGIFTID.equals(order.getCUSGIFTID())) {//券不同
                        RequestOrder orderTemp = (RequestOrder) data.getSerializableExtra("order");
                        showAfterChoosePrivilege(orderTemp);
                    }
                }
            }
        }
    }

    /**
     * Copies only the price and coupon fields into the existing order, so BUYSTATUS and ACTID stay
     * as passed in. Unlike setViews it always shows the original price and coupon number whatever
     * the source, e.g. DISAMOUNT 0 gives "免费下单" and 199 restores payLabel.
     */
    private void showAfterChoosePrivilege(RequestOrder o) {
        order.setDISAMOUNT(o.getDISAMOUNT());
        order.setAMOUNT(o.getAMOUNT());
        order.setCUSGIFTID(o.getCUSGIFTID());
        order.setGIFT_TYPE(o.getGIFT_TYPE());

        String priceText = String.format(getResources().getString(R.string.deviceorder_price),
                DoubleUtil.doubleToStr(order.getDISAMOUNT()));
        SpannableString spanM = new SpannableString(priceText);
        tv_amount.setText(spanM);

        String originalPriceText = String.format(getResources().getString(R.string.deviceorder_tip_original_price),
                DoubleUtil.doubleToStr(order.getAMOUNT()));
        SpannableString spanOriginal = new SpannableString(originalPriceText);
        // 设置文本删除线
        spanOriginal.setSpan(new StrikethroughSpan(), 0, spanOriginal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_original.setText(spanOriginal);
        tv_original.setVisibility(View.VISIBLE);

        tv_privilege.setText(order.getGIFT_TYPE());
        tv_privilege_describe.setText("（" + "券号：" + order.getCUSGIFTID() + "）");
        tv_privilege_describe.setVisibility(View.VISIBLE);

        if (order.getDISAMOUNT() <= 0) {
            btn_pay.setText("免费下单");
        } else {
            btn_pay.setText(payLabel);
        }
    }

    /**
     * Opens the order detail for the returned ORDERID and finishes this screen so Back does not
     * reopen the form.
     */
    private void showOrderDetail(CreateOrderRes orderRes) {
        Intent intent = new Intent(this, ShowOrderInfoActivity.class);
        intent.putExtra("ORDER_ID", orderRes.getORDERID());
        startActivity(intent);
		finish();
    }

    /**
     * Sends an implicit broadcast with this action; any receiver registered for it is asked to
     * reload its order list.
     */
    private void sendRefreshBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.action.deviceorder.refresh");
        sendBroadcast(intent);
    }
}
