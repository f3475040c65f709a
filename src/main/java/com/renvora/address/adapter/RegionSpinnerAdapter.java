/*
 * Builds the views for a region spinner from a list of RegionBean rows, inflating
 * address_region_item when no recycled view is given and writing each region's name into its
 * region_name TextView. The Holder stored in each view's tag caches that TextView, so reused views
 * skip the lookup and only get new text.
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

public class RegionSpinnerAdapter extends MyBaseAdapter<RegionBean> {
    private ArrayList<RegionBean> rbs;
    private Context context;
    private LayoutInflater inflater ;

    public RegionSpinnerAdapter(ArrayList<RegionBean> rbs, Context context) {
        this.context = context;
        this.rbs = rbs;
        inflater= LayoutInflater.from(context);
        // Assigns the caller's ArrayList itself to the inherited list field, so the adapter sees
        // any later edits made to that list.
        list = rbs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView= inflater.inflate(R.layout.address_region_item, null);
        }
        RegionBean b = getItem(position);
        String region_NAME = b.getREGION_NAME();
        Holder holder = getHolder(convertView);
        holder.region_name.setText(region_NAME);
        return convertView;
    }

    private Holder getHolder(View convertView) {
        Holder holder = (Holder) convertView.getTag();
        // A view without a tag, such as one just inflated, gets its Holder here, and every later
        // pass over that view reuses it.
        if(holder==null){
            holder=new Holder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    static class Holder{
        TextView region_name;

        public Holder (View convertView){
           region_name = (TextView) convertView.findViewById(R.id.region_name);
        }
    }
}
