/*
 * Connects JLCardOpenAccountActivity's checkbox and next-button fields and its click handler to
 * views found under a root view. The next button is both a bound field and a click target. The
 * agreement link is only a click target. Both clicks go through debouncing listeners to
 * onViewClicked. Each clickable view is kept so unbind can remove its listener. unbind nulls the
 * activity fields, clears the listeners and drops target, so a second call throws
 * IllegalStateException.
 */
package com.renvora.jlcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class JLCardOpenAccountActivity_ViewBinding implements Unbinder {
  private JLCardOpenAccountActivity target;

  private View view2131297432;

  private View view2131297454;

  @UiThread
  public JLCardOpenAccountActivity_ViewBinding(JLCardOpenAccountActivity target) {
    // Uses the window's decor view as the root, so ids are found anywhere in the activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JLCardOpenAccountActivity_ViewBinding(final JLCardOpenAccountActivity target, View source
      ) {
    this.target = target;

    View view;
    target.fuwu_book_cb = Utils.findRequiredViewAsType(source, R.id.fuwu_book_cb, "field 'fuwu_book_cb'", CheckBox.class);
    // The view is looked up once and then cast to Button for the field, so the same object
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.next, "field 'btn_next' and method 'onViewClicked'");
    target.btn_next = Utils.castView(view, R.id.next, "field 'btn_next'", Button.class);
    view2131297432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_info, "method 'onViewClicked'");
    view2131297454 = view;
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
    JLCardOpenAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above instead of touching
    // already-cleared views.
    this.target = null;

    target.fuwu_book_cb = null;
    target.btn_next = null;

    view2131297432.setOnClickListener(null);
    view2131297432 = null;
    view2131297454.setOnClickListener(null);
    view2131297454 = null;
  }
}
