/*
 * Dialog subclass that only stores the Context it is built with and adds no behaviour of its own.
 */
package com.renvora.thirdLogin;

import android.app.Dialog;
import android.content.Context;

public class ShareDialog extends Dialog {

    private Context context;

    public ShareDialog(Context context) {
        super(context);
        this.context = context;
    }
}
