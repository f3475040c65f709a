/*
 * Binds each BlueDeviceBean to a row showing the device name and a bound or bind label. Taps go to
 * the listener set through setOnecyItemClickListener, with the current list and the row's
 * position. The list is held by reference, so the screen's changes show only after updateData or
 * another notify call.
 */
package com.renvora.myDevice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.myDevice.bean.BlueDeviceBean;

import java.util.List;

/**
 * Rows of the Bluetooth readers found by the search: name and whether it is now bound. A tap
 * reports the list and the row's position.
 */
public class SearchBleDeviceAdapter extends RecyclerView.Adapter<SearchBleDeviceAdapter.Holder> {

    public interface OnRecyItemClickListener {
        void onItemClick(List<BlueDeviceBean> list, int position);
    }

    private final Context context;
    /**
     * Not copied; may be null, which getItemCount reports as no rows.
     */
    private List<BlueDeviceBean> list;
    private OnRecyItemClickListener listener;

    public SearchBleDeviceAdapter(Context context, List<BlueDeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnecyItemClickListener(OnRecyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the given list itself (the screen passes the one it keeps) and redraws.
     */
    public void updateData(List<BlueDeviceBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.uibase_item_ble_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        BlueDeviceBean bean = list.get(position);
        // A device that reported no name gives null here, which leaves the row's name empty.
        holder.name.setText(bean.getDevice().getName());
        holder.status.setText(bean.isBindStatus() ? R.string.uibase_device_bound : R.string.uibase_device_bind);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if (listener != null) {
                    // getAdapterPosition rather than the bind-time position, so a tap after rows
                    // moved reports the current index; it is -1 (NO_POSITION) while a change is
                    // still pending.
                    listener.onItemClick(list, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // 0 for a null list means no row is bound, so onBindViewHolder never reads a null list.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.uibase_device_name);
            status = (TextView) itemView.findViewById(R.id.uibase_device_status);
        }
    }
}
