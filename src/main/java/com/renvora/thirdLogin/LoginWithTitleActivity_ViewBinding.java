/*
 * Links LoginWithTitleActivity's root layout, username field and secure password field to views
 * found by id. It also makes the next and reset-password buttons call the activity's next() and
 * resetPwd(). Views come from the window's decor view unless another root is given. unbind clears
 * the three fields and both click listeners; it throws if the binding is already cleared.
 */
package com.renvora.thirdLogin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prisator.keyboard.SafeEditText;
import com.renvora.mpos.R;

public class LoginWithTitleActivity_ViewBinding implements Unbinder {
  private LoginWithTitleActivity target;

  private View btnNext;

  private View btnResetPwd;

  @UiThread
  public LoginWithTitleActivity_ViewBinding(LoginWithTitleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginWithTitleActivity_ViewBinding(final LoginWithTitleActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is not in the layout or the view has
    // a different type, so the layout must contain all three.
    target.root_view = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'root_view'", RelativeLayout.class);
    target.et_username = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'et_username'", EditText.class);
    target.et_pwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", SafeEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'next'");
    btnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    // The same local variable is reused for the second button; its own field keeps the reference
    // so that unbind can remove the listener later.
    view = Utils.findRequiredView(source, R.id.btn_reset_pwd, "method 'resetPwd'");
    btnResetPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPwd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginWithTitleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root_view = null;
    target.et_username = null;
    target.et_pwd = null;

    // Listeners are removed from the button views themselves, because the buttons are not stored
    // on the activity.
    btnNext.setOnClickListener(null);
    btnNext = null;
    btnResetPwd.setOnClickListener(null);
    btnResetPwd = null;
  }
}
