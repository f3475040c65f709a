/*
 * Connects PayDespoitAuthActivity's annotated fields and click handlers to views in its layout, in
 * the Butter Knife binding pattern. The constructor looks up each required view under the source
 * view and casts it into the activity's field. It also wraps the two click handlers in debouncing
 * listeners. unbind clears the same fields and listeners and may run only once.
 */
package com.renvora.realname;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;
import com.renvora.view.AuthStatusBar;

public class PayDespoitAuthActivity_ViewBinding implements Unbinder {
    private PayDespoitAuthActivity target;

    private View payButtonView;
    private View ruleView;


    @UiThread
    public PayDespoitAuthActivity_ViewBinding(PayDespoitAuthActivity target) {
        // Uses the window's decor view, so the whole activity layout is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayDespoitAuthActivity_ViewBinding(final PayDespoitAuthActivity target, View source) {
        this.target = target;
        target.tv_money = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tv_money'", TextView.class);
        target.tv_deposit_info = Utils.findRequiredViewAsType(source, R.id.tv_deposit_info, "field 'tv_deposit_info'", TextView.class);
        target.auth_status_bar = Utils.findRequiredViewAsType(source, R.id.auth_status_bar, "field 'auth_status_bar'", AuthStatusBar.class);
        // One lookup serves both the button field and its click handler; the view is kept so
        // unbind can remove the listener.
        View view = Utils.findRequiredView(source, R.id.btn_swipe_card_pay_deposit, "field 'btn_swipe_card_pay_deposit' and method 'swipeToPay'");
        target.btn_swipe_card_pay_deposit = Utils.castView(view, R.id.btn_swipe_card_pay_deposit, "field 'btn_swipe_card_pay_deposit'", Button.class);
        payButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.swipeToPay();
            }
        });
        ruleView = Utils.findRequiredView(source, R.id.tv_deposit_rule, "method 'viewRuleDetail'");
        ruleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewRuleDetail();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PayDespoitAuthActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tv_money = null;
        target.tv_deposit_info = null;
        target.auth_status_bar = null;
        target.btn_swipe_card_pay_deposit = null;
        // Removing the listeners drops the views' references to the activity held by the anonymous
        // classes.
        payButtonView.setOnClickListener(null);
        payButtonView = null;
        ruleView.setOnClickListener(null);
        ruleView = null;
    }
}
