/*
 * Supplies the package grid of the phone-number screen from a list it shares with that screen,
 * which empties and refills the list and then calls notifyDataSetChanged. Each cell shows a
 * package's price with 元 appended and its flow value. Recycled views are reused, and a Holder
 * cached in each view's tag saves repeated findViewById lookups.
 */
package com.renvora.chargeFlow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.chargeFlow.bean.FlowChargeAmount;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;

import java.util.ArrayList;

public class FlowChargeAmountAdapter extends MyBaseAdapter<FlowChargeAmount>{

  private static final String TAG = FlowChargeAmountAdapter.class.getSimpleName();
  private LayoutInflater layoutInflater;
  private Context context;
  private ArrayList<FlowChargeAmount> flowList;
  /**
   * Static, so all instances share one selection index; it starts at -1 and the activity sets it
   * on item clicks and after each query.
   */
  public static int choosed=-1;
  public FlowChargeAmountAdapter(Context context, ArrayList<FlowChargeAmount> flowList) {
    this.context=context;
    this.layoutInflater = LayoutInflater.from(this.context);
    this.flowList=flowList;
  }

  @Override
  public int getCount() {
    return flowList.size();
  }

  @Override
  public FlowChargeAmount getItem(int position) {
    return flowList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they change whenever the list is refilled.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view=convertView;
    if (view==null){
      view=layoutInflater.inflate(R.layout.chargeflow_amount_item, null);
    }
    Holder holder=getHolder(view);
    FlowChargeAmount flowChargeAmount = flowList.get(position);
    holder.tv_amount.setText(flowChargeAmount.getINPRICE()+"元");
    holder.tv_flow.setText(flowChargeAmount.getP());
    return view;
  }

  private Holder getHolder(View view) {
    // The first call on a newly inflated view finds no tag and attaches a new Holder; later calls
    // on the recycled view reuse it.
    Holder holder = (Holder) view.getTag();
    if (holder == null) {
      holder = new Holder(view);
      view.setTag(holder);
    }
    return holder;
  }

  static class Holder{
    TextView tv_flow,tv_amount;
    RelativeLayout rl_bg;
    public Holder(View view) {
      tv_flow=(TextView) view.findViewById(R.id.tv_flow);
      tv_amount=(TextView) view.findViewById(R.id.tv_amount);
      rl_bg=(RelativeLayout)view.findViewById(R.id.rl_bg);
    }
  }

}
