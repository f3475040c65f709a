/*
 * Binds BorrowLoanResultActivity's two TextView fields, routes taps on the borrow button to
 * onClickView, and clears both in unbind. With only the activity given, views are looked up from
 * its decor view, and a missing or wrongly typed view makes binding throw.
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

public class BorrowLoanResultActivity_ViewBinding implements Unbinder {
    private BorrowLoanResultActivity target;

    /**
     * Held so unbind can remove the button's listener.
     */
    private View view2131296413;

    @UiThread
    public BorrowLoanResultActivity_ViewBinding(BorrowLoanResultActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BorrowLoanResultActivity_ViewBinding(final BorrowLoanResultActivity target, View source) {
        this.target = target;

        View view;
        target.tv_avaliable = Utils.findRequiredViewAsType(source, R.id.tv_avaliable, "field 'tv_avaliable'", TextView.class);
        target.tv_jlcard = Utils.findRequiredViewAsType(source, R.id.tv_jlcard, "field 'tv_jlcard'", TextView.class);
        view = Utils.findRequiredView(source, R.id.borrow_btn, "method 'onClickView'");
        view2131296413 = view;
        // Debounced, so rapid repeat taps reach onClickView once.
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
        BorrowLoanResultActivity target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_avaliable = null;
        target.tv_jlcard = null;

        // The listener is detached before the reference is dropped, so the button stops calling
        // into the activity.
        view2131296413.setOnClickListener(null);
        view2131296413 = null;
    }
}
