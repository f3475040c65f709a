/*
 * Feeds the wheel its items from an array: for each index getItem fills a TextView with that
 * element's text and restyles it through configureTextView, reusing the cached view when it is a
 * TextView.
 */
package com.renvora.repaycreditcard.wheelView.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items from an array, each shown as one line of centred text. Subclasses restyle the
 * text in {@link #configureTextView(TextView)}.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    private static final int DEFAULT_TEXT_SIZE = 24;

    private final Context context;
    private final T[] items;
    /**
     * Read on every getItem call, so a change through setTextSize only reaches items built or
     * reused after it.
     */
    private int textSize = DEFAULT_TEXT_SIZE;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public int getItemsCount() {
        // A null array counts as empty, so getItem then returns null for every index.
        return items == null ? 0 : items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        T item = items[index];
        // CharSequence items keep their styling spans; anything else goes through String.valueOf,
        // so a null element shows "null".
        view.setText(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
        configureTextView(view);
        return view;
    }

    /**
     * Styles an item's text: colour, size, centred on one line.
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setSingleLine(true);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
