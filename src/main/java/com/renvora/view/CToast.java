/*
 * Shows a message view inside an Activity's window rather than as a system toast, and removes it
 * by itself later. makeText inflates a layout, finds its android.R.id.message TextView and loads
 * fade-in and fade-out animations; show attaches the view if it is detached, fades it in and posts
 * a delayed MESSAGE_REMOVE to this Handler. handleMessage then starts the fade-out, and the
 * animation listener calls cancle, which hides the view and detaches it on a later pass of the
 * parent's queue.
 */
package com.renvora.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvora.mpos.R;

import java.lang.ref.WeakReference;

/**
 * Extends Handler so the removal timer runs on the looper of the thread that created the instance.
 */
public class CToast extends Handler {

    /**
     * Default display time in milliseconds.
     */
    public static final int LENGTH_SHOW_TIME = 2000;

    private static final int MESSAGE_REMOVE = 1;

    private View mView;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    private ViewGroup mParent;
    private int mDuration = LENGTH_SHOW_TIME;
    private ViewGroup.LayoutParams mLayoutParams = null;

    /**
     * Held weakly so a pending message does not keep the Activity reachable; get() returns null
     * once it has been collected.
     */
    private WeakReference<Activity> mActivty;

    private CToast(Activity context) {
        mActivty = new WeakReference<>(context);
    }

    public static CToast makeText(Activity context, CharSequence text) {
        return makeText(context, text, R.layout.app_msg);
    }

    public static CToast makeText(Activity context, CharSequence text,
                                  int layoutResId) {

        CToast result = new CToast(context);

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain a TextView with id android.R.id.message, since makeText and
        // setText write through it.
        View v = inflate.inflate(layoutResId, null);
        result.tv = (TextView) v.findViewById(android.R.id.message);
        result.tv.setText(text);

        result.mView = v;
        result.mInAnimation = AnimationUtils.loadAnimation(context,
                android.R.anim.fade_in);
        result.mOutAnimation = AnimationUtils.loadAnimation(context,
                android.R.anim.fade_out);

        return result;
    }

    TextView tv;

    public void setText(CharSequence text) {
        tv.setText(text);
    }

    public View getView() {
        return mView;
    }

    public int getDuration() {
        return mDuration;
    }

    public Activity getActivity() {
        if (mActivty != null) {
            return mActivty.get();
        }
        return null;
    }

    public void show() {
        if (mView == null) {
            return;
        }
        // Only a detached view is added, so calling show again while it is up does not add it
        // twice; with no mParent it goes into the Activity's content area via addContentView.
        if (mView.getParent() == null) {
            ViewGroup parent = mParent;
            ViewGroup.LayoutParams params = getLayoutParams();
            if (parent != null) {
                parent.addView(mView, params);
            } else {
                mActivty.get().addContentView(mView, params);
            }
        }
        if (mInAnimation != null) {
            mView.clearAnimation();
            mView.startAnimation(mInAnimation);
        }

        if (mView.getVisibility() != View.VISIBLE) {
            mView.setVisibility(View.VISIBLE);
        }
        // Dropping any pending removal before posting a new one restarts the timer, so the message
        // stays for the full duration after the latest show.
        removeMessages(MESSAGE_REMOVE);
        int delayInMillis = getDuration();
        Message m = obtainMessage(MESSAGE_REMOVE);
        m.obj = this;
        sendMessageDelayed(m, delayInMillis);
    }

    @Override
    public void handleMessage(Message m) {
        switch (m.what) {

            case MESSAGE_REMOVE: {
                CToast v = (CToast) m.obj;
                removeMsg(v);
                break;
            }

        }
    }

    private void removeMsg(CToast v) {
        View view = v.getView();
        ViewGroup parent = (ViewGroup) view.getParent();
        // When the view has no parent there is nothing to fade and nothing more happens; without
        // an out animation the view is removed at once through cancle.
        if (mOutAnimation != null) {

            if (parent != null) {
                OutAnimationListener lis = new OutAnimationListener(v);
                mOutAnimation.setAnimationListener(lis);
                view.clearAnimation();
                view.startAnimation(v.mOutAnimation);
            }
        } else {
            cancle();
        }
    }

    private class OutAnimationListener implements Animation.AnimationListener {
        private final CToast appMsg;

        private OutAnimationListener(CToast v) {
            appMsg = v;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            cancle();
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public void cancle() {

        final View view = getView();
        final ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            // Removal is deferred to a later message on the parent's queue, outside the
            // animation-end callback that triggers it.
            parent.post(new Runnable() {

                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    parent.removeView(view);
                }
            });

        } else {
            view.setVisibility(View.GONE);
        }

    }

    public ViewGroup.LayoutParams getLayoutParams() {
        // Built once and cached: wrap-content size, centred, with 20 dp side margins and a 60 dp
        // bottom margin.
        if (null == mLayoutParams) {
            mLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams) mLayoutParams).setMargins(
                    dip2px(getActivity(), 20),
                    dip2px(getActivity(), 0),
                    dip2px(getActivity(), 20),
                    dip2px(getActivity(), 60));
            ((FrameLayout.LayoutParams) mLayoutParams).gravity = Gravity.CENTER;
        }
        return mLayoutParams;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 1.5, 20 dp gives
        // 30.5 and becomes 30, and at density 2.0 it gives 40.
        return (int) (dpValue * scale + 0.5f);
    }

}
