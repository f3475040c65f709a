/*
 * Lists the current user's coupons and lets them pick one to apply to a device order. Each onStart
 * clears the list and sends a GETGIFT request, whose reply is turned into CouponsBean rows shown
 * through MyAdapter. Tapping a row either clears the current selection locally or sends a
 * USECOUPONS request for that coupon. A successful reply is parsed into a RequestOrder, placed in
 * the launching Intent under "order" and returned with RESULT_OK. The static CUSGIFTID holds the
 * selected coupon id, with "-1" meaning none, and getView reads it to draw the selected icon.
 */
package com.renvora.deviceOrder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.my.coupons.CouponsBean;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 选择优惠券
 */
public class PrivilegeActivity extends BaseActivity {
    private ListView lv;/*列表*/
    /*用户手机号*/
    private String USERMP = AccountManager.getInstance().getCustomerId();
    /**
     * Static, so the selection outlives this activity instance and is shared by every instance. It
     * changes only when a selected row is tapped again (back to "-1") or when a USECOUPONS reply
     * parses successfully.
     */
    public static String CUSGIFTID="-1";

    /*集合*/
    private List<CouponsBean> beanList = new ArrayList<>();

    /**
     * lLayout1 is hidden when the coupon request fails or returns no coupons, and lLayout2 is
     * hidden when at least one coupon arrives.
     */
    private LinearLayout lLayout1;
    private LinearLayout lLayout2;
    private static final String TAG = "PrivilegeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceorder_privilege_list);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getCoupons only appends to beanList. Without this clear, coming back to the screen would
        // show every coupon twice. Notifying the adapter, which holds this same list, stops stale
        // rows being drawn while the new request runs.
        beanList.clear();
        if (lv.getAdapter() != null) {
            ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
        }
        // The coupon list is fetched again on every start, not only on the first creation.
        getCoupons();
    }

    private void initViews() {
        TextView modName = (TextView) findViewById(com.moxie.client.R.id.title);
        modName.setText("选择优惠券");
        //返回
        this.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // onStart dereferences lv, so it must be assigned here; onCreate always runs before
        // onStart.
        this.lv = (ListView) findViewById(R.id.my_coupons_activity_lv);/*初始化列表*/
        this.lLayout1 = (LinearLayout) findViewById(R.id.my_coupons_activity_layout1);
        this.lLayout2 = (LinearLayout) findViewById(R.id.my_coupons_activity_layout2);
    }

    /**
     * Sends GETGIFT with the MPOS_CONSUME payload, shows progress until a callback arrives, then
     * fills beanList and installs the adapter and the click handler.
     */
    private void getCoupons() {
        /** 请求参数 **/
        JSONObject obj = WebJsonHelper.webJson(CommandBean.GETGIFT,
                WebJsonHelper.MPOS_CONSUME());
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(obj, new VolleyCallBack() {
            /**
             * 请求失败
             * @param retCode 错误码
             * @param errorMsg 错误信息
             */
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                // On failure only lLayout1 is hidden. The error message is shown in a dialog whose
                // two buttons both just close it.
                lLayout1.setVisibility(View.GONE);
                new CustomDialog.Builder(PrivilegeActivity.this)
                        .setTitle("温馨提示")
                        .setMessage(errorMsg)
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
            @Override
            public void onResponse_Body(int statusCode, String msg,
                                        JSONObject ResponseBodyObj) throws JSONException {
                /** 请求成功 **/
                dismissProgress();

                try {
                    JSONArray jsonArray = ResponseBodyObj
                            .optJSONArray("COUPONS");
                    //添加到集合中
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CouponsBean bean = new CouponsBean();
                        // getString throws if an entry lacks a field. The loop then stops, rows
                        // added so far stay in beanList, and no adapter is set because the catch
                        // below skips the rest.
                        bean.setCUSGIFTID(jsonArray.getJSONObject(i)
                                .getString("CUSGIFTID"));
                        bean.setEND_DATE(jsonArray.getJSONObject(i)
                                .getString("END_DATE"));
                        bean.setSTART_DATE(jsonArray.getJSONObject(i)
                                .getString("START_DATE"));
                        bean.setGIFT_TYPE(jsonArray.getJSONObject(i)
                                .getString("GIFT_TYPE"));
                        bean.setGIFTVALUE(jsonArray.getJSONObject(i)
                                .getString("GIFTVALUE"));
                        beanList.add(bean);
                    }

                    // An empty result hides lLayout1 and returns without an adapter. A leftover
                    // adapter from an earlier start then shows the cleared list.
                    if (beanList.size() == 0) {
                        lLayout1.setVisibility(View.GONE);
                        return;
                    } else {
                        //适配器
                        lLayout2.setVisibility(View.GONE);
                        // The adapter is built over beanList itself rather than a copy, which is
                        // what lets onStart's clear and notify empty the displayed rows.
                        MyAdapter adapter = new MyAdapter(PrivilegeActivity.this,beanList);
                        lv.setAdapter(adapter);
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Tapping the row that is already selected clears it locally with
                                // no server call, and only that row's icon is reset. Example:
                                // CUSGIFTID "12" and a tap on row "12" gives "-1". A tap on row
                                // "15" sends a request instead, and CUSGIFTID stays "12" until
                                // that reply succeeds.
                                if (CUSGIFTID.equals(beanList.get(position).getCUSGIFTID())) {
                                    ImageView imageview=(ImageView)view.findViewById(R.id.iv_select_ico);
                                    imageview.setImageResource(R.drawable.deviceorder_color_unsel);
                                    CUSGIFTID = "-1";
                                }else {
                                    //选中优惠
                                    privilegeRequest(beanList.get(position).getCUSGIFTID());
                                }

                            }
                        });
                    }

                } catch (Exception e) {
                    // Any failure while reading the reply, including a missing COUPONS array that
                    // leaves jsonArray null, is only logged. The layouts keep their current
                    // visibility.
                    AppLogger.e(e.toString());
                }
            }
        });
    }



    @Override
    public void onBackPressed() {

        // Leaving by back returns RESULT_OK with no "order" extra. The super call comes after
        // finish, which is already pending.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event (repeat count 0) is handled here. It is consumed by
        // returning true, so onBackPressed is not reached by this path, while repeats and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @Description: 选中优惠券请求
     */
    private void  privilegeRequest(final String cusGiftId){
        /*请求参数*/
        JSONObject tempJson = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // put.
        try {
            tempJson.put("USERMP", this.USERMP);
            tempJson.put("CUSGIFTID",cusGiftId);
            tempJson.put("GOODSID", AccountManager.getInstance().getGoodsid());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The USERMP, CUSGIFTID and GOODSID object is wrapped as the USECOUPONS command before
        // being queued on the SSL task.
        JSONObject command = WebJsonHelper.webJson(CommandBean.USECOUPONS, tempJson);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, tempJson);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(command, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                // After an error the previous CUSGIFTID is kept, so the list still marks the old
                // selection.
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retCode + "ErrorMsg：" + errorMsg);
                new CustomDialog.Builder(PrivilegeActivity.this)
                        .setTitle("提示")
                        .setMessage(errorMsg)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject repBody) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, repBody);
                    // The whole reply body is mapped onto RequestOrder with Gson. If this throws,
                    // the catch below logs it, CUSGIFTID is not updated and the activity stays
                    // open.
                    final RequestOrder requestOrder = GsonUtils.toBean(repBody.toString(), RequestOrder.class);
                    // The new selection is recorded only after parsing succeeds, so the static id
                    // never names a coupon whose order was not built.
                    CUSGIFTID = cusGiftId;
                    LogUtil.d(TAG, "返回参数："+requestOrder.toString());
                    // The launching Intent is reused as the result carrier. Passing RequestOrder
                    // to putExtra requires it to be Serializable or Parcelable.
                    Intent intent = getIntent();
                    //把返回数据存入Intent
                    intent.putExtra("order", requestOrder);
                    //设置返回数据
                    setResult(RESULT_OK, intent);
                    //关闭Activity
                    finish();

                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * @ClassName: MyAdapter
     * @Description: 适配器
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * MyAdapter renders each CouponsBean with the deviceorder_privilege_one layout and picks
         * the selected or unselected icon by comparing the row's id to the static CUSGIFTID.
         */
        private LayoutInflater mInflater;
        private Context mContext;
        private List<CouponsBean> mList;

        public MyAdapter(Context context, List<CouponsBean> list) {
            super();
            this.mContext = context;
            this.mList = list;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since coupons carry no numeric key here.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when there is no recycled one. Its child views are
            // cached in a ViewHolder stored as the view's tag, so later binds skip findViewById.
            if (view == null) {
                view = mInflater
                        .inflate(
                                R.layout.deviceorder_privilege_one, null);
                holder = new ViewHolder();
                // 初始化控件
                holder.textView1 = (TextView) view
                        .findViewById(R.id.my_coupons_one_tv1);
                holder.textView2 = (TextView) view
                        .findViewById(R.id.my_coupons_one_tv2);
                holder.textView4 = (TextView) view
                        .findViewById(R.id.my_coupons_one_tv4);
                holder.textView5 = (TextView) view
                        .findViewById(R.id.my_coupons_one_tv5);
                holder.iv_select_ico=(ImageView) view
                        .findViewById(R.id.iv_select_ico);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // 给控件赋值
            CouponsBean bean = this.mList.get(position);
            holder.textView1.setText(bean.getCUSGIFTID());
            holder.textView2.setText(bean.getEND_DATE());
            // The value is wrapped in currency text, so a GIFTVALUE of "10" shows as "￥10元".
            holder.textView4.setText("￥" + bean.getGIFTVALUE() + "元");
            holder.textView5.setText(bean.getGIFT_TYPE());
            // A log line is written on every bind, including each time a row scrolls back into
            // view.
            LogUtil.e("getCUSGIFTID:"+bean.getCUSGIFTID());
            // Both branches set the icon because recycled views keep their previous image. Calling
            // equals on the bean's id means a coupon parsed with a null CUSGIFTID would throw
            // here.
            if(bean.getCUSGIFTID().equals(CUSGIFTID)){
                holder.iv_select_ico.setImageResource(R.drawable.deviceorder_color_sel);
            }else {
                holder.iv_select_ico.setImageResource(R.drawable.deviceorder_color_unsel);
            }
            return view;
        }
    }

    /**
     * Holds the views of one row. The fields are named textView1, 2, 4 and 5 to match the layout
     * ids, with no third text view.
     */
    public final class ViewHolder {
        public TextView textView1;
        public TextView textView2;
        public TextView textView4;
        public TextView textView5;
        public ImageView iv_select_ico;

    }

}
