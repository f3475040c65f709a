/*
 * ButterKnife view binding for VipOrderListActivity. A constructor looks up the empty view and the
 * PullRefreshLayout in a source view, with the one-argument form using the window's decor view,
 * and stores them in the activity's fields; unbind sets them back to null.
 */
package com.renvora.vipcard.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvora.mpos.R;
import com.renvora.view.pullrefresh.PullRefreshLayout;

public class VipOrderListActivity_ViewBinding implements Unbinder {
  private VipOrderListActivity target;

  @UiThread
  public VipOrderListActivity_ViewBinding(VipOrderListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VipOrderListActivity_ViewBinding(VipOrderListActivity target, View source) {
    this.target = target;

    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
    target.pullrefresh = Utils.findRequiredViewAsType(source, R.id.pullrefresh, "field 'pullrefresh'", PullRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipOrderListActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty = null;
    target.pullrefresh = null;
  }
}
