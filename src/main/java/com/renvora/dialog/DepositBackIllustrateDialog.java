package com.renvora.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvora.mpos.R;

/**
 * Refund asked for when the target is reached but the deposit term has not ended yet.
 */
public class DepositBackIllustrateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.uibase_deposit_back_title)
                .setMessage(R.string.uibase_deposit_back_msg)
                .setPositiveButton(R.string.uibase_i_know, null)
                .create();
    }
}
