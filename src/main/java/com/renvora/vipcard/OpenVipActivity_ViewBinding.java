/*
 * Connects OpenVipActivity to its layout: it looks up the content container and the package list
 * by id and stores them in the activity's fields. It routes taps on the protocol text to
 * protocalDetail through a debouncing listener. unbind later clears these references and the
 * listener.
 */
package com.renvora.vipcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class OpenVipActivity_ViewBinding implements Unbinder {
  private OpenVipActivity target;

  private View tvProtocolView;

  @UiThread
  public OpenVipActivity_ViewBinding(OpenVipActivity target) {
    // Uses the window's decor view as the root in which the ids are searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpenVipActivity_ViewBinding(final OpenVipActivity target, View source) {
    this.target = target;

    View view;
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.rv_vip_suit = Utils.findRequiredViewAsType(source, R.id.rv_vip_suit, "field 'rv_vip_suit'", RecyclerView.class);
    // The view is kept in a field only so unbind can remove its click listener.
    view = Utils.findRequiredView(source, R.id.tv_protocol, "method 'protocalDetail'");
    tvProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.protocalDetail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenVipActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_content = null;
    target.rv_vip_suit = null;

    tvProtocolView.setOnClickListener(null);
    tvProtocolView = null;
  }
}
