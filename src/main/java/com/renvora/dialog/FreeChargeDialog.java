/*
 * Builds a fixed alert from string resources explaining the fee-free amount. It carries no state,
 * and its single button with a null listener only dismisses it.
 */
package com.renvora.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvora.mpos.R;

/**
 * Explains the fee-free amount offered on the card-payment screen.
 */
public class FreeChargeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.uibase_free_charge_title)
                .setMessage(R.string.uibase_free_charge_msg)
                .setPositiveButton(R.string.uibase_i_know, null)
                .create();
    }
}
