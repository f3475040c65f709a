/*
 * Injects the detail screen's views into its fields by looking up each id under a root view, and
 * clears them again on unbind. Each lookup requires the view to exist with the expected type;
 * otherwise the quoted field name appears in the error.
 */
package com.renvora.jlcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvora.mpos.R;
import com.renvora.view.ItemLinearLayoutGray;

public class JLCardStatementDetailActivity_ViewBinding implements Unbinder {
    private JLCardStatementDetailActivity target;

    @UiThread
    public JLCardStatementDetailActivity_ViewBinding(JLCardStatementDetailActivity target) {
        // With no root given, the lookup searches the activity window's decor view, so
        // setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public JLCardStatementDetailActivity_ViewBinding(JLCardStatementDetailActivity target, View source) {
        this.target = target;

        target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
        target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
        target.item_type = Utils.findRequiredViewAsType(source, R.id.item_type, "field 'item_type'", ItemLinearLayoutGray.class);
        target.item_card_no = Utils.findRequiredViewAsType(source, R.id.item_card_no, "field 'item_card_no'", ItemLinearLayoutGray.class);
        target.item_time = Utils.findRequiredViewAsType(source, R.id.item_time, "field 'item_time'", ItemLinearLayoutGray.class);
        target.item_orderid = Utils.findRequiredViewAsType(source, R.id.item_orderid, "field 'item_orderid'", ItemLinearLayoutGray.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        JLCardStatementDetailActivity target = this.target;
        // unbind works only once: the target is dropped first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_type = null;
        target.tv_amount = null;
        target.item_type = null;
        target.item_card_no = null;
        target.item_time = null;
        target.item_orderid = null;
    }
}
