/*
 * Binds JLCardTradeInResultActivity's four @BindView TextViews to their layout views and clears
 * them again on unbind.
 */
package com.renvora.jlcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class JLCardTradeInResultActivity_ViewBinding implements Unbinder {
    private JLCardTradeInResultActivity target;

    @UiThread
    public JLCardTradeInResultActivity_ViewBinding(JLCardTradeInResultActivity target) {
        // Uses the window's decor view as the root to search for the views.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public JLCardTradeInResultActivity_ViewBinding(JLCardTradeInResultActivity target, View source) {
        this.target = target;

        // Each view must exist and be a TextView; the field description string is used in the
        // error if it is not. The fields are package-private, so they are assigned directly.
        target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
        target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
        target.tv_card_type = Utils.findRequiredViewAsType(source, R.id.tv_card_type, "field 'tv_card_type'", TextView.class);
        target.tv_card_no = Utils.findRequiredViewAsType(source, R.id.tv_card_no, "field 'tv_card_no'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        JLCardTradeInResultActivity target = this.target;
        // unbind may run only once: clearing target makes a second call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_amount = null;
        target.tv_type = null;
        target.tv_card_type = null;
        target.tv_card_no = null;
    }
}
