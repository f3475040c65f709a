/*
 * Finds each annotated view of AuthLoan1Activity by id and stores it in the activity's fields. It
 * wires the code and next buttons to onClickView through debouncing listeners. unbind reverses
 * this by clearing the fields and detaching both listeners, and it can run only once per binding.
 */
package com.renvora.loan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class AuthLoan1Activity_ViewBinding implements Unbinder {
  private AuthLoan1Activity target;

  /**
   * Each clicked view is kept here so unbind can detach its listener.
   */
  private View view2131296756;

  private View view2131297432;

  @UiThread
  public AuthLoan1Activity_ViewBinding(AuthLoan1Activity target) {
    // With only the activity given, the lookups search its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthLoan1Activity_ViewBinding(final AuthLoan1Activity target, View source) {
    this.target = target;

    View view;
    // The "required" lookups fail at once if the layout lacks the id or the view has another type,
    // rather than leaving a null field.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.ed_card_no = Utils.findRequiredViewAsType(source, R.id.ed_card_no, "field 'ed_card_no'", EditText.class);
    target.phone_ed = Utils.findRequiredViewAsType(source, R.id.phone_ed, "field 'phone_ed'", EditText.class);
    target.verticode_ed = Utils.findRequiredViewAsType(source, R.id.verticode_ed, "field 'verticode_ed'", EditText.class);
    view = Utils.findRequiredView(source, R.id.get_vertified_code_btn, "field 'get_vertified_code_btn' and method 'onClickView'");
    target.get_vertified_code_btn = Utils.castView(view, R.id.get_vertified_code_btn, "field 'get_vertified_code_btn'", Button.class);
    view2131296756 = view;
    // The debouncing listener drops rapid repeat clicks before they reach onClickView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onClickView'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    view2131297432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    target.main_layout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'main_layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthLoan1Activity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.ed_card_no = null;
    target.phone_ed = null;
    target.verticode_ed = null;
    target.get_vertified_code_btn = null;
    target.next = null;
    target.main_layout = null;

    view2131296756.setOnClickListener(null);
    view2131296756 = null;
    view2131297432.setOnClickListener(null);
    view2131297432 = null;
  }
}
