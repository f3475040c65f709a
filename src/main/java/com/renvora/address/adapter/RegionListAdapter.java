/*
 * Turns a list of RegionBean rows into views that show each region's name, inflating
 * address_region_item1 only when no recycled view is offered. A Holder kept in the view's tag
 * stores the looked-up TextView, so when a view is reused getHolder finds it again and getView
 * only sets the text.
 */
package com.renvora.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.mpos.bean.RegionBean;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;

import java.util.ArrayList;

public class RegionListAdapter extends MyBaseAdapter<RegionBean> {
    private ArrayList<RegionBean> rbs;
    private Context context;
    private LayoutInflater inflater ;

    public RegionListAdapter(ArrayList<RegionBean> rbs, Context context) {
        this.context = context;
        this.rbs = rbs;
        inflater= LayoutInflater.from(context);
        // The same ArrayList reference goes into the inherited list field without being copied, so
        // later changes to the caller's list are seen there too.
        list = rbs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView= inflater.inflate(R.layout.address_region_item1, null);
        }
        RegionBean b = getItem(position);
        String region_NAME = b.getREGION_NAME();
        Holder holder = getHolder(convertView);
        holder.tv_region_name.setText(region_NAME);
        return convertView;
    }

    private Holder getHolder(View convertView) {
        Holder holder = (Holder) convertView.getTag();
        // A view that has no tag yet gets a new Holder, which stays in the tag so findViewById
        // runs once per row view.
        if(holder==null){
            holder=new Holder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    static class Holder{
        TextView tv_region_name;

        public Holder (View convertView){
            tv_region_name = (TextView) convertView.findViewById(R.id.tv_region_name);
        }
    }
}
