/*
 * Binds a list of AdviseBean entries into RecyclerView rows that show a title, a subtitle and a
 * Glide-loaded thumbnail. Each row's click handler is attached once, when its holder is created.
 * On a click it looks up the bean by the holder's current adapter position and opens H5Activity
 * with the bean's content URL and share fields. A click on the first row also sends a custom
 * StatService event. The list is held by reference, so changes to it only appear after the caller
 * notifies the adapter.
 */
package com.renvora.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvora.guide.AdviseBean;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.tencent.stat.StatService;

import java.util.List;

public class AdviseListAdapter extends RecyclerView.Adapter<AdviseListAdapter.ViewHolder> {
    private List<AdviseBean> adviseBeanList;
    private Context context;

    public AdviseListAdapter(List<AdviseBean> adviseBeanList, Context context) {
        this.adviseBeanList = adviseBeanList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so RecyclerView adds the row itself while the
        // layout params still come from parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advise, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        /**
         * 点击事件
         */
        holder.ll_advise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onCreateViewHolder", "点击了");
                // Read at click time rather than captured during a bind, because the same holder
                // is recycled across positions.
                int position = holder.getAdapterPosition();
                AdviseBean bean = adviseBeanList.get(position);

                // 跳转
                Intent intent = new Intent(context, H5Activity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("url", bean.getContentUrl());
                intent.putExtra("shareTitle", bean.getTitle());
                intent.putExtra("shareSubtitle", bean.getSubtitle());
                intent.putExtra("shareImg", bean.getThumbnailUrl());
                intent.putExtra("shareLevel", 3);
                context.startActivity(intent);

                // Only the row at position 0 is tracked, as event "home_ad_1", with no key-value
                // properties.
                if (position == 0) {
                    StatService.trackCustomKVEvent(context, "home_ad_1", null);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AdviseBean bean = adviseBeanList.get(position);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_subtitle.setText(bean.getSubtitle());
        // Glide ties the request to the context's lifecycle and replaces any earlier load into the
        // same recycled ImageView.
        Glide.with(context).load(bean.getThumbnailUrl()).into(holder.iv_thumbnail);
    }

    @Override
    public int getItemCount() {
        return adviseBeanList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_subtitle;
        ImageView iv_thumbnail;
        LinearLayout ll_advise;

        public ViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_subtitle = view.findViewById(R.id.tv_subtitle);
            iv_thumbnail = view.findViewById(R.id.iv_thumbnail);
            ll_advise = view.findViewById(R.id.ll_advise);
        }
    }
}
