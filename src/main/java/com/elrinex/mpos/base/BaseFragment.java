/*
 * Base fragment that pairs every startActivity and startActivityForResult call with a randomly
 * chosen enter/exit transition. It also offers three loading indicators: a spinning ImageView, a
 * non-cancelable Dialog built in onCreate, and an overlay added to the activity's content frame.
 * The overlay is built on the first showProgress call and reused afterwards. It is shown or hidden
 * by adding it to or removing it from that frame, and isProgressShowing checks whether it is among
 * the frame's children.
 */
package com.elrinex.mpos.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.anim.AnimatorUtils;
import com.elrinex.mpos.tools.Util;
import com.renvora.mpos.R;

import java.util.Random;

public class BaseFragment extends Fragment {

    /**
     * Each row is an enter and exit animation pair, passed together to overridePendingTransition.
     */
    private static final int[][] anim = {

            {
                    R.anim.fade_in_center, R.anim.fade_out_center
            }, {
            R.anim.in_right_left, R.anim.out_right_left
    }, {
            R.anim.in_left_right, R.anim.out_left_right
    }};

    /**
     * Goes through the overridden startActivity(Intent), so the random transition applies.
     */
    protected void startActivity(Class<? extends Activity> targetActivityClass) {
        startActivity(new Intent(getActivity(), targetActivityClass));
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition();
    }

    private void overridePendingTransition() {
        // Picks row 0, 1 or 2 with equal chance; getActivity() must be non-null here.
        int selector = new Random().nextInt(anim.length);
        getActivity().overridePendingTransition(anim[selector][0], anim[selector][1]);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition();
    }

    /**
     * Calls the superclass directly, yet still applies the same random transition rather than a
     * fade of its own.
     */
    public void startActivityAlpha(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition();
    }

    protected Dialog loadingDialog = null;

    // 进度条
    public void showRotateProgress(final ImageView iv) {
        // Pivots on the centre of the view, at 0.5 of its own width and height, and makes one full
        // turn every 800 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        rotateAnimation.setDuration(800);
        // 设置插入器,匀速旋转
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // 无限循环
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        iv.setVisibility(View.VISIBLE);
        // setAnimation only attaches the rotation; it plays once the view is next drawn.
        iv.setAnimation(rotateAnimation);
    }

    // 隐藏进度条
    public void dismissRotateProgress(ImageView iv) {
        iv.setVisibility(View.GONE);
        // clearAnimation is what stops the endlessly repeating rotation.
        iv.clearAnimation();
    }

    // 设置自定义Dialog弹出框
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with getActivity() and no message, so the dialog shows the layout's default text.
        loadingDialog = createLoadingDialog(getActivity(), null);
    }

    protected Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_view, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_root);
        TextView text = (TextView) v.findViewById(R.id.dialog_msg);
        // A null or empty message keeps the text from the layout.
        if (msg != null && !msg.equals("")) {
            text.setText(msg);
        }
        Dialog loadingDialog = new Dialog(context);
        // A back press does not dismiss this dialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

    public boolean isProgressCancelable = true;
    // 布局
    private RelativeLayout mProgress;
    private View progressView;
    private TextView textView;
    private FrameLayout root;

    /**
     * @param msg                  提示内容
     * @param isProgressCancelable 是否可取消
     */
    public void showProgress(String msg, boolean isProgressCancelable) {
        this.isProgressCancelable = isProgressCancelable;
        // The overlay is built only on the first call and reused after that; later calls only
        // change its text.
        if (mProgress == null) {
            mProgress = new RelativeLayout(getActivity());
            mProgress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progressView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_layout, null);
            // The progress card is centred and sized 250 by 36 dp, converted to pixels by
            // Util.dip2px.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 250.0F), Util.dip2px(getActivity(), 36.0F));
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView = (TextView) progressView.findViewById(R.id.tvProgressContent);
            mProgress.addView(progressView, p);
        }
        textView.setText(msg);
        // android.R.id.content is cast to FrameLayout and cached once found; while getActivity()
        // is null, root stays null and nothing is added.
        if (root == null && getActivity() != null) {
            root = (FrameLayout) getActivity().findViewById(android.R.id.content);
        }
        // Adding only when the overlay is not already a child avoids ViewGroup's exception for a
        // view that already has a parent. alphaShow then fades from the current alpha to 1, which
        // also brings back an alpha left at 0 by an earlier alphaDismiss.
        if (!isProgressShowing() && root != null) {
            root.addView(mProgress);
            AnimatorUtils.getInstance().alphaShow(mProgress, 300);
        }
    }

    /**
     * 显示进度条
     *
     * @param msg
     */
    public void showProgress(String msg) {
        // Passes false for isProgressCancelable.
        this.showProgress(msg, false);
    }

    /**
     * 检查自定义进度条显示状态
     */
    public boolean isProgressShowing() {
        if (root == null)
            return false;
        boolean isShowing = false;
        // Scans the frame's direct children for mProgress by identity.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) == mProgress) {
                isShowing = true;
            }
        }
        return isShowing;
    }

    // 隐藏自定义进度条
    public void hideProgress() {
        if (this.isProgressShowing()) {
            // The overlay is removed in this same call, right after the fade-out starts; mProgress
            // is kept for the next showProgress.
            AnimatorUtils.getInstance().alphaDismiss(mProgress, 300);
            root.removeView(mProgress);
        }
    }
}
