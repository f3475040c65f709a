/*
 * Two callbacks for a view: one for a single click, one for a double click.
 */
package com.renvora.main;

import android.view.View;

public interface OnDoubleClickListener {
        //单击事件
       void  onSingleClick(View view);
       //双击事件
       void onDoubleClick(View view);
   }
