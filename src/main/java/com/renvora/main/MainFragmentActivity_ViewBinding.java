/*
 * Connects MainFragmentActivity's two tab radio buttons to its fields and checked-change methods
 * through ButterKnife's Unbinder contract. The constructor finds each view in the source, assigns
 * rbHome and rbMine, and installs listeners that forward to selectHome and selectMine. unbind
 * reverses this, and only once.
 */
package com.renvora.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class MainFragmentActivity_ViewBinding implements Unbinder {
  private MainFragmentActivity target;

  private View view1;
  private View view2;

  @UiThread
  public MainFragmentActivity_ViewBinding(MainFragmentActivity target) {
    // Without an explicit source, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainFragmentActivity_ViewBinding(final MainFragmentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, naming the field and method in its message.
    view = Utils.findRequiredView(source, R.id.tab_rb_1, "field 'rbHome' and method 'selectHome'");
    target.rbHome = Utils.castView(view, R.id.tab_rb_1, "field 'rbHome'", RadioButton.class);
    // Kept so unbind can remove the listener later.
    view1 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.selectHome(isChecked);
              }
            });
    view = Utils.findRequiredView(source, R.id.tab_rb_2, "field 'rbMine' and method 'selectMine'");
    target.rbMine = Utils.castView(view, R.id.tab_rb_2, "field 'rbMine'", RadioButton.class);
    view2 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.selectMine(isChecked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragmentActivity target = this.target;
    // A second unbind throws instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners drops the views' references to the activity.
    target.rbHome = null;
    target.rbMine = null;

    ((CompoundButton) view1).setOnCheckedChangeListener(null);
    view1 = null;
    ((CompoundButton) view2).setOnCheckedChangeListener(null);
    view2 = null;
  }
}
