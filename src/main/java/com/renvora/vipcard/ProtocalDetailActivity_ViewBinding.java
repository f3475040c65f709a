/*
 * Binds the protocol detail activity's one TextView field from its layout at construction and sets
 * it back to null in unbind, which may run only once per binding object.
 */
package com.renvora.vipcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class ProtocalDetailActivity_ViewBinding implements Unbinder {
  private ProtocalDetailActivity target;

  @UiThread
  public ProtocalDetailActivity_ViewBinding(ProtocalDetailActivity target) {
    // Searching the window's decor view means the layout must already be set on the activity, or
    // the required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProtocalDetailActivity_ViewBinding(ProtocalDetailActivity target, View source) {
    this.target = target;

    target.tv_protocal_detail = Utils.findRequiredViewAsType(source, R.id.tv_protocal_detail, "field 'tv_protocal_detail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProtocalDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_protocal_detail = null;
  }
}
