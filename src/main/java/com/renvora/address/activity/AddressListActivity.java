/*
 * Shows the user's delivery addresses fetched from the server and lets them be added, edited,
 * deleted or, when a checked id is passed in, picked. initData reads KEY_CHECKED_ADDR_ID before
 * queryAddress runs, so the adapter can highlight the card whose ADDRESS_ID matches. queryAddress
 * refills the shared addressList and refreshes the adapter. Adding and editing start
 * AddAddressActivity and EditAddressActivity for a result, and a RESULT_OK from either one
 * triggers a new query. The result returned to the caller is set while binding the checked card,
 * when a card is tapped in picking mode, and after the checked address is deleted.
 */
package com.renvora.address.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：<B>收货地址管理界面</B>
 * <P>
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The request codes tell onActivityResult which child screen answered; both lead to the same
     * re-query on success.
     */
    public static final int REQUESTCODE_ADD_ADDR = 1;
    public static final int REQUESTCODE_UPDATE_ADDR = 2;
    /**
     * Extra key under which an Address is passed to the edit screen.
     */
    public static final String KEY_ADDR = "addr";
    public static final String KEY_CHECKED_ADDR_ID = "checked_addr_id";
    /**
     * Wraps addressList itself, so changing that list and calling notifyDataSetChanged is how the
     * display updates.
     */
    CommonAdapter commonAdapter;
    private List<Address> addressList = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Holds 0 when the caller passed no checked id. Card taps then open the edit screen instead of
     * returning a pick.
     */
    public int checked_addr_id = 0;
    private LinearLayout lay_income_statement_no_data;

    private Button btn_add;
    private static final String TAG = AddressListActivity.class.getSimpleName();
    private String USERMP= AccountManager.getInstance().getCustomerId();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_management);
        btn_add = (Button) findViewById(R.id.btn_add);
        lay_income_statement_no_data = (LinearLayout) findViewById(R.id.lay_income_statement_no_data);
        btn_add.setOnClickListener(this);
        initTitle();
        // Created before any data arrives and bound to the same list instance that queryAddress
        // clears and refills.
        commonAdapter = new CommonAdapter<Address>(this, R.layout.item_address_card, addressList) {
            @Override
            protected void convert(ViewHolder holder, final Address address, int position) {
                holder.setText(R.id.tv_name, address.getACCEPT_PERSON());
                holder.setText(R.id.tv_phone_number, address.getPHONE());
                holder.setText(R.id.tv_name, address.getACCEPT_PERSON());
                // Region names come from the local jlacc.db by id. Missing province, city or
                // district entries are skipped.
                RegionBean provinceRegion = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getPROVINCE());
                RegionBean cityRegion = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getCITY());
                // A missing province starts the text as "". For example, province "P", city "C",
                // no district and detail "D" give "PCD".
                String sss = provinceRegion != null ? provinceRegion.getREGION_NAME() : "";
                if (cityRegion != null) {
                    sss = sss + cityRegion.getREGION_NAME();
                }
                // The district lookup is skipped when the id is empty, because addresses saved
                // without a district have none.
                if (!TextUtils.isEmpty(address.getDISTRICT())) {
                    RegionBean district = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getDISTRICT());
                    if (district != null) {
                        sss = sss + district.getREGION_NAME();
                    }
                }
                sss = sss + address.getADDRESS_DETAIL();
                holder.setText(R.id.tv_address_detail, sss);
                holder.setText(R.id.tv_address_detail, sss);
                holder.setText(R.id.tv_address_detail, sss);
                // Each time the checked card binds, it sets RESULT_OK with its address. Leaving
                // with back therefore returns the highlighted address even if no card was tapped.
                boolean isChecked = checked_addr_id == address.getADDRESS_ID();
                View llAddressBg = holder.getView(R.id.ll_address_bg);
                if (isChecked) {
                    holder.getView(R.id.rl_checked).setVisibility(View.VISIBLE);
                    llAddressBg.setBackgroundResource(R.drawable.ls_dzgl_bg_orange_selected);
                    Intent data = new Intent();
                    data.putExtra("addr", address);
                    setResult(RESULT_OK, data);
                } else {
                    // Both branches set visibility and background because holders are recycled.
                    // Without this, a reused holder would keep a previous card's highlight.
                    holder.getView(R.id.rl_checked).setVisibility(View.GONE);
                    llAddressBg.setBackgroundResource(R.drawable.ls_sk_bg_rectangle_signature);
                }
                // Listeners are set again on every bind so they act on the address currently shown
                // in this holder.
                holder.getView(R.id.rl_edit_address).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateAddr(address);
                    }
                });
                holder.getView(R.id.rl_delete_address).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDilaog(address);
                    }
                });
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // In picking mode a tap returns that card's address in the launching intent and
                // closes the screen. Otherwise the tap opens the editor.
                if (checked_addr_id > 0) {
                    Intent data = getIntent();
                    data.putExtra("addr", addressList.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    updateAddr(addressList.get(position));
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The RecyclerView gets its adapter before initData starts the first query.
        initAdapter();
        initData();
    }

    /**
     * deleteAddr runs only from the positive button. Cancelling just closes the dialog.
     */
    private void showDeleteDilaog(final Address address) {
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否删除选择的地址")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteAddr(address);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void initData() {
        // Defaults to 0 when the caller sent no checked id, which disables picking mode.
        checked_addr_id = getIntent().getIntExtra(KEY_CHECKED_ADDR_ID, 0);
        queryAddress();
    }

    private void initAdapter() {
        recyclerView = (RecyclerView) findViewById(R.id.address_recycleView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commonAdapter);
    }


    private void initTitle() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText(R.string.information_address_management);
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_add:
                intent = new Intent(this, AddAddressActivity.class);
                startActivityForResult(intent, REQUESTCODE_ADD_ADDR);
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child leaves the list as it is. Any success re-fetches the whole list rather
        // than patching one item.
        boolean success = (resultCode == RESULT_OK);
        switch (requestCode) {
            case REQUESTCODE_ADD_ADDR:
                if (success) {
                    //取住新增的收获地址信息
                    queryAddress();
                }
                break;
            case REQUESTCODE_UPDATE_ADDR:
                if (success) {
                    queryAddress();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 更新地址
     */
    private void updateAddr(Address address) {
        Intent intent;
        intent = new Intent(this, EditAddressActivity.class);
        // Opens the editor for the given address. Its RESULT_OK comes back under
        // REQUESTCODE_UPDATE_ADDR.
        intent.putExtra(KEY_ADDR, address);
        startActivityForResult(intent, REQUESTCODE_UPDATE_ADDR);
    }

    /**
     * 刪除地址
     */
    private void deleteAddr(Address address) {
        JSONObject data = new JSONObject();
        try {
            data.put("USERMP", USERMP);
            // Only the customer id and the address id identify the record to remove.
            data.put("ADDR_ID", address.getADDRESS_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR_DEL,data);
        // The value is copied into a final local so the anonymous callback can read it.
        final Address deleted = address;
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject respData)
                    throws JSONException {
                dismissProgress();
                // After this, the re-query no longer contains the checked id, so no bind calls
                // setResult again and the 101 result stays in place.
                if (checked_addr_id == deleted.getADDRESS_ID()) {
                    // 101 is the order screens' RESULT_REFRESH_ADDR: they query their address again
                    setResult(101);
                }
                // Re-queries after every successful delete so the list matches the server.
                queryAddress();
            }

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG,"出错，RetCode："+RetCode+"ErrorMsg："+ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(AddressListActivity.this)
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

    /**
     * 获取用户地址列表
     */
    private void queryAddress() {
        // The request carries only the customer id, and the response replaces the whole list.
        JSONObject data = new JSONObject();
        try {
            data.put("USERMP", USERMP);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG,"请求参数：");
        LogUtil.debugJson(TAG, data);

        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR,data);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject respData)
                    throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG,"返回参数：");
                    LogUtil.debugJson(TAG, respData);

                    // The list is cleared before parsing, so a response without ADDR, or a parse
                    // failure before addAll, leaves it empty and shows the no-data panel.
                    addressList.clear();
                    if (respData.has("ADDR")) {
                        String serializeData = respData.getString("ADDR");
                        List<Address> addressLists = new Gson().fromJson(serializeData, new TypeToken<List<Address>>() {
                        }.getType());
                        addressList.addAll(addressLists);
                    }
                    // The no-data panel is shown exactly when no address was loaded.
                    lay_income_statement_no_data.setVisibility(addressList == null
                            || addressList.size() < 1 ? View.VISIBLE : View.GONE);
                    commonAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                    // After a failure the panel and adapter still reflect whatever the list now
                    // holds, which is normally empty because it was cleared first.
                    lay_income_statement_no_data.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
                    commonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();

                LogUtil.d(TAG,"出错，RetCode："+RetCode+"ErrorMsg："+ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(AddressListActivity.this)
                        .setTitle("提示")
                        .setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                // The dialog is skipped once the activity is finishing, since its window may
                // already be going away.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

}
