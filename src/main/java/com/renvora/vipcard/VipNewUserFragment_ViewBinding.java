/*
 * Wires VipNewUserFragment to its inflated layout: the constructor looks up the text views by id,
 * stores them in the fragment's fields, and attaches click listeners that call the fragment's
 * handler methods. unbind reverses this once, nulling the fragment fields and detaching each
 * listener.
 */
package com.renvora.vipcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.moxie.client.R;

public class VipNewUserFragment_ViewBinding implements Unbinder {
  private VipNewUserFragment target;

  /**
   * Each clickable view is kept here so unbind can remove its listener later.
   */
  private View view2131298416;

  private View view2131298331;

  private View view2131297143;

  private View view2131296387;

  /**
   * Only a constructor taking an explicit root exists, so the caller passes the inflated fragment
   * view; every required lookup throws if its id is missing from that view.
   */
  @UiThread
  public VipNewUserFragment_ViewBinding(final VipNewUserFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tv_normal_user_price = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_normal_user_price, "field 'tv_normal_user_price'", TextView.class);
    target.tv_vip_sale_price = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_vip_sale_price, "field 'tv_vip_sale_price'", TextView.class);
    target.tv_fee_vip = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_fee_vip, "field 'tv_fee_vip'", TextView.class);
    target.tv_fee_normal = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_fee_normal, "field 'tv_fee_normal'", TextView.class);
    // tv_title_more is both a bound field and a click target, so it is looked up once and then
    // cast to TextView.
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.tv_title_more, "field 'tv_title_more' and method 'more'");
    target.tv_title_more = Utils.castView(view, com.renvora.mpos.R.id.tv_title_more, "field 'tv_title_more'", TextView.class);
    view2131298416 = view;
    // The debouncing listener drops a second click delivered before the first has been handled, so
    // a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.tv_protocol, "method 'protocalDetail'");
    view2131298331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.protocalDetail();
      }
    });
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.ll_open_vip_now, "method 'openVipNow'");
    view2131297143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVipNow();
      }
    });
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.back_btn, "method 'onBack'");
    view2131296387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VipNewUserFragment target = this.target;
    // A second unbind call throws, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tv_normal_user_price = null;
    target.tv_vip_sale_price = null;
    target.tv_fee_vip = null;
    target.tv_fee_normal = null;
    target.tv_title_more = null;

    // Detaching the listeners drops their references to the fragment, so the views no longer keep
    // it reachable.
    view2131298416.setOnClickListener(null);
    view2131298416 = null;
    view2131298331.setOnClickListener(null);
    view2131298331 = null;
    view2131297143.setOnClickListener(null);
    view2131297143 = null;
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
  }
}
