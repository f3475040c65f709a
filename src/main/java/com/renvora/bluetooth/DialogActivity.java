/*
 * Shows a titleless confirmation dialog whose message comes from the launching Intent's "message"
 * extra, the same string as MSG_TAG. The positive button opens the system Bluetooth settings
 * screen and closes this activity; the negative button only closes it.
 */
package com.renvora.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.mpos.R;

public class DialogActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "DialogActivity";
    public static final String MSG_TAG = "message";
    private TextView messageTv;
    private TextView titleTv;
    private Button positiveButton;
    private Button negativeButton;

    private String msg = "";// 提醒的内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields null here and replaces the "" default.
            msg = intent.getStringExtra("message");
        }

        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        messageTv = (TextView) this.findViewById(R.id.message);
        messageTv.setText(msg);

        titleTv = (TextView) findViewById(com.moxie.client.R.id.title);
        // The title text is fixed here rather than read from the Intent.
        titleTv.setText("温馨提示");
        titleTv.setVisibility(View.VISIBLE);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        titleTv.setBackgroundColor(getResources().getColor(R.color.common_orange));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.positiveButton) {// 跳转到蓝牙系统设置
            try {
                Intent toBTSettingIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                // NEW_TASK lets the settings screen start in its own task.
                toBTSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(toBTSettingIntent);
                // finish runs only after startActivity returns. If starting the settings screen
                // throws, the error is logged and this dialog stays open.
                finish();
            } catch (Exception e) {
                Log.e(TAG, TAG + "-->" + e.toString());
            }

        } else if (v.getId() == R.id.negativeButton) {
            finish();
        }
    }

}
