/*
 * Shows the wallet card screen: the total balance, the electronic account number and the list of
 * bound cards. onCreate binds the views, renders the account number and any cached balance from
 * the shared AccountManager bInfo, and sends two network requests. The balance reply writes into
 * that same bInfo and triggers a re-render. The card reply fills beanList, and the out and in
 * buttons pass its first entry to the trade screens. A failed card request, or a reply without a
 * card number, opens a retry dialog that sends the card request again.
 */
package com.renvora.jlcard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.BankcardBean;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.renvora.view.ExpandListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的嘉联财富卡，多卡
 */
public class JLCardMainActivity extends BaseActivity {

    /**
     * Always this activity. It is kept so that anonymous listeners, the network callbacks and the
     * adapter can use it as a Context.
     */
    private Context mContext;
    /**
     * Holds the binding returned by ButterKnife.bind. Its unbind clears the three bound views and
     * removes the three click listeners.
     */
    Unbinder unbinder;

    /**
     * Stays without an adapter until a card reply carries a non-empty card number.
     */
    @BindView(R.id.lv_cards)
    ExpandListView listView;

    /**
     * Shows the balance in yuan with two decimals. The stored value is divided by 100 before
     * display.
     */
    @BindView(R.id.tv_balance)
    TextView tv_balance;//总余额

    @BindView(R.id.tv_cardno)
    TextView tv_cardno;//电子账户卡号

    /**
     * Each card reply with a card number replaces the contents with one bean. The out and in
     * buttons always read index 0.
     */
    private List<BankcardBean> beanList = new ArrayList<BankcardBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jlcard_main_activity);
        this.mContext = this;
        // Binding has to happen before initTitle, because initTitle writes to tv_cardno. Called
        // earlier, that field would still be null.
        unbinder = ButterKnife.bind(this);
        initTitle();
        // Both requests run asynchronously, and each shows a progress dialog. initAccountFromLocal
        // runs between them, so any cached balance appears right away and is overwritten when the
        // balance reply arrives.
        getBankcardBrow();
        initAccountFromLocal();
        initAccountInfoFromNetWork();
    }


    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("嘉联财富卡");

        // The title bar's amount view is reused as a text link labelled "transaction records" that
        // opens JLCardStatementActivity.
        TextView amount = (TextView) findViewById(R.id.title_tv_amount);
        amount.setVisibility(View.VISIBLE);
        amount.setText("交易记录");
        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JLCardStatementActivity.class);
                mContext.startActivity(intent);
            }
        });

        String bankNO = AccountManager.getInstance().bInfo.getEBANK_ACCOUNT();
        if (!TextUtils.isEmpty(bankNO)) {
            // Inserts two spaces after every group of four digits except a group that ends the
            // string. For example, "622512345" becomes "6225  1234  5", and a 16-digit number gets
            // no trailing spaces.
            String bankNO_subSection = bankNO.replaceAll("\\d{4}(?!$)", "$0  ");
            tv_cardno.setText(bankNO_subSection);
        }
    }


    /**
     * Called through the generated binding, whose debouncing listeners forward clicks from rl_out,
     * rl_in and btn_copy. The out and in branches do nothing while the card request has not yet
     * filled beanList.
     */
    @OnClick({R.id.rl_out, R.id.rl_in, R.id.btn_copy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_out:
                if (beanList.isEmpty()) {
                    break;
                }
                Intent intent = new Intent(mContext, JLCardTradeOutActivity.class);
                Bundle bundle = new Bundle();
                // Needs at least one card in beanList. Nothing opens while the list is still
                // empty.
                bundle.putSerializable("data", beanList.get(0));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                switchPage();
                break;
            case R.id.rl_in:
                if (beanList.isEmpty()) {
                    break;
                }
                Intent intent1 = new Intent(mContext, JLCardTradeInActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("data", beanList.get(0));
                intent1.putExtras(bundle1);
                mContext.startActivity(intent1);
                switchPage();
                break;
            case R.id.btn_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // Copies the displayed text, so the clipboard receives the spaced form produced in
                // initTitle, not the raw account number.
                cmb.setText(tv_cardno.getText());
                toastShort("复制成功");
                break;
        }
    }

    /**
     * 查询百信余额
     */
    public void initAccountInfoFromNetWork() {
        // A JSONException is only logged. The request is still built and sent with whatever fields
        // were added.
        JSONObject js = new JSONObject();
        try {
            js.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            js.put("EBANK_TYPE", "baixin");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // Wraps the body under the balance-query command. The card request below uses the same
        // body with a different command.
        JSONObject request = WebJsonHelper.webJson(CommandBean.JLCARD_QUERY_BALANCE, js);

        // Both the error callback and the body callback dismiss this dialog, so it closes
        // whichever way the request ends.
        showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {

            // 错误信息
            @Override
            public void onResponse_Error(String flag, String msg) {
                dismissProgress();
                Toast.makeText(JLCardMainActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            // 返回REP中json
            @Override
            public void onResponse_Body(int Tag, String Command, JSONObject json) throws JSONException {
                dismissProgress();
                try {
                    // Both balances are stored as strings in the shared bInfo. If a key is
                    // missing, optString stores "", and initAccountFromLocal then leaves the
                    // displayed text unchanged.
                    AccountManager.getInstance().bInfo.setEBANK_ALL_BANLANCE(json.optString("EBANK_BALANCE"));//总额
                    AccountManager.getInstance().bInfo.setEBANK_ABLE_BANLANCE(json.optString("EBANK_AVAILABLE_BALANCE"));//可用余额
                    // Re-renders from bInfo instead of from the reply directly. Any exception
                    // here, including a non-numeric balance, is caught and logged.
                    initAccountFromLocal();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }


    /**
     * Renders the total balance stored in bInfo, treating the stored value as fen. For example,
     * "12345" is shown as "123.45元", and zero or a negative value is shown as "0.00元". The text is
     * left as it is when the stored value is empty or tv_balance is not bound.
     */
    public void initAccountFromLocal() {
        Double balance = 0.0;
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getEBANK_ALL_BANLANCE()) && tv_balance != null) {
            // A non-numeric stored value throws NumberFormatException here. Only the call from the
            // balance callback is wrapped in a try block.
            balance = Double.parseDouble(AccountManager.getInstance().bInfo.getEBANK_ALL_BANLANCE());
            if (balance > 0) {
                tv_balance.setText(String.format("%.02f", balance / 100) + "元");
            } else {
                tv_balance.setText("0.00元");
            }
        }
    }


    /**
     * 获取已绑定卡列表
     */
    private void getBankcardBrow() {
        JSONObject js = new JSONObject();
        try {
            js.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            js.put("EBANK_TYPE", "baixin");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject request = WebJsonHelper.webJson(CommandBean.JLCARD_BIND_BANKCARD, js);

        // this and mContext are the same object, so this matches the balance request's progress
        // handling.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {

            // 错误信息
            @Override
            public void onResponse_Error(String flag, String msg) {
                dismissProgress();
                // A network or server error goes straight to the retry dialog; no error message is
                // shown.
                tryAginCards();
            }

            // 返回REP中json
            @Override
            public void onResponse_Body(int Tag, String Command, JSONObject json) throws JSONException {
                dismissProgress();
                try {
                    // The reply describes a single bound card, which is mapped into one bean.
                    // Missing keys become empty strings.
                    BankcardBean bean = new BankcardBean();
                    bean.setBANKCODE(json.optString("BIND_BANK_CODE"));
                    bean.setBANKNAME(json.optString("BIND_BANK_NAME"));
                    bean.setCARDNO(json.optString("BIND_BANK_ACCTNO"));
                    bean.setCARD_TYPE(json.optString("EBANK_TYPE"));
                    String cardNo = bean.getCARDNO();
                    // An empty card number is treated like a failure and offers a retry.
                    if (TextUtils.isEmpty(cardNo)) {
                        tryAginCards();
                    } else {
                        // Clearing before adding keeps the list at exactly one bean, even when a
                        // retry succeeds after an earlier reply. A new adapter is set each time
                        // over the same list object.
                        beanList.clear();
                        beanList.add(bean);
                        MyAdapter adapter = new MyAdapter(mContext, beanList);
                        listView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Shows a dialog asking whether to retry over an unstable connection. Cancel only dismisses
     * it, while confirm calls getBankcardBrow again, which shows the progress dialog again.
     */
    private void tryAginCards() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("网络连接不稳定，是否重试一次？");
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry sends the whole card request again, and its reply replaces the
                        // list contents.
                        getBankcardBrow();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Renders bound cards from the list it is given. It keeps a reference to beanList itself, so
     * the activity's clear and add calls change what it reports.
     */
    private class MyAdapter extends BaseAdapter {
        // 上下文对象
        private Context mContext;
        // 数据集合
        private List<BankcardBean> mList;
        // 用于填充布局
        private LayoutInflater mInflater;

        public MyAdapter(Context context, List<BankcardBean> list) {
            this.mContext = context;
            this.mList = list;
            this.mInflater = LayoutInflater.from(this.mContext);
        }

        public int getCount() {
            return this.mList.size();
        }

        public Object getItem(int position) {
            return this.mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is supplied. Otherwise it reuses the
         * ViewHolder stored in the view's tag, then fills the row from the bean at this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.my_bank_card_one, null);

                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.my_bank_card_one_iv);
                holder.textView1 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv1);
                holder.textView2 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv2);
                holder.textView3 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv3);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BankcardBean bean = mList.get(position);
            // Shows only the last four digits when the number is longer than four. For example,
            // "6222021234567890" shows "7890", and a number of four or fewer characters is shown
            // whole.
            if (bean.getCARDNO().length() > 4) {
                String cardNO = bean.getCARDNO().substring(bean.getCARDNO().length() - 4, bean.getCARDNO().length());
                holder.textView2.setText(cardNO);
            } else {
                holder.textView2.setText(bean.getCARDNO());
            }

            String bankCode = bean.getBANKCODE();

            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(bankCode)) {
                // Drops the first character of the bank code to build the asset name. For example,
                // a code "X105" would load icon_bank/bank_105.png.
                String bankcode = bean.getBANKCODE().substring(1);
                // 转换为图片
                try {
                    InputStream is = mContext.getAssets().open("icon_bank/bank_" + bankcode + ".png");
                    try {
                        // The finally block closes the stream even if decoding throws. A missing
                        // asset ends in the IOException branch with bitmap still null.
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLogger.d("MyBankCardActivity转换图片错误");
                }
            }
            // A missing asset or undecodable image leaves bitmap null, and the row then falls back
            // to the generic bank_yl drawable.
            if (bitmap == null) {
                holder.imageView.setImageResource(R.drawable.bank_yl);
            } else {
                holder.imageView.setImageBitmap(bitmap);
            }

            holder.textView1.setText(bean.getBANKNAME());

            return convertView;

        }
    }

    /**
     * Caches a row's child views in its tag so that recycled rows skip the findViewById lookups.
     */
    public final class ViewHolder {
        public ImageView imageView;
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
    }


}
