package com.renvora.view;

import android.content.Context;
import android.view.Gravity;

import com.renvora.mpos.R;

/**
 * CustomDialog for long texts (notices, protocol clauses): the message is left-aligned and
 * scrolls inside the dialog.
 */
public class CustomDialogNotiMoreMsg extends CustomDialog {

    public CustomDialogNotiMoreMsg(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
            setGravity(Gravity.LEFT);
        }

        @Override
        public CustomDialogNotiMoreMsg create() {
            return build(new CustomDialogNotiMoreMsg(context, R.style.Dialog));
        }
    }
}
