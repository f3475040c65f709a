/*
 * Adapts a list of BluetoothDevice to two-line rows using the platform simple_list_item_2 layout.
 * The first line shows the device name, falling back to the address, and the second line shows the
 * address.
 */
package com.renvora.k200G;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of found Bluetooth readers: name and address.
 */
public class Device_Adapter extends BaseAdapter {

    private final Context context;
    /**
     * May be null, in which case getCount reports no rows.
     */
    private List<BluetoothDevice> list;

    public Device_Adapter(Context context, List<BluetoothDevice> list, ListView listView) {
        this.context = context;
        this.list = list;
    }

    /**
     * Takes the given list itself; call notifyDataSetChanged to show it.
     */
    public void setList(List<BluetoothDevice> list) {
        // The caller keeps sharing this list, so later changes to it also appear after
        // notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        // Only called for positions below getCount, so the list is non-null here.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only their texts are replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = getItem(position);
        // A device whose name is unknown can report null or empty, and then the address fills both
        // lines.
        String name = device.getName();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(name) ? device.getAddress() : name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
        return convertView;
    }
}
