/*
 * Splits a view's clicks into single and double clicks. The first click opens a 350 ms window
 * timed by a sleeping background thread, and a second click inside that window fires
 * onDoubleClick. When the window ends, a posted message fires onSingleClick only if no second
 * click came.
 */
package com.renvora.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renvora.main.OnDoubleClickListener;

public class DoubleClick {

    /**
     * 注册双击事件
     */
    public static void registerDoubleClickListener(final View view, final OnDoubleClickListener listener) {
        // A null listener leaves the view's existing click listener as it is.
        if (listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private boolean flag = true;
            private int clickCount = 0;
            private static final int DOUBLE_CLICK_TIME = 350;
            // Built without a Looper argument, the Handler uses the Looper of the thread that
            // registers the listener, so both callbacks run on that thread.
            private Handler handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    // Only the latest window's message counts: gen stops a message from an earlier
                    // window from firing a single click after a double click has started a new
                    // window.
                    if (!flag && msg.arg1 == clickCount) {
                        flag = true;
                        listener.onSingleClick((View) msg.obj);
                    }
                }

                ;
            };

            @Override
            public void onClick(View v) {
                if (flag) {
                    flag = false;
                    final int gen = ++clickCount;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(DOUBLE_CLICK_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                //像handleMessage发送消息，由handleMessage判断是否为单击
                                Message message = handler.obtainMessage();
                                message.obj = v;
                                message.arg1 = gen;
                                handler.sendMessage(message);
                            }
                        }
                    }.start();
                } else {
                    //如果false，时限内再次点击，双击
                    flag = true;
                    listener.onDoubleClick(v);
                }
            }
        });
    }
}
