/*
 * Backs the ad list on the transaction success screen. Each row shows one ad's thumbnail, loaded
 * by Glide. Tapping a row opens that ad's content address in the in-app web page screen, with the
 * ad's title. The list passed to the constructor is used directly for the row count, binding and
 * click lookups.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvora.guide.ConfigAds;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;

import java.util.List;

public class BizdealSuccessAdapter extends RecyclerView.Adapter<BizdealSuccessAdapter.ViewHolder>{
    private Context context;
    private List<ConfigAds> configAds;

    public BizdealSuccessAdapter(Context context,List<ConfigAds> configAds){
        this.context = context;
        this.configAds  = configAds;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_payadver,parent,false);
        final ViewHolder holder = new ViewHolder(view);
        // The listener is set once per holder and reads the holder's current adapter position at
        // click time. This keeps it pointing at the right ad after the holder is rebound to
        // another row.
        holder.iv_payadver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                ConfigAds configAd = configAds.get(position);
                H5Activity.newInstance(context,configAd.getTitle(),configAd.getContentUrl());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConfigAds configData = configAds.get(position);
        // Loading into the same ImageView replaces any earlier Glide request for it, so a recycled
        // row does not end up with the previous ad's image.
        Glide.with(context).load(configData.getThumbnailUrl()).into(holder.iv_payadver);
    }

    @Override
    public int getItemCount() {
        return configAds.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_payadver;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_payadver = (ImageView) itemView.findViewById(R.id.iv_payadver);
        }
    }
}
