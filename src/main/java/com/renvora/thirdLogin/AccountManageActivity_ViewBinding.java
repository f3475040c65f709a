/*
 * Wires the activity's annotated fields and click handler to its views. The constructor looks up
 * the five text views and the four row views, and keeps the rows so that unbind can detach their
 * listeners. Every row sends its taps to onViewClicked through a DebouncingOnClickListener. unbind
 * clears the activity's fields, the listeners and the stored rows, and may be called only once.
 */
package com.renvora.thirdLogin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.moxie.client.R;

public class AccountManageActivity_ViewBinding implements Unbinder {
  private AccountManageActivity target;

  private View viewLlWeichat;
  private View viewLlQq;
  private View viewLlZhifubao;
  private View viewLlWeibo;

  @UiThread
  public AccountManageActivity_ViewBinding(AccountManageActivity target) {
    // Uses the window's decor view as the root for the lookups, so setContentView must have run
    // before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountManageActivity_ViewBinding(final AccountManageActivity target, View source) {
    this.target = target;

    View view;
    // The title ID comes from com.moxie.client.R and the rest from com.renvora.mpos.R. Each must
    // match the ID in the activity's annotation. findRequiredViewAsType throws if the view is
    // missing or has the wrong type.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.title, "field 'tv_title'", TextView.class);
    target.tvWeichatBind = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_weichat_bind, "field 'tvWeichatBind'", TextView.class);
    target.tvQQBind = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_qq_bind, "field 'tvQQBind'", TextView.class);
    target.tvZhiFuBaoBind = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_zhifubao_bind, "field 'tvZhiFuBaoBind'", TextView.class);
    target.tvWeiBoBind = Utils.findRequiredViewAsType(source, com.renvora.mpos.R.id.tv_weibo_bind, "field 'tvWeiBoBind'", TextView.class);
    // The row views are kept in fields because unbind needs them after the lookup. The debouncing
    // listener drops a click that arrives before the previous one has been handled, so a fast
    // double tap reaches onViewClicked once.
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.ll_weichat, "method 'onViewClicked'");
    viewLlWeichat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.ll_qq, "method 'onViewClicked'");
    viewLlQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.ll_zhifubao, "method 'onViewClicked'");
    viewLlZhifubao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.renvora.mpos.R.id.ll_weibo, "method 'onViewClicked'");
    viewLlWeibo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountManageActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than work on fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tvWeichatBind = null;
    target.tvQQBind = null;
    target.tvZhiFuBaoBind = null;
    target.tvWeiBoBind = null;

    // Removing the listeners lets the rows drop the anonymous listeners, which hold the activity
    // through target.
    viewLlWeichat.setOnClickListener(null);
    viewLlWeichat = null;
    viewLlQq.setOnClickListener(null);
    viewLlQq = null;
    viewLlZhifubao.setOnClickListener(null);
    viewLlZhifubao = null;
    viewLlWeibo.setOnClickListener(null);
    viewLlWeibo = null;
  }
}
