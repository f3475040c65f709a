/*
 * Builds a fixed alert from string resources saying the refund cannot be made yet. It holds no
 * data, so a rebuilt dialog looks the same.
 */
package com.renvora.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvora.mpos.R;

/**
 * Refund asked for while the consumption target is not reached yet.
 */
public class DepositNoneDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The single button has no listener, so it only closes the alert.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.uibase_deposit_none_title)
                .setMessage(R.string.uibase_deposit_none_msg)
                .setPositiveButton(R.string.uibase_i_know, null)
                .create();
    }
}
