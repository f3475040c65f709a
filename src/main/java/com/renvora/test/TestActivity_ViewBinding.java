/*
 * Connects TestActivity to its layout. The constructor looks up auth_status_bar and the four
 * buttons, then attaches click listeners that call the matching btn_status_* methods; unbind
 * reverses this. The button views are kept in fields only so that unbind can detach their
 * listeners, and unbind may succeed only once per instance.
 */
package com.renvora.test;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;
import com.renvora.view.AuthStatusBar;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  private View btnStatus1View;
  private View btnStatus2View;
  private View btnStatus3View;
  private View btnStatus4View;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredViewAsType throws when the id is absent or the view has another
    // type, and the quoted text names the field in that error.
    target.auth_status_bar = Utils.findRequiredViewAsType(source, R.id.auth_status_bar, "field 'auth_status_bar'", AuthStatusBar.class);
    view = Utils.findRequiredView(source, R.id.btn_1, "method 'btn_status_1'");
    btnStatus1View = view;
    // The debouncing listener drops clicks that arrive before the previous click has been released
    // on a later main-thread pass, so a rapid double tap reaches btn_status_1 once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_status_1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_2, "method 'btn_status_2'");
    btnStatus2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_status_2();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_3, "method 'btn_status_3'");
    btnStatus3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_status_3();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_4, "method 'btn_status_4'");
    btnStatus4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_status_4();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    // The target is cleared right after this check, so a second call finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.auth_status_bar = null;

    // Removing each listener drops the hold that the anonymous listener classes keep on the
    // activity through the button views.
    btnStatus1View.setOnClickListener(null);
    btnStatus1View = null;
    btnStatus2View.setOnClickListener(null);
    btnStatus2View = null;
    btnStatus3View.setOnClickListener(null);
    btnStatus3View = null;
    btnStatus4View.setOnClickListener(null);
    btnStatus4View = null;
  }
}
