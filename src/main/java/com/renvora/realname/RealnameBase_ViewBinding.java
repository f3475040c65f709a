/*
 * Binds RealnameBase's two layout fields to required views found under a source view and clears
 * them on unbind, in the Butter Knife binding pattern.
 */
package com.renvora.realname;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class RealnameBase_ViewBinding implements Unbinder {
    private RealnameBase target;

    @UiThread
    public RealnameBase_ViewBinding(RealnameBase target) {
        // Searches from the window's decor view, covering the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RealnameBase_ViewBinding(RealnameBase target, View source) {
        this.target = target;
        target.ll_realname_phone = Utils.findRequiredView(source, R.id.ll_realname_phone, "field 'll_realname_phone'");
        target.realname_base_activity_layout4 = Utils.findRequiredView(source, R.id.realname_base_activity_layout4, "field 'realname_base_activity_layout4'");
    }

    @Override
    @CallSuper
    public void unbind() {
        RealnameBase target = this.target;
        // Calling unbind twice throws, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ll_realname_phone = null;
        target.realname_base_activity_layout4 = null;
    }
}
