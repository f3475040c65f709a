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
        if (listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private boolean flag = true;
            private static final int DOUBLE_CLICK_TIME = 350;
            private Handler handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    listener.onSingleClick((View) msg.obj);
                }

                ;
            };

            @Override
            public void onClick(View v) {
                if (flag) {
                    flag = false;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(DOUBLE_CLICK_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                if (!flag) {
                                    flag = true;
                                    //如果false，像handleMessage发送消息
                                    Message message = handler.obtainMessage();
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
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
