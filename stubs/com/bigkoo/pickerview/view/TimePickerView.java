// Stand-in for Android-PickerView (com.bigkoo.pickerview): a dialog with one wheel per shown column
// (year, month, day, hour, minute, second); on confirm it hands the picked date, kept inside the
// range, to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;
    private final Calendar mStartDate;
    private final Calendar mEndDate;
    private final Calendar mDate;

    /**
     * Built by TimePickerBuilder. Any of the calendars may be null: no bound, or today.
     */
    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          Calendar startDate, Calendar endDate, Calendar date) {
        mContext = context;
        mListener = listener;
        mType = type;
        mStartDate = startDate;
        mEndDate = endDate;
        mDate = date;
    }

    public void show() {
        final Calendar initial = clamp(mDate != null ? (Calendar) mDate.clone() : Calendar.getInstance());
        final LinearLayout columns = new LinearLayout(mContext);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        columns.setGravity(Gravity.CENTER);
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= mType.length || !mType[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(mContext);
            if (i == YEAR) {
                picker.setMinValue(mStartDate != null ? mStartDate.get(Calendar.YEAR) : 1900);
                picker.setMaxValue(mEndDate != null ? mEndDate.get(Calendar.YEAR) : 2100);
            } else if (i == MONTH) {
                // Months run from 1 to 12 in every year here, unlike the library, which narrows
                // the month, day and time wheels at the first and last year of the range; here a
                // date outside the range is only moved to the nearest bound when the user
                // confirms.
                picker.setMinValue(1);
                picker.setMaxValue(12);
            } else if (i == DAY) {
                picker.setMinValue(1);
                picker.setMaxValue(initial.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                picker.setMinValue(0);
                picker.setMaxValue(initial.getActualMaximum(FIELDS[i]));
            }
            picker.setValue(initial.get(FIELDS[i]) + (i == MONTH ? 1 : 0));
            pickers[i] = picker;
            columns.addView(picker);
            TextView label = new TextView(mContext);
            label.setText(LABELS[i]);
            columns.addView(label);
        }
        // The number of days follows the year and month shown.
        NumberPicker.OnValueChangeListener daysFollow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (pickers[DAY] != null) {
                    pickers[DAY].setMaxValue(read(pickers, initial).getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }
        };
        if (pickers[YEAR] != null) {
            pickers[YEAR].setOnValueChangedListener(daysFollow);
        }
        if (pickers[MONTH] != null) {
            pickers[MONTH].setOnValueChangedListener(daysFollow);
        }
        new AlertDialog.Builder(mContext)
                .setView(columns)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // The view handed on is the layout of the wheels, whereas the library
                            // hands on the view given to show(View), which is null after a plain
                            // show().
                            mListener.onTimeSelect(clamp(read(pickers, initial)).getTime(), columns);
                        }
                    }
                })
                .show();
    }

    /**
     * The date of the shown wheels; hidden columns keep the value of the date the picker opened on.
     */
    private Calendar read(NumberPicker[] pickers, Calendar initial) {
        Calendar picked = (Calendar) initial.clone();
        picked.set(Calendar.DAY_OF_MONTH, 1);
        if (pickers[YEAR] != null) {
            picked.set(Calendar.YEAR, pickers[YEAR].getValue());
        }
        if (pickers[MONTH] != null) {
            picked.set(Calendar.MONTH, pickers[MONTH].getValue() - 1);
        }
        int day = pickers[DAY] != null ? pickers[DAY].getValue() : initial.get(Calendar.DAY_OF_MONTH);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = DAY + 1; i < FIELDS.length; i++) {
            if (pickers[i] != null) {
                picked.set(FIELDS[i], pickers[i].getValue());
            }
        }
        return picked;
    }

    private Calendar clamp(Calendar date) {
        if (mStartDate != null && date.before(mStartDate)) {
            return (Calendar) mStartDate.clone();
        }
        if (mEndDate != null && date.after(mEndDate)) {
            return (Calendar) mEndDate.clone();
        }
        return date;
    }
}
