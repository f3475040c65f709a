/*
 * Binds the update dialog's info text, close image, progress text and confirm button from an
 * inflated view, and sends taps on the close image to cancle and taps on the confirm button to
 * confirm. The constructor fills the target's fields and keeps the two clickable views so that
 * unbind can detach their listeners later. unbind can run only once, and after it the target's
 * view fields are null.
 */
package com.renvora.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class UpdateDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call finds null and throws instead of clearing
   * twice.
   */
  private UpdateDialogFragment target;

  private View imCloseView;
  private View btnConfirmView;

  @UiThread
  public UpdateDialogFragment_ViewBinding(final UpdateDialogFragment target, View source) {
    this.target = target;

    View view;
    target.tv_update_info = Utils.findRequiredViewAsType(source, R.id.tv_update_info, "field 'tv_update_info'", TextView.class);
    view = Utils.findRequiredView(source, R.id.im_close, "field 'im_close' and method 'cancle'");
    target.im_close = Utils.castView(view, R.id.im_close, "field 'im_close'", ImageView.class);
    imCloseView = view;
    // DebouncingOnClickListener ignores taps that arrive before the previous tap has been handled,
    // so a quick double tap does not call cancle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancle();
      }
    });
    target.btn_progress_info = Utils.findRequiredViewAsType(source, R.id.btn_progress_info, "field 'btn_progress_info'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'confirm'");
    target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before any other clean-up step, so a repeated call fails at the check
    // above and never reaches views that are already released.
    this.target = null;

    target.tv_update_info = null;
    target.im_close = null;
    target.btn_progress_info = null;
    target.btn_confirm = null;

    // Removing the listeners drops the anonymous classes that capture the fragment, so the views
    // no longer hold a reference to it after unbind.
    imCloseView.setOnClickListener(null);
    imCloseView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
