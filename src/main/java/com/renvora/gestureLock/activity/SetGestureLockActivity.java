/*
 * Records a new gesture in two draws. The first draw with at least four cells is kept, and the
 * second must match it cell for cell in the same order before LockPatternUtils.writeGestureLock
 * stores it. A mismatch keeps the first draw, so only the confirmation is retried. On success the
 * setup tip is turned off and the screen finishes with RESULT_OK through the overridden finish.
 */
package com.renvora.gestureLock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renvora.base.BaseActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.gestureLock.view.LockPatternView;
import com.renvora.mpos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设置图案解锁
 *
 */
public class SetGestureLockActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    private static final String TAG = SetGestureLockActivity.class.getSimpleName();

    TextView tv_top_tip;
    TextView tv_bottom_tip;
    LockPatternView lock_pattern;
    /**
     * Null until the first valid draw; it holds a copy, so later changes to the list passed in do
     * not affect it.
     */
    List<LockPatternView.Cell> firstPattern;
    private boolean setSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gesturelock_set);

        tv_top_tip = (TextView) this.findViewById(R.id.tv_top_tip);
        tv_bottom_tip = (TextView) this.findViewById(R.id.tv_bottom_tip);
        lock_pattern = (LockPatternView) this.findViewById(R.id.lock_pattern);
        tv_top_tip.setText("设置解锁图案");

        // 初始化
        lock_pattern.clearPattern();
        lock_pattern.enableInput();
        lock_pattern.setOnPatternListener(this);
    }

    @Override
    public void onPatternStart() {
        Log.d(TAG, "onPatternStart...");

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Log.d(TAG, "onPatternDetected...");

        // A draw with, say, 3 cells is shown as wrong and ignored, and firstPattern stays as it
        // was, so the same step repeats.
        if (pattern.size() < 4) {
            Toast.makeText(this, "至少连接4个点，请重试", Toast.LENGTH_SHORT).show();
            lock_pattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        }

        if (firstPattern == null) {
            firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
            Log.d(TAG, "firstPattern = " + Arrays.toString(firstPattern.toArray()));

            tv_top_tip.setText("再次绘制解锁图案");
            lock_pattern.clearPattern();
            lock_pattern.enableInput();

        } else {
            Log.d(TAG, "firstPattern = " + Arrays.toString(firstPattern.toArray()));
            Log.d(TAG, "pattern = " + Arrays.toString(pattern.toArray()));

            // List.equals is order-sensitive, so the confirmation must trace the same cells in the
            // same sequence.
            if (firstPattern.equals(pattern)) {
                LockPatternUtils.writeGestureLock(firstPattern, this);
                Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
                lock_pattern.disableInput();
                setSuccess = true;
                // The tip flag is cleared only after the pattern has been written.
                LockPatternUtils.setAllowTip(this,false);
                this.finish();
            } else {
                tv_top_tip.setText("与上一次绘制不一致");
                YoYo.with(Techniques.Shake)
                        .duration(1000)
                        .playOn(tv_top_tip);
                // On a mismatch, input is blocked and the view is cleared 1000 ms later;
                // firstPattern is kept, so the next draw is compared against it again.
                lock_pattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lock_pattern.disableInput();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        lock_pattern.clearPattern();
                        lock_pattern.enableInput();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onPatternCleared() {
        Log.d(TAG, "onPatternCleared...");

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Log.d(TAG, "onPatternCellAdded...");

    }

    @Override
    public void finish() {
        // RESULT_OK is reported only after a stored match; leaving early keeps the default
        // RESULT_CANCELED.
        if (setSuccess == true) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

}
