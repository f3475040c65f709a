package com.renvora.vipcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

/**
 * Connects PickFreeVipSuccessActivity to its layout: it stores the expiry text view in the
 * activity's field and sends taps on the finish and swipe-card buttons to done and swipeCard
 * through debouncing listeners. unbind clears the field, removes both listeners and drops the held
 * views, so the activity's later network callback must not touch tv_vip_end_time after unbinding.
 */
public class PickFreeVipSuccessActivity_ViewBinding implements Unbinder {
  private PickFreeVipSuccessActivity target;

  private View btnFinishView;

  private View btnSwipeCardView;

  @UiThread
  public PickFreeVipSuccessActivity_ViewBinding(PickFreeVipSuccessActivity target) {
    // Searches for the views under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PickFreeVipSuccessActivity_ViewBinding(final PickFreeVipSuccessActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not a TextView.
    target.tv_vip_end_time = Utils.findRequiredViewAsType(source, R.id.tv_vip_end_time, "field 'tv_vip_end_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_finish, "method 'done'");
    btnFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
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
    PickFreeVipSuccessActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_vip_end_time = null;

    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
    btnSwipeCardView.setOnClickListener(null);
    btnSwipeCardView = null;
  }
}
