/*
 * Binds LoanSwipeActivity's view fields to views looked up by id and routes clicks on btn_protocal
 * to onClickView; unbind clears the fields and that listener. The one-argument constructor
 * searches the window's decor view, so it must run after the activity has set its content view.
 */
package com.renvora.loan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;
import com.renvora.view.MyCirleProgressbar;

public class LoanSwipeActivity_ViewBinding implements Unbinder {
    private LoanSwipeActivity target;

    /**
     * Keeps the button view so unbind can still remove its click listener after the target's field
     * is cleared.
     */
    private View view2131296479;

    @UiThread
    public LoanSwipeActivity_ViewBinding(LoanSwipeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoanSwipeActivity_ViewBinding(final LoanSwipeActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view has another type, and the
        // message names the field.
        target.tv_avaliable = Utils.findRequiredViewAsType(source, R.id.tv_avaliable, "field 'tv_avaliable'", TextView.class);
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", MyCirleProgressbar.class);
        target.tv_period_count = Utils.findRequiredViewAsType(source, R.id.tv_period_count, "field 'tv_period_count'", TextView.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_protocal, "field 'btn_protocal' and method 'onClickView'");
        target.btn_protocal = Utils.castView(view, R.id.btn_protocal, "field 'btn_protocal'", Button.class);
        view2131296479 = view;
        // The debouncing listener drops further clicks that arrive right after one was handled, so
        // a quick double tap calls onClickView once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickView(clicked);
            }
        });
        target.mlistview1 = Utils.findRequiredViewAsType(source, R.id.mlistview1, "field 'mlistview1'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoanSwipeActivity target = this.target;
        // Clearing target first makes a second unbind call fail here instead of touching fields
        // that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_avaliable = null;
        target.progressbar = null;
        target.tv_period_count = null;
        target.tv_time = null;
        target.btn_protocal = null;
        target.mlistview1 = null;

        view2131296479.setOnClickListener(null);
        view2131296479 = null;
    }
}
