/*
 * Connects JLCardMainActivity's three annotated fields and its click handler to views found under
 * a root view, and later releases them. The constructor fills the fields, then attaches a
 * debouncing listener to each of three clickable views that forwards to onViewClicked. Each of
 * those views is kept in a field so unbind can remove its listener. unbind nulls the activity
 * fields, clears the listeners and drops target, so calling it a second time throws
 * IllegalStateException.
 */
package com.renvora.jlcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;
import com.renvora.view.ExpandListView;

public class JLCardMainActivity_ViewBinding implements Unbinder {
  private JLCardMainActivity target;

  private View view2131297730;

  private View view2131297771;

  private View view2131296447;

  @UiThread
  public JLCardMainActivity_ViewBinding(JLCardMainActivity target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JLCardMainActivity_ViewBinding(final JLCardMainActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with an exception naming the field or method when an id is absent or
    // has the wrong type, so a layout without these ids fails at bind time.
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_cards, "field 'listView'", ExpandListView.class);
    target.tv_balance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tv_balance'", TextView.class);
    target.tv_cardno = Utils.findRequiredViewAsType(source, R.id.tv_cardno, "field 'tv_cardno'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_out, "method 'onViewClicked'");
    view2131297771 = view;
    // The debouncing listener drops rapid repeat clicks before forwarding the view to the
    // activity's single switch-based handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_in, "method 'onViewClicked'");
    view2131297730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onViewClicked'");
    view2131296447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    JLCardMainActivity target = this.target;
    // Clearing target first makes this the marker that bindings are gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.tv_balance = null;
    target.tv_cardno = null;

    view2131297771.setOnClickListener(null);
    view2131297771 = null;
    view2131297730.setOnClickListener(null);
    view2131297730 = null;
    view2131296447.setOnClickListener(null);
    view2131296447 = null;
  }
}
