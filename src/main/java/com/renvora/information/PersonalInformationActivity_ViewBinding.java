/*
 * Looks up four views of PersonalInformationActivity by id and assigns them to its fields. The
 * search runs from the window's decor view unless another root is given. findRequiredViewAsType
 * fails when a view is missing or has the wrong type, and unbind nulls the fields again.
 */
package com.renvora.information;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class PersonalInformationActivity_ViewBinding implements Unbinder {
  private PersonalInformationActivity target;

  @UiThread
  public PersonalInformationActivity_ViewBinding(PersonalInformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInformationActivity_ViewBinding(PersonalInformationActivity target, View source) {
    this.target = target;

    target.rl_jl_wealth = Utils.findRequiredViewAsType(source, R.id.rl_jl_wealth, "field 'rl_jl_wealth'", RelativeLayout.class);
    target.rl_loan = Utils.findRequiredViewAsType(source, R.id.rl_loan, "field 'rl_loan'", RelativeLayout.class);
    target.tv_jlcard_welath = Utils.findRequiredViewAsType(source, R.id.tv_jlcard_welath, "field 'tv_jlcard_welath'", TextView.class);
    target.tv_jlcard_opeen_account = Utils.findRequiredViewAsType(source, R.id.tv_jlcard_opeen_account, "field 'tv_jlcard_opeen_account'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalInformationActivity target = this.target;
    // The target field doubles as the bound flag: a second unbind finds it null and throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_jl_wealth = null;
    target.rl_loan = null;
    target.tv_jlcard_welath = null;
    target.tv_jlcard_opeen_account = null;
  }
}
