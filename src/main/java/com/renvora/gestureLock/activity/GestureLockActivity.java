/*
 * Small menu for the gesture feature with three buttons. One opens SetGestureLockActivity to draw
 * a new gesture, one opens CheckGestureLockActivity to verify it, and one deletes the stored
 * gesture through LockPatternUtils.removeGestureLock and confirms with a toast.
 */
package com.renvora.gestureLock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renvora.base.BaseActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.mpos.R;

/**
 * 手势密码功能
 *
 */
public class GestureLockActivity extends BaseActivity implements View.OnClickListener {

    Button btn_init;
    Button btn_check;
    Button btn_reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gesturelock_main);

        btn_init = (Button) this.findViewById(R.id.btn_init);
        btn_check = (Button) this.findViewById(R.id.btn_check);
        btn_reset = (Button) this.findViewById(R.id.btn_reset);

        btn_init.setOnClickListener(this);
        btn_check.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_init:
                this.startActivity(new Intent(this, SetGestureLockActivity.class));
                break;
            case R.id.btn_check:
                // No "from" extra is added, so the check runs in its default mode 1: a match
                // finishes it, and the bottom tip opens the password dialog.
                Intent checkIntent = new Intent(this, CheckGestureLockActivity.class);
                startActivity(checkIntent);
                break;
            case R.id.btn_reset:
                // Deletes the gesture at once, with no confirmation step.
                LockPatternUtils.removeGestureLock(this);
                Toast.makeText(this, "已删除设置的手势密码", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }
}
