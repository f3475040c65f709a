/*
 * Builds the refund confirmation alert, filling the amount from the DepositInfo passed to setData
 * before the dialog is shown. Without that info the message shows 0.00. Its single button only
 * closes the dialog.
 */
package com.renvora.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvora.bean.DepositInfo;
import com.renvora.mpos.R;
import com.renvora.utils.AmountUtil;

/**
 * Confirms a refunded service deposit with its amount.
 */
public class DepositDoneDialog extends DialogFragment {

    /**
     * Not saved with the fragment's state, so a dialog rebuilt by the fragment manager after
     * recreation has null here and shows 0.00.
     */
    private DepositInfo depositInfo;

    public void setData(DepositInfo depositInfo) {
        this.depositInfo = depositInfo;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // RENT_AMOUNT is in cents, as on the deposit screen.
        String amount = depositInfo == null ? "0.00" : AmountUtil.getAmount(depositInfo.getRENT_AMOUNT());
        // A null button listener means a tap only dismisses the alert.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.uibase_deposit_done_title)
                .setMessage(getString(R.string.uibase_deposit_done_msg, amount))
                .setPositiveButton(R.string.uibase_i_know, null)
                .create();
    }
}
