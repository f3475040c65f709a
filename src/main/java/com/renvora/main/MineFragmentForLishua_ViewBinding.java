/*
 * Connects the views of a layout to a MineFragmentForLishua. The constructor looks each view up by
 * id in source, stores four of them in the fragment's fields and attaches a click listener to
 * fifteen, all forwarding to the fragment's one onClick. Each view given a listener is also kept
 * in a field here so that unbind can detach it later. unbind may run only once; afterwards the
 * fragment's bound fields are null again and this object holds nothing.
 */
package com.renvora.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;
import com.renvora.view.CircleImageView;

public class MineFragmentForLishua_ViewBinding implements Unbinder {
    /**
     * Set from construction until unbind; null means the binding has already been released.
     */
    private MineFragmentForLishua target;

    /**
     * Each of the following fields holds one view that received a click listener, kept only so
     * unbind can remove that listener.
     */
    private View view2131296807;
    private View view2131296818;
    private View view2131296827;
    private View view2131297094;
    private View view2131297134;
    private View view2131297133;
    private View view2131297132;
    private View view2131297742;
    private View view2131297743;
    private View view2131297745;
    private View view2131297747;
    private View view2131297746;
    private View view2131297744;
    private View view2131297770;
    private View view2131297734;

    @UiThread
    public MineFragmentForLishua_ViewBinding(final MineFragmentForLishua target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error when the id is not found in source, and the quoted
        // text names the field and method that needed it for that error.
        view = Utils.findRequiredView(source, R.id.im_main_feishua_pic, "field 'im_main_feishua_pic' and method 'onClick'");
        // castView checks that the found view really is a CircleImageView before it is stored in
        // the fragment.
        target.im_main_feishua_pic = Utils.castView(view, R.id.im_main_feishua_pic, "field 'im_main_feishua_pic'", CircleImageView.class);
        view2131296807 = view;
        // The listener captures target, so this view keeps the fragment reachable until unbind
        // removes it; being a debouncing listener, clicks arriving in quick succession are not all
        // delivered.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every bound view calls the same onClick, so the fragment has to tell them apart
                // by the id of v.
                target.onClick(v);
            }
        });
        // tv_nickname is only stored in the fragment and gets no listener.
        target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.im_open_account, "field 'im_open_account' and method 'onClick'");
        target.im_open_account = Utils.castView(view, R.id.im_open_account, "field 'im_open_account'", ImageView.class);
        view2131296818 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Like tv_nickname, im_vip_logo is stored without a click listener.
        target.im_vip_logo = Utils.findRequiredViewAsType(source, R.id.im_vip_logo, "field 'im_vip_logo'", ImageView.class);
        // From here on each view is only wired for clicks and is not stored in the fragment, so
        // unbind has nothing of it to null there.
        view = Utils.findRequiredView(source, R.id.im_settings, "method 'onClick'");
        view2131296827 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_bill_detail, "method 'onClick'");
        view2131297094 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_mine_cards, "method 'onClick'");
        view2131297134 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_mine_bank_manage, "method 'onClick'");
        view2131297133 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_mine_agent, "method 'onClick'");
        view2131297132 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The rl_ rows repeat the same steps: look up the required view, remember it here, attach
        // a listener that forwards to onClick.
        view = Utils.findRequiredView(source, R.id.rl_mine_auth, "method 'onClick'");
        view2131297742 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_mine_deposit, "method 'onClick'");
        view2131297743 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_mine_order, "method 'onClick'");
        view2131297745 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_mine_service, "method 'onClick'");
        view2131297747 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_mine_qa, "method 'onClick'");
        view2131297746 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_mine_feedback, "method 'onClick'");
        view2131297744 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_official_wechat, "method 'onClick'");
        view2131297770 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_invate, "method 'onClick'");
        view2131297734 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MineFragmentForLishua target = this.target;
        // A second call finds target already null and throws, so each binding must be unbound
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before anything else and the local copy is used afterwards, so the
        // binding already counts as released even if a later line throws.
        this.target = null;

        // Only the four fields assigned in the constructor are reset; click-only views were never
        // stored in the fragment.
        target.im_main_feishua_pic = null;
        target.tv_nickname = null;
        target.im_open_account = null;
        target.im_vip_logo = null;

        // Removing each listener means the view no longer holds the fragment through the captured
        // target; then this class's own reference to the view is dropped.
        view2131296807.setOnClickListener(null);
        view2131296807 = null;
        view2131296818.setOnClickListener(null);
        view2131296818 = null;
        view2131296827.setOnClickListener(null);
        view2131296827 = null;
        view2131297094.setOnClickListener(null);
        view2131297094 = null;
        view2131297134.setOnClickListener(null);
        view2131297134 = null;
        view2131297133.setOnClickListener(null);
        view2131297133 = null;
        view2131297132.setOnClickListener(null);
        view2131297132 = null;

        view2131297742.setOnClickListener(null);
        view2131297742 = null;
        view2131297743.setOnClickListener(null);
        view2131297743 = null;
        view2131297745.setOnClickListener(null);
        view2131297745 = null;
        view2131297747.setOnClickListener(null);
        view2131297747 = null;

        view2131297746.setOnClickListener(null);
        view2131297746 = null;
        view2131297744.setOnClickListener(null);
        view2131297744 = null;
        view2131297770.setOnClickListener(null);
        view2131297770 = null;
        view2131297734.setOnClickListener(null);
        view2131297734 = null;
    }
}
