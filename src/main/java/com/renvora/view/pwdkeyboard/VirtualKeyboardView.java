/*
 * Builds the whole keyboard in code. The constructor stacks a clickable bar and a three-column
 * GridView in a vertical layout and fills the shared label list. The inner adapter turns each list
 * entry into a key view. Sizes are given in dp and converted with the display density, so the
 * grid's height is set to exactly four rows of keys plus their gaps. The class sets no click
 * listeners itself: callers reach the grid and the bar through the getters.
 */
package com.renvora.view.pwdkeyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * On-screen number keyboard: a bar with a down arrow (to hide it) above a 4 x 3 grid of keys.
 * The keys, by grid position: 0 to 8 are "1" to "9", 9 is ".", 10 is "0" and 11 is backspace;
 * {@link #getValueList()} holds each key's label under "name" (empty for backspace). What a key
 * does is up to the grid's item click listener.
 */
public class VirtualKeyboardView extends LinearLayout {

    /**
     * Key height in dp. The constructor multiplies it by density both for each key and for the
     * grid height, so the two stay in step.
     */
    private static final int KEY_HEIGHT_DP = 52;
    private static final int KEY_COLOR = 0xFFFFFFFF;
    private static final int KEY_PRESSED_COLOR = 0xFFD6D6D6;
    private static final int SPECIAL_KEY_COLOR = 0xFFE8E8E8;
    private static final int DIVIDER_COLOR = 0xFFD6D6D6;
    private static final int TEXT_COLOR = 0xFF333333;

    /**
     * Twelve maps, one per grid position, filled once in the constructor. getValueList returns
     * this same list, and the adapter reads a label from it each time it draws a key.
     */
    private final ArrayList<Map<String, String>> valueList = new ArrayList<Map<String, String>>();
    private final RelativeLayout layoutBack;
    private final GridView gridView;

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This colour fills whatever the children leave uncovered, such as the grid's spacing and
        // top padding.
        setBackgroundColor(DIVIDER_COLOR);
        float density = getResources().getDisplayMetrics().density;

        layoutBack = new RelativeLayout(context);
        layoutBack.setBackgroundColor(SPECIAL_KEY_COLOR);
        // Being clickable, the bar takes touches on it instead of passing them to views below. The
        // hide action is left to whoever gets the bar through getLayoutBack.
        layoutBack.setClickable(true);
        ImageView arrow = new ImageView(context);
        arrow.setImageDrawable(new KeyIconDrawable(KeyIconDrawable.ARROW_DOWN, (int) (24 * density), TEXT_COLOR));
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutBack.addView(arrow, arrowParams);
        // The bar is a fixed 36 dp high, e.g. 108 px at density 3.
        addView(layoutBack, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (36 * density)));

        // Loop index i is one more than the grid position: i from 1 to 9 gives "1" to "9", 10
        // gives ".", 11 gives "0" and 12 gives the empty backspace label.
        for (int i = 1; i <= 12; i++) {
            Map<String, String> map = new HashMap<String, String>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", ".");
            } else if (i == 11) {
                map.put("name", "0");
            } else {
                map.put("name", "");
            }
            valueList.add(map);
        }

        gridView = new GridView(context);
        gridView.setNumColumns(3);
        // At least one pixel even below density 1, so the gaps never vanish; at density 2.75 the
        // cast gives 2 px.
        int gap = Math.max(1, (int) density);
        gridView.setHorizontalSpacing(gap);
        gridView.setVerticalSpacing(gap);
        // Top padding equal to the gap separates the first row from the bar.
        gridView.setPadding(0, gap, 0, 0);
        // A transparent selector keeps the grid from drawing its own highlight, so pressed
        // feedback comes only from each key's background.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(new KeyAdapter((int) (KEY_HEIGHT_DP * density)));
        // Four key heights plus four gaps (three between rows and the top padding). At density 3
        // that is 156 px keys and 3 px gaps, giving 624 + 12 = 636 px.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (KEY_HEIGHT_DP * density) * 4 + gap * 4));
    }

    public GridView getGridView() {
        return gridView;
    }

    /**
     * The keys' labels, by grid position, under "name".
     */
    public ArrayList<Map<String, String>> getValueList() {
        return valueList;
    }

    /**
     * The bar above the keys.
     */
    public RelativeLayout getLayoutBack() {
        return layoutBack;
    }

    /**
     * Item ids are simply the positions.
     */
    private class KeyAdapter extends BaseAdapter {
        private final int keyHeight;

        KeyAdapter(int keyHeight) {
            this.keyHeight = keyHeight;
        }

        @Override
        public int getCount() {
            return valueList.size();
        }

        @Override
        public Object getItem(int position) {
            return valueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view that is not a TextView is replaced. A reused one gets every property
            // set again below, since it may have shown a different key.
            TextView key = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            key.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, keyHeight));
            key.setGravity(Gravity.CENTER);
            key.setTextColor(TEXT_COLOR);
            key.setTextSize(24);
            key.setText(valueList.get(position).get("name"));
            // Positions 9 (".") and 11 (backspace) get the grey special background; the others are
            // white.
            boolean special = position == 9 || position == 11;
            StateListDrawable background = new StateListDrawable();
            // The pressed state is added first because a StateListDrawable uses the first state
            // set that matches, and the empty set matches every state.
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(KEY_PRESSED_COLOR));
            background.addState(new int[0], new ColorDrawable(special ? SPECIAL_KEY_COLOR : KEY_COLOR));
            key.setBackground(background);
            // Only backspace gets an icon, drawn above its empty label. Every other position
            // clears its compound drawables, so a recycled backspace view does not keep the icon.
            if (position == 11) {
                // 28 dp, e.g. 84 px at density 3.
                int size = (int) (28 * getResources().getDisplayMetrics().density);
                key.setCompoundDrawablesWithIntrinsicBounds(null, new KeyIconDrawable(KeyIconDrawable.BACKSPACE, size, TEXT_COLOR), null, null);
            } else {
                key.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return key;
        }
    }
}
