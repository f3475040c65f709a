package com.renvora.repaycreditcard.wheelView.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the items of a WheelView.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * The view of one item.
     *
     * @param index      0 to getItemsCount() - 1
     * @param cachedView a view this adapter made before, to reuse; may be null
     * @param parent     the view group the item goes into; the wheel passes null, as it draws
     *                   its items itself
     */
    View getItem(int index, View cachedView, ViewGroup parent);
}
