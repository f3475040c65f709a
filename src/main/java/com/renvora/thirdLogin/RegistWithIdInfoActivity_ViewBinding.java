/*
 * Links RegistWithIdInfoActivity's four text fields (name, ID number, bank card and phone) to
 * views found by id, and makes the next button call its next() method. With only the activity
 * given, lookups run on its window's decor view. unbind clears the four fields and the button
 * listener, and it throws if called a second time.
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

public class RegistWithIdInfoActivity_ViewBinding implements Unbinder {
  private RegistWithIdInfoActivity target;

  private View btnNext;

  @UiThread
  public RegistWithIdInfoActivity_ViewBinding(RegistWithIdInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegistWithIdInfoActivity_ViewBinding(final RegistWithIdInfoActivity target, View source) {
    this.target = target;

    View view;
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    // The ID number field is looked up by R.id.et_id_card, a different id from the et_id_card_no
    // used on the ID card screen.
    target.et_id_card = Utils.findRequiredViewAsType(source, R.id.et_id_card, "field 'et_id_card'", EditText.class);
    target.et_bank_card = Utils.findRequiredViewAsType(source, R.id.et_bank_card, "field 'et_bank_card'", EditText.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'next'");
    btnNext = view;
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
    RegistWithIdInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.et_id_card = null;
    target.et_bank_card = null;
    target.et_phone = null;

    // The listener is removed through the kept button reference, because the button is not a field
    // on the activity.
    btnNext.setOnClickListener(null);
    btnNext = null;
  }
}
