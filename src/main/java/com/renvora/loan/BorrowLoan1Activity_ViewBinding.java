/*
 * Connects BorrowLoan1Activity's annotated fields and click handler to its layout. The constructor
 * looks up each id under a root view and casts it into the matching field. It also gives the four
 * clickable views debounced listeners that all call onClickView. unbind reverses this by clearing
 * the fields and listeners, and a binding may be unbound only once.
 */
package com.renvora.loan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class BorrowLoan1Activity_ViewBinding implements Unbinder {
  private BorrowLoan1Activity target;

  private View btnNextView;

  private View layoutUseTypeView;

  private View layoutTimeView;

  private View layoutRepayTypeView;

  @UiThread
  public BorrowLoan1Activity_ViewBinding(BorrowLoan1Activity target) {
    // When only the activity is given, the window's decor view is the search root, so every id in
    // the content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BorrowLoan1Activity_ViewBinding(final BorrowLoan1Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the quoted text names the field and
    // method in the message.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onClickView'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    // Each clickable view is kept so that unbind can remove its listener later.
    btnNextView = view;
    // The debouncing base class ignores further taps until the main thread has handled the first
    // one, so rapid repeated taps reach onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // Display-only views get no listener; a view of the wrong type makes the cast fail, and the
    // message names the quoted field.
    target.ed_avaliable = Utils.findRequiredViewAsType(source, R.id.ed_avaliable, "field 'ed_avaliable'", EditText.class);
    target.tv_use_type = Utils.findRequiredViewAsType(source, R.id.tv_use_type, "field 'tv_use_type'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_repay_type = Utils.findRequiredViewAsType(source, R.id.tv_repay_type, "field 'tv_repay_type'", TextView.class);
    target.tv_total_intereset = Utils.findRequiredViewAsType(source, R.id.tv_total_intereset, "field 'tv_total_intereset'", TextView.class);
    target.tv_loan_union = Utils.findRequiredViewAsType(source, R.id.tv_loan_union, "field 'tv_loan_union'", TextView.class);
    target.tv_repay_date = Utils.findRequiredViewAsType(source, R.id.tv_repay_date, "field 'tv_repay_date'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_use_type, "method 'onClickView'");
    layoutUseTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_time, "method 'onClickView'");
    layoutTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_repay_type, "method 'onClickView'");
    layoutRepayTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BorrowLoan1Activity target = this.target;
    // Setting target to null first makes a second unbind fail at once instead of touching the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_next = null;
    target.ed_avaliable = null;
    target.tv_use_type = null;
    target.tv_time = null;
    target.tv_repay_type = null;
    target.tv_total_intereset = null;
    target.tv_loan_union = null;
    target.tv_repay_date = null;

    // Removing the listeners means the views no longer hold this binding and, through it, the
    // activity.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    layoutUseTypeView.setOnClickListener(null);
    layoutUseTypeView = null;
    layoutTimeView.setOnClickListener(null);
    layoutTimeView = null;
    layoutRepayTypeView.setOnClickListener(null);
    layoutRepayTypeView = null;
  }
}
