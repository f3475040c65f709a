/*
 * Connects SelectBillTypeActivity's ten annotated views to their fields and routes each view's
 * clicks to onViewClicked. The constructor looks up each id under a root view, casts it to
 * CheckBox or TextView, stores it in the activity, keeps its own reference and attaches a
 * debouncing click listener. unbind reverses all of this once: it clears the activity's fields and
 * removes every listener.
 */
package com.renvora.profit.bill;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class SelectBillTypeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which uses it to detect a second call.
   */
  private SelectBillTypeActivity target;

  /**
   * Each of these fields keeps one bound view so unbind can detach its listener: 383 start time,
   * 266 ok, 174 end time, 148 all, 150 card, 149 barcode, 153 recharge, 152 cash out, 151 cash
   * back, 358 reset.
   */
  private View view2131298383;
  private View view2131298266;
  private View view2131298174;
  private View view2131298148;
  private View view2131298150;
  private View view2131298149;
  private View view2131298153;
  private View view2131298152;
  private View view2131298151;
  private View view2131298358;

  /**
   * Uses the window's decor view as the search root, so it must run after setContentView has
   * inflated the layout.
   */
  @UiThread
  public SelectBillTypeActivity_ViewBinding(SelectBillTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectBillTypeActivity_ViewBinding(final SelectBillTypeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the field and method if the id is absent
    // from the layout; castView likewise fails if the view is not a CheckBox.
    view = Utils.findRequiredView(source, R.id.tv_start_time, "field 'tv_start_time' and method 'onViewClicked'");
    target.tv_start_time = Utils.castView(view, R.id.tv_start_time, "field 'tv_start_time'", CheckBox.class);
    view2131298383 = view;
    // The debouncing listener drops rapid repeat clicks and passes the view through, so
    // onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_end_time, "field 'tv_end_time' and method 'onViewClicked'");
    target.tv_end_time = Utils.castView(view, R.id.tv_end_time, "field 'tv_end_time'", CheckBox.class);
    view2131298174 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_deal_type_all, "field 'tv_deal_type_all' and method 'onViewClicked'");
    target.tv_deal_type_all = Utils.castView(view, R.id.tv_deal_type_all, "field 'tv_deal_type_all'", CheckBox.class);
    view2131298148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_deal_type_card, "field 'tv_deal_type_card' and method 'onViewClicked'");
    target.tv_deal_type_card = Utils.castView(view, R.id.tv_deal_type_card, "field 'tv_deal_type_card'", CheckBox.class);
    view2131298150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_deal_type_barcode, "field 'tv_deal_type_barcode' and method 'onViewClicked'");
    target.tv_deal_type_barcode = Utils.castView(view, R.id.tv_deal_type_barcode, "field 'tv_deal_type_barcode'", CheckBox.class);
    view2131298149 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_deal_type_recharge, "field 'tv_deal_type_recharge' and method 'onViewClicked'");
    target.tv_deal_type_recharge = Utils.castView(view, R.id.tv_deal_type_recharge, "field 'tv_deal_type_recharge'", CheckBox.class);
    view2131298153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_deal_type_cash_out, "field 'tv_deal_type_cash_out' and method 'onViewClicked'");
    target.tv_deal_type_cash_out = Utils.castView(view, R.id.tv_deal_type_cash_out, "field 'tv_deal_type_cash_out'", CheckBox.class);
    view2131298152 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_deal_type_cash_back, "field 'tv_deal_type_cash_back' and method 'onViewClicked'");
    target.tv_deal_type_cash_back = Utils.castView(view, R.id.tv_deal_type_cash_back, "field 'tv_deal_type_cash_back'", CheckBox.class);
    view2131298151 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The reset and ok views are bound as plain TextView, not CheckBox.
    view = Utils.findRequiredView(source, R.id.tv_reset, "field 'tv_reset' and method 'onViewClicked'");
    target.tv_reset = Utils.castView(view, R.id.tv_reset, "field 'tv_reset'", TextView.class);
    view2131298358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'onViewClicked'");
    target.tv_ok = Utils.castView(view, R.id.tv_ok, "field 'tv_ok'", TextView.class);
    view2131298266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Must be called at most once; after it, the activity's view fields are null and the views no
   * longer call back into it.
   */
  @Override
  @CallSuper
  public void unbind() {
    SelectBillTypeActivity target = this.target;
    // A second unbind call throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_start_time = null;
    target.tv_end_time = null;
    target.tv_deal_type_all = null;
    target.tv_deal_type_card = null;
    target.tv_deal_type_barcode = null;
    target.tv_deal_type_recharge = null;
    target.tv_deal_type_cash_out = null;
    target.tv_deal_type_cash_back = null;
    target.tv_reset = null;
    target.tv_ok = null;

    // Detaching listeners drops the references the listeners hold to the activity.
    view2131298383.setOnClickListener(null);
    view2131298383 = null;
    view2131298266.setOnClickListener(null);
    view2131298266 = null;
    view2131298174.setOnClickListener(null);
    view2131298174 = null;
    view2131298148.setOnClickListener(null);
    view2131298148 = null;
    view2131298150.setOnClickListener(null);
    view2131298150 = null;
    view2131298149.setOnClickListener(null);
    view2131298149 = null;
    view2131298153.setOnClickListener(null);
    view2131298153 = null;
    view2131298152.setOnClickListener(null);
    view2131298152 = null;
    view2131298358.setOnClickListener(null);
    view2131298358 = null;
    view2131298151.setOnClickListener(null);
    view2131298151 = null;
  }
}
