/*
 * Connects VipOldUserFragment's annotated fields and click handlers to the views of an inflated
 * layout, and later detaches them. The constructor looks up each required view in source, fills
 * the eight fields and registers debounced listeners that call more, protocalDetail, openVipNow
 * and onBack. The four clickable views are kept so unbind can remove their listeners. unbind may
 * run only once, and afterwards the fragment's view fields are null.
 */
package com.renvora.vipcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.moxie.client.R;

public class VipOldUserFragment_ViewBinding implements Unbinder {
  private VipOldUserFragment target;

  /**
   * Held only so unbind can clear the listeners on these views; view1 is the same view as the
   * tv_title_more field.
   */
  private View view1;
  private View view2;
  private View view3;
  private View view4;

  @UiThread
  public VipOldUserFragment_ViewBinding(final VipOldUserFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException, naming the field, if the id is absent or the view has another
    // type. This id comes from the imported R class, while every other id uses the fully qualified
    // application R.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tv_normal_user_price = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_normal_user_price, "field 'tv_normal_user_price'", TextView.class);
    target.tv_vip_valid_date = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_vip_valid_date, "field 'tv_vip_valid_date'", TextView.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.im_main_feishua_pic = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.im_main_feishua_pic, "field 'im_main_feishua_pic'", ImageView.class);
    target.tv_fee_info = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_fee_info, "field 'tv_fee_info'", TextView.class);
    target.tv_vip_sale_price = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_vip_sale_price, "field 'tv_vip_sale_price'", TextView.class);
    // tv_title_more is both a field and a click target, so it is found once as a View, cast for
    // the field, and reused for the listener.
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.tv_title_more, "field 'tv_title_more' and method 'more'");
    target.tv_title_more = Utils.castView(view, com.renvora.mpos.R.id.tv_title_more, "field 'tv_title_more'", TextView.class);
    view1 = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap does not open two order lists.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.tv_protocol, "method 'protocalDetail'");
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.protocalDetail();
      }
    });
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.ll_open_vip_now, "method 'openVipNow'");
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVipNow();
      }
    });
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.back_btn, "method 'onBack'");
    view4 = view;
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
    VipOldUserFragment target = this.target;
    // target is set to null before the fields are cleared, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tv_normal_user_price = null;
    target.tv_vip_valid_date = null;
    target.tv_nickname = null;
    target.im_main_feishua_pic = null;
    target.tv_fee_info = null;
    target.tv_vip_sale_price = null;
    target.tv_title_more = null;

    // Removing the listeners drops the references they hold to the fragment.
    view1.setOnClickListener(null);
    view1 = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
  }
}
