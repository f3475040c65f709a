/*
 * Shows a repayment plan that the caller built and passed in, rather than one fetched from the
 * server. onCreate reads a LocalLoanBillList from the intent extras and keeps its list in mLists.
 * It then finds the list view and attaches a BillAdapter, which reads mLists for every row. Each
 * row shows the amount due for one period and that period's label.
 */
package com.renvora.loan;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.loan.bean.LocalLoanBillList;
import com.renvora.mpos.R;

import java.util.List;

/**
 * 本地还款计划
 */

public class LocalLoanBillActivity extends BaseActivity {
    /**
     * Rows to display; taken from the intent in onCreate, and null when the activity was started
     * without extras.
     */
    private List<LocalLoanBillList.LoanBIllBean> mLists;
    private LocalLoanBillList localLoanBillList;
    private ListView mListView;
    private BillAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_bill_activity);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Expects a LocalLoanBillList stored as a Serializable extra under the key "BILL".
            localLoanBillList = (LocalLoanBillList) getIntent().getExtras().getSerializable("BILL");
            mLists = localLoanBillList.getList();
        }
        initView();
        // Created after initView so that mListView already exists. The adapter is attached once,
        // and nothing in this class tells it the data has changed afterwards.
        adapter = new BillAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getBillList();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_title.setText(getResources().getString(R.string.loan));
        mListView = (ListView) findViewById(R.id.mlistview);

    }

    private void getBillList() {
    }

    class BillAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // no bill passed in the intent: show an empty list
            return mLists == null ? 0 : mLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                // Inflates a row only when there is no recycled view, and caches its two text
                // views in a ViewHolder tag.
                convertView = View.inflate(LocalLoanBillActivity.this, R.layout.local_bil_item, null);
                holder = new ViewHolder();
                holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
                holder.tv_period = (TextView) convertView.findViewById(R.id.tv_period);
                convertView.setTag(holder);
            }
            LocalLoanBillList.LoanBIllBean bean = mLists.get(position);
            // The amount is shown as given with 元 appended and no scaling, so "300" shows as 300元,
            // unlike the cents conversion on the swipe order list.
            holder.tv_amount.setText(bean.getPayAmount() + "元");
            holder.tv_period.setText(bean.getPeriod());
            return convertView;
        }
    }

    public static class ViewHolder {
        TextView tv_amount; //应还金额
        TextView tv_period; //第几期
    }

}
