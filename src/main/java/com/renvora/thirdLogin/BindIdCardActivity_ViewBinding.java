/*
 * Links BindIdCardActivity's name and ID number fields to views found by id and routes the next
 * button to its next() method. unbind clears those fields and the button listener, and it can run
 * only once.
 */
package com.renvora.thirdLogin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class BindIdCardActivity_ViewBinding implements Unbinder {
  private BindIdCardActivity target;

  private View btnNext;

  @UiThread
  public BindIdCardActivity_ViewBinding(BindIdCardActivity target) {
    // With no root given, the lookup runs on the activity window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindIdCardActivity_ViewBinding(final BindIdCardActivity target, View source) {
    this.target = target;

    View view;
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_id_card = Utils.findRequiredViewAsType(source, R.id.et_id_card_no, "field 'et_id_card'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'next'");
    btnNext = view;
    // The debouncing listener ignores clicks that come before it resets, so a quick double tap
    // calls next() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindIdCardActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.et_id_card = null;

    btnNext.setOnClickListener(null);
    btnNext = null;
  }
}
