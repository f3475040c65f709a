/*
 * Shows the bill list passed in by LoanMainActivity. onCreate reads the serialized LoanBillList
 * from the "BILLLIST" extra. initView fills a summary header from the list's overall amount, its
 * overdue flag and its first entry, and BillAdapter renders one row per entry of the same list.
 * Tapping a row opens LoanSwipeActivity with that entry's loan order id. The list field is shared
 * by the header, the adapter and the click handler, so all three see the same entries.
 */
package com.renvora.loan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.loan.bean.LoanBillList;
import com.renvora.mpos.R;

import java.util.ArrayList;
import java.util.List;

public class LoanBillListActivity extends BaseActivity
{
    private ListView mlistview;
    private LoanBillList loanBillList;
    /**
     * Starts empty and is replaced by the bean's DATAS list when the extra is present; the adapter
     * reads this field on every call.
     */
    private List<LoanBillList.LoanBIllBean> list = new ArrayList<>();
    private BillAdapter adapter;
    private TextView tv_date;
    private TextView tv_avaliable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_bill_activity);
        adapter = new BillAdapter();
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            // The key must match the one LoanMainActivity writes with putSerializable.
            loanBillList = (LoanBillList) getIntent().getExtras().getSerializable("BILLLIST");
            list = loanBillList.getDATAS();
        }
        initView();
    }

    private void initView()
    {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText(getResources().getString(R.string.loan));

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_avaliable = (TextView) findViewById(R.id.tv_avaliable);
        mlistview = (ListView) findViewById(R.id.mlistview);
        // Expects loanBillList to be set and DATAS to hold at least one entry; LoanMainActivity
        // only shows the entry that opens this screen when the list is non-empty.
        Double amount = Double.parseDouble(loanBillList.getAMOUNT());
        LoanBillList.LoanBIllBean bean = list.get(0);
        // Amounts are strings in hundredths of the shown unit: "12345" parses to 12345.0 and shows
        // as "123.45", while zero or a negative value shows "0.00".
        if (amount > 0)
        {
            tv_avaliable.setText(String.format("%.02f", (amount / 100)));
        }
        else
        {
            tv_avaliable.setText("0.00");
        }

        // Flag "0" shows the first entry's repay time with a due suffix; any other value shows a
        // fixed label that includes overdue amounts.
        if (loanBillList.getOVERDUE_FLAG().equals("0"))
        {
            tv_date.setText(bean.getRepay_time() + "应还");
        }
        else
        {
            tv_date.setText("本期应还(含逾期)");
        }

        adapter = new BillAdapter();
        mlistview.setAdapter(adapter);
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LoanBillListActivity.this, LoanSwipeActivity.class);
                // position indexes list directly, matching getItem, so row order and list order
                // must stay the same.
                intent.putExtra("LOAN_ORDER_ID", list.get(position).getLoan_order_id());
                startActivity(intent);
                switchPage();
            }
        });
    }

    class BillAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id does not stay with its entry if the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            View view = convertView;
            // A recycled row already carries its ViewHolder as its tag, so the findViewById
            // lookups run only when a new row is inflated.
            if (convertView != null)
            {
                holder = (ViewHolder) convertView.getTag();
            }
            else
            {
                view = View.inflate(LoanBillListActivity.this, R.layout.loan_bill_list_item, null);
                holder = new ViewHolder();
                holder.tv_loan_money = (TextView) view.findViewById(R.id.tv_loan_money);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_repay_money = (TextView) view.findViewById(R.id.tv_repay_money);
                view.setTag(holder);
            }
            LoanBillList.LoanBIllBean bean = list.get(position);

            // Uses the same hundredths rule as the header, so "500" shows as "借款5.00元".
            Double loanMoney = Double.parseDouble(bean.getLoan_amount());
            if (loanMoney > 0)
            {
                holder.tv_loan_money.setText("借款" + String.format("%.02f", (loanMoney / 100)) + "元");
            }
            else
            {
                holder.tv_loan_money.setText("借款0.00元");

            }

            Double repayMoney = Double.parseDouble(bean.getAmount());
            if (repayMoney > 0)
            {
                holder.tv_repay_money.setText(String.format("%.02f", (repayMoney / 100)));
            }
            else
            {
                holder.tv_repay_money.setText("0.00");
            }

            String repay_time = bean.getRepay_time();
            // Each hyphen becomes a slash, so "a-b-c" shows as "a/b/c"; a null or empty time
            // clears the text so a recycled row does not keep its old value.
            if (!TextUtils.isEmpty(repay_time))
            {
                holder.tv_time.setText(repay_time.replaceAll("-", "/"));
            }
            else
            {
                holder.tv_time.setText("");
            }
            return view;
        }
    }


    /**
     * Caches the three text views of a row so getView can refill them without lookups.
     */
    public static class ViewHolder
    {
        TextView tv_loan_money;
        TextView tv_time;
        TextView tv_repay_money;
    }
}
