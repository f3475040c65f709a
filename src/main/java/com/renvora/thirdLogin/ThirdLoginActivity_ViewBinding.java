/*
 * Wires eight views of ThirdLoginActivity to its click methods and later detaches them. The
 * constructor looks up each view by id under the given root, failing at once if one is missing. It
 * gives each view a debouncing listener that calls the matching activity method. unbind clears the
 * target, removes every listener and drops the view references, and may run only once.
 */
package com.renvora.thirdLogin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class ThirdLoginActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private ThirdLoginActivity target;

    private View qqView;
    private View wechatView;
    private View aliView;
    private View weiboView;

    private View beginnerView;
    private View registerView;
    private View loginView;
    private View loginWithPwdView;

    @UiThread
    public ThirdLoginActivity_ViewBinding(ThirdLoginActivity target) {
        // Uses the window's decor view as the root, so all eight ids must exist somewhere in the
        // activity's layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ThirdLoginActivity_ViewBinding(final ThirdLoginActivity target, View source) {
        this.target = target;

        View view = source;
        // findRequiredView throws when the id is absent, and the text names the bound method in
        // that error. DebouncingOnClickListener lets one click through and drops others until it
        // re-enables on the main thread, so a fast double tap calls loginWithWechat once.
        wechatView = Utils.findRequiredView(view, R.id.im_wechat, "method 'loginWithWechat'");
        wechatView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginWithWechat();
            }
        });

        qqView = Utils.findRequiredView(view, R.id.im_qq, "method 'loginWithQQ'");
        qqView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginWithQQ();
            }
        });

        aliView = Utils.findRequiredView(view, R.id.im_ali, "method 'loginWithAli'");
        aliView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginWithAli();
            }
        });

        weiboView = Utils.findRequiredView(view, R.id.im_weibo, "method 'loginWithWeiBo'");
        weiboView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginWithWeiBo();
            }
        });

        beginnerView = Utils.findRequiredView(view, R.id.btn_new_beginner, "method 'beginnerTutorial'");
        beginnerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.beginnerTutorial();
            }
        });

        registerView = Utils.findRequiredView(view, R.id.btn_register, "method 'register'");
        registerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.register();
            }
        });
        loginView = Utils.findRequiredView(view, R.id.btn_login, "method 'loginWithAccount'");
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginWithAccount();
            }
        });

        // Bound as its own view even though loginWithPwd only delegates to loginWithAccount.
        loginWithPwdView = Utils.findRequiredView(view, R.id.btn_login_with_pwd, "method 'loginWithPwd'");
        loginWithPwdView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginWithPwd();
            }
        });

    }

    @CallSuper
    @Override
    public void unbind() {
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Each listener is removed before its reference is dropped, so the view can no longer call
        // into the released activity.
        wechatView.setOnClickListener(null);
        wechatView = null;

        qqView.setOnClickListener(null);
        qqView = null;

        aliView.setOnClickListener(null);
        aliView = null;

        weiboView.setOnClickListener(null);
        weiboView = null;

        beginnerView.setOnClickListener(null);
        beginnerView = null;

        registerView.setOnClickListener(null);
        registerView = null;

        loginView.setOnClickListener(null);
        loginView = null;

        loginWithPwdView.setOnClickListener(null);
        loginWithPwdView = null;
    }
}
