/*
 * Draws a pattern on a laid-out LockPatternView with synthetic touches and collects the cells the
 * view reports when the finger lifts. It then checks that LockPatternUtils turns those cells into
 * a string of one byte per cell and reads that string back into the same cells.
 */
package com.renvora.gestureLock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.gestureLock.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gesture lock: a pattern drawn on the 3 x 3 dots becomes the string the app stores. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {

    @Test
    public void aDrawnPatternIsStoredAsItsCellsAndReadBack() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        // A 300 by 300 view gives each of the 3 by 3 cells 100 pixels, so the cell centres sit at
        // 50, 150 and 250.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        final List<LockPatternView.Cell> detected = new ArrayList<>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.addAll(pattern);
            }
        });

        // top left, along the top row to its right end (the middle dot is passed on the way), then down
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 250, 250);

        String stored = LockPatternUtils.patternToString(detected);
        // Each byte is row times 3 plus column: the top row gives 0, 1 and 2, then the right
        // column adds 5 and 8.
        assertArrayEquals(new byte[] {0, 1, 2, 5, 8}, stored.getBytes());
        assertEquals(detected, LockPatternUtils.stringToPattern(stored));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        // The event is recycled once the view has handled it, because obtain takes events from a
        // shared pool.
        event.recycle();
    }
}
