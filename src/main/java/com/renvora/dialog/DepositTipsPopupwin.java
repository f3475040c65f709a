package com.renvora.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * Short explanation of the service deposit, shown beside the tips icon; a touch outside closes it.
 */
public class DepositTipsPopupwin extends PopupWindow {

    public DepositTipsPopupwin(Activity activity) {
        super(activity);
        TextView tips = new TextView(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics());
        tips.setPadding(padding, padding, padding, padding);
        tips.setTextColor(activity.getResources().getColor(R.color.white));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tips.setMaxWidth(activity.getResources().getDisplayMetrics().widthPixels / 2);
        tips.setText(R.string.uibase_deposit_tips);
        setContentView(tips);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Shows the tips to the right of the anchor, top-aligned with it.
     */
    public void showRight(View anchor) {
        showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
    }
}
