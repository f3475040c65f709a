package com.renvora.vipcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

/**
 * Connects PayVipSuccessActivity to its layout: it finds the finish and swipe-card buttons by id
 * and sends their taps to done and swipeCard through debouncing listeners. Both views are kept in
 * fields so unbind can remove the listeners and drop the references.
 */
public class PayVipSuccessActivity_ViewBinding implements Unbinder {
  private PayVipSuccessActivity target;

  private View btnFinishView;

  private View btnSwipeCardView;

  @UiThread
  public PayVipSuccessActivity_ViewBinding(PayVipSuccessActivity target) {
    // Searches for the buttons under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayVipSuccessActivity_ViewBinding(final PayVipSuccessActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_finish, "method 'done'");
    btnFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
    // The same local variable is reused for the second button; its listener calls swipeCard.
    view = Utils.findRequiredView(source, R.id.btn_swipe_card, "method 'swipeCard'");
    btnSwipeCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.swipeCard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayVipSuccessActivity target = this.target;
    // Calling unbind twice throws, because target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
    btnSwipeCardView.setOnClickListener(null);
    btnSwipeCardView = null;
  }
}
