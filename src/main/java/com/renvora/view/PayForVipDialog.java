package com.renvora.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.renvora.mpos.R;
import com.renvora.utils.AmountUtil;
import com.renvora.vipcard.VipCard;

/**
 * Confirms the VIP plan to pay for. Confirm only calls the listener; the screen closes the dialog
 * once the payment can start, so it stays open when it cannot (for example no location yet).
 */
public class PayForVipDialog extends DialogFragment {

    public interface OnPayListener {
        void onConfirmPay();
    }

    private VipCard vipCard;
    private OnPayListener listener;

    public void setVipCard(VipCard vipCard) {
        this.vipCard = vipCard;
        if (getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).setMessage(getMessage());
        }
    }

    public void setListener(OnPayListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.uibase_pay_vip_title)
                .setMessage(getMessage())
                .setNegativeButton(R.string.uibase_cancel, null)
                .setPositiveButton(R.string.uibase_pay_vip_confirm, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here, after the dialog is shown, so that the button does not close it by itself.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmPay();
                }
            }
        });
    }

    private String getMessage() {
        if (vipCard == null) {
            return "";
        }
        String months = TextUtils.isEmpty(vipCard.getMON()) ? "" : vipCard.getMON();
        // AMOUNT is in cents, as in the plan list.
        return getString(R.string.uibase_pay_vip_msg, months, AmountUtil.getAmount(vipCard.getAMOUNT()));
    }
}
