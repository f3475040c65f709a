/*
 * Shows a long, screen-centred toast whose body is an inflated custom layout holding the given
 * message.
 */
package com.sensetime.liveness.motion.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sensetime.sample.common.R;

/**
 * 类名称:Toast工具类
 */

public class ToastUtil {
    /**
     * 功能: 显示
     */
    public static void show(Context context, String msg) {
        //自定义toast
        Toast toast = new Toast(context);
        // CENTER gravity with zero x and y offsets places the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with a null parent because the view is handed to the Toast. The layout must
        // contain txt_toast_message, or setText fails.
        View view0 = inflater.inflate(R.layout.live_common_interaction_toast_view, null);
        TextView title = (TextView) view0.findViewById(R.id.txt_toast_message);
        title.setText(msg);
        toast.setView(view0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

}
