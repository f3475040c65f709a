/*
 * Connects ThirdLoginChooseActivity to its layout. Each of the five option rows is found by id in
 * the source view and cast into the activity's LinearLayout field. The row is also kept in a field
 * here and given a debouncing click listener that forwards to onViewClicked. The title TextView is
 * found the same way but gets no listener. unbind reverses all of this, clearing the activity's
 * fields and detaching each listener, and it may run only once per instance.
 */
package com.renvora.thirdLogin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class ThirdLoginChooseActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first in unbind; a null value marks the bindings as
     * released.
     */
    private ThirdLoginChooseActivity target;

    /**
     * Kept so that unbind can detach each row's click listener after the activity's fields are
     * cleared.
     */
    private View aliClickView;
    private View weixinClickView;
    private View qqClickView;
    private View weiboClickView;
    private View accountClickView;

    @UiThread
    public ThirdLoginChooseActivity_ViewBinding(ThirdLoginChooseActivity target) {
        // Uses the window's decor view as the search root, so ids anywhere in the activity's
        // content are found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ThirdLoginChooseActivity_ViewBinding(final ThirdLoginChooseActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent, with this description naming the field
        // and the method that needed it.
        view = Utils.findRequiredView(source, R.id.tv_ali, "field 'tvAli' and method 'onViewClicked'");
        target.tvAli = Utils.castView(view, R.id.tv_ali, "field 'tvAli'", LinearLayout.class);
        aliClickView = view;
        // DebouncingOnClickListener ignores clicks that arrive while an earlier click is still
        // being handled, so a fast double tap reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_weixin, "field 'tvWeiXin' and method 'onViewClicked'");
        target.tvWeiXin = Utils.castView(view, R.id.tv_weixin, "field 'tvWeiXin'", LinearLayout.class);
        weixinClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qq, "field 'tvQQ' and method 'onViewClicked'");
        target.tvQQ = Utils.castView(view, R.id.tv_qq, "field 'tvQQ'", LinearLayout.class);
        qqClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_weibo, "field 'tvWeibo' and method 'onViewClicked'");
        target.tvWeibo = Utils.castView(view, R.id.tv_weibo, "field 'tvWeibo'", LinearLayout.class);
        weiboClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_account, "field 'tvAccount' and method 'onViewClicked'");
        target.tvAccount = Utils.castView(view, R.id.tv_account, "field 'tvAccount'", LinearLayout.class);
        accountClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The title id comes from com.moxie.client.R but is still looked up within the same source
        // view.
        target.tv_title = Utils.findRequiredViewAsType(source, com.moxie.client.R.id.title, "field 'tv_title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ThirdLoginChooseActivity target = this.target;
        // A second call throws here instead of touching fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvAli = null;
        target.tvWeiXin = null;
        target.tvQQ = null;
        target.tvWeibo = null;
        target.tvAccount = null;
        target.tv_title = null;

        // Listeners are removed so the retained rows no longer call into the activity.
        aliClickView.setOnClickListener(null);
        aliClickView = null;
        weixinClickView.setOnClickListener(null);
        weixinClickView = null;
        qqClickView.setOnClickListener(null);
        qqClickView = null;
        weiboClickView.setOnClickListener(null);
        weiboClickView = null;
        accountClickView.setOnClickListener(null);
        accountClickView = null;
    }
}
