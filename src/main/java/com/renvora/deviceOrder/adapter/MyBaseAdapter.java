package com.renvora.deviceOrder.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the items in {@link #list}; subclasses draw the rows. addAll and clearItem
 * do not refresh the list view: callers call notifyDataSetChanged.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected List<T> list = new ArrayList<>();

    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public void clearItem() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
