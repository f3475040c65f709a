/*
 * Connects BorrowLoan3Activity's annotated TextView fields and its click handler to views in its
 * layout, and undoes this in unbind. The one-argument constructor searches from the window's decor
 * view. The two-argument form looks up each required view by ID, and the lookup throws if a view
 * is missing or has the wrong type. It attaches debouncing listeners to the next button and the
 * agreement row, and both call onClickView. Those two views are kept in fields so unbind can clear
 * their listeners.
 */
package com.renvora.loan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class BorrowLoan3Activity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, so a second unbind call finds null and throws.
     */
    private BorrowLoan3Activity target;

    /**
     * Kept only so unbind can detach the next button's listener.
     */
    private View view2131296466;
    /**
     * Kept only so unbind can detach the agreement row's listener.
     */
    private View view2131297013;

    @UiThread
    public BorrowLoan3Activity_ViewBinding(BorrowLoan3Activity target) {
        // Needs the layout to be set already, which onCreate ensures by calling setContentView
        // before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BorrowLoan3Activity_ViewBinding(final BorrowLoan3Activity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the ID is absent or the view is not a TextView. The
        // quoted text names the field in that error.
        target.tv_loan_money = Utils.findRequiredViewAsType(source, R.id.tv_loan_money, "field 'tv_loan_money'", TextView.class);
        target.tv_receive_account = Utils.findRequiredViewAsType(source, R.id.tv_receive_account, "field 'tv_receive_account'", TextView.class);
        target.tv_date_rate = Utils.findRequiredViewAsType(source, R.id.tv_date_rate, "field 'tv_date_rate'", TextView.class);
        // The field tv_nmae is bound to the view R.id.tv_name.
        target.tv_nmae = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_nmae'", TextView.class);
        target.tv_id_no = Utils.findRequiredViewAsType(source, R.id.tv_id_no, "field 'tv_id_no'", TextView.class);
        target.tv_start_end_time = Utils.findRequiredViewAsType(source, R.id.tv_start_end_time, "field 'tv_start_end_time'", TextView.class);
        target.tv_repay_date = Utils.findRequiredViewAsType(source, R.id.tv_repay_date, "field 'tv_repay_date'", TextView.class);
        target.tv_loan_term = Utils.findRequiredViewAsType(source, R.id.tv_loan_term, "field 'tv_loan_term'", TextView.class);
        target.tv_repay_account = Utils.findRequiredViewAsType(source, R.id.tv_repay_account, "field 'tv_repay_account'", TextView.class);
        target.tv_loan_union = Utils.findRequiredViewAsType(source, R.id.tv_loan_union, "field 'tv_loan_union'", TextView.class);
        target.tv_protoal = Utils.findRequiredViewAsType(source, R.id.tv_protoal, "field 'tv_protoal'", TextView.class);
        target.tv_use_type = Utils.findRequiredViewAsType(source, R.id.tv_use_type, "field 'tv_use_type'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClickView'");
        view2131296466 = view;
        // Debouncing suppresses rapid repeat taps, so a quick double tap on the next button
        // reaches onClickView once instead of queuing two submissions.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_protoal, "method 'onClickView'");
        view2131297013 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickView(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BorrowLoan3Activity target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the bound views.
        target.tv_loan_money = null;
        target.tv_receive_account = null;
        target.tv_date_rate = null;
        target.tv_nmae = null;
        target.tv_id_no = null;
        target.tv_start_end_time = null;
        target.tv_repay_date = null;
        target.tv_loan_term = null;
        target.tv_repay_account = null;
        target.tv_loan_union = null;
        target.tv_protoal = null;
        target.tv_use_type = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // back into the activity.
        view2131296466.setOnClickListener(null);
        view2131296466 = null;
        view2131297013.setOnClickListener(null);
        view2131297013 = null;
    }
}
