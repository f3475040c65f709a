/*
 * Connects AuthLoanInfoActivity's layout to its fields and click handler when
 * ButterKnife.bind(this) runs in onCreate. The constructor looks up six TextViews and seven
 * clickable rows and routes every click to onClickView, which switches on the view id. The
 * clickable views are kept in fields so unbind can detach their listeners and drop the references,
 * and unbind may run only once.
 */
package com.renvora.loan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class AuthLoanInfoActivity_ViewBinding implements Unbinder {
  private AuthLoanInfoActivity target;

  /**
   * Each of these seven fields holds one clickable view from binding until unbind, kept only so
   * its listener can be removed later.
   */
  private View view2131297731;

  private View view2131297769;

  private View view2131297712;

  private View view2131297713;

  private View view2131297783;

  private View view2131297784;

  private View view2131297939;

  @UiThread
  public AuthLoanInfoActivity_ViewBinding(AuthLoanInfoActivity target) {
    // The one-argument form binds against the window's decor view, so ids are looked up across the
    // whole activity content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthLoanInfoActivity_ViewBinding(final AuthLoanInfoActivity target, View source) {
    this.target = target;

    View view;
    // These are required lookups: a missing id or a wrong view type fails with the quoted field
    // description instead of leaving a null field.
    target.tv_industry = Utils.findRequiredViewAsType(source, R.id.tv_industry, "field 'tv_industry'", TextView.class);
    target.tv_occupation = Utils.findRequiredViewAsType(source, R.id.tv_occupation, "field 'tv_occupation'", TextView.class);
    target.tv_contact1 = Utils.findRequiredViewAsType(source, R.id.tv_contact1, "field 'tv_contact1'", TextView.class);
    target.tv_contact2 = Utils.findRequiredViewAsType(source, R.id.tv_contact2, "field 'tv_contact2'", TextView.class);
    target.tv_relation1 = Utils.findRequiredViewAsType(source, R.id.tv_relation1, "field 'tv_relation1'", TextView.class);
    target.tv_relation2 = Utils.findRequiredViewAsType(source, R.id.tv_relation2, "field 'tv_relation2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_industry, "method 'onClickView'");
    view2131297731 = view;
    // DebouncingOnClickListener suppresses repeat clicks that arrive in quick succession, so a
    // fast double tap on a row reaches onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_occupation, "method 'onClickView'");
    view2131297769 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_contact1, "method 'onClickView'");
    view2131297712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_contact2, "method 'onClickView'");
    view2131297713 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_relation1, "method 'onClickView'");
    view2131297783 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_relation2, "method 'onClickView'");
    view2131297784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_btn, "method 'onClickView'");
    view2131297939 = view;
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
    AuthLoanInfoActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_industry = null;
    target.tv_occupation = null;
    target.tv_contact1 = null;
    target.tv_contact2 = null;
    target.tv_relation1 = null;
    target.tv_relation2 = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity.
    view2131297731.setOnClickListener(null);
    view2131297731 = null;
    view2131297769.setOnClickListener(null);
    view2131297769 = null;
    view2131297712.setOnClickListener(null);
    view2131297712 = null;
    view2131297713.setOnClickListener(null);
    view2131297713 = null;
    view2131297783.setOnClickListener(null);
    view2131297783 = null;
    view2131297784.setOnClickListener(null);
    view2131297784 = null;
    view2131297939.setOnClickListener(null);
    view2131297939 = null;
  }
}
