/*
 * Shows a list of bank cards in a RecyclerView, one row per CreditcardBean with its bank name,
 * card type and card number. The adapter keeps the list it was given, not a copy, so getItemCount
 * and onBindViewHolder read that same list; a caller that changes it must notify the adapter
 * before new rows appear.
 */
package com.renvora.my.bankcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditcardBeanList;

import java.util.List;

public class CreditcardListAdapter extends RecyclerView.Adapter<CreditcardListAdapter.ViewHolder> {
    private Context context;
    private List<CreditcardBeanList.CreditcardBean> creditcardBeanList;

    public CreditcardListAdapter(Context context,List<CreditcardBeanList.CreditcardBean> creditCardNumList) {
        this.context = context;
        creditcardBeanList = creditCardNumList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the row take the parent's layout
        // params while the RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_credit_card, parent,false
        );
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CreditcardBeanList.CreditcardBean bean = creditcardBeanList.get(position);
        holder.tv_bank_name.setText(bean.getBANK_NAME());
        holder.tv_card_type.setText(bean.getCARD_TYPE());
        holder.tv_bank_num.setText(bean.getCARD_NO());
    }

    @Override
    public int getItemCount() {
        return creditcardBeanList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_bank_name;
        TextView tv_card_type;
        TextView tv_bank_num;

        public ViewHolder(View view) {
            super(view);
            // These lookups run once per inflated row, and recycled holders reuse them in
            // onBindViewHolder.
            tv_bank_name = ((TextView) view.findViewById(R.id.tv_bank_name));
            tv_card_type = ((TextView) view.findViewById(R.id.tv_card_type));
            tv_bank_num = ((TextView) view.findViewById(R.id.tv_bank_num));
        }
    }
}
