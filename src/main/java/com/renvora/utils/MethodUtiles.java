package com.renvora.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.businessdeal.BusinessDealUtil;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.realname.UserAuthStatusUtils;
import com.renvora.view.CustomDialog;

public class MethodUtiles {

    /**
     * An amount in fen as yuan with two decimals ("5" gives "0.05"), as BusinessDealUtil does it.
     */
    public static String formatAmunt(String amountFen) {
        return BusinessDealUtil.formatAmunt(amountFen);
    }

    /**
     * Whether the user must first set a trade password. When the account has none
     * (ISHAVETRADEPWD "0") this shows the dialog that offers SetTradePwdActivity and returns
     * true; otherwise it returns false and the caller can ask for the password.
     */
    public static boolean isSetPwd(final Context context) {
        if (!"0".equals(AccountManager.getInstance().bInfo.getISHAVETRADEPWD())) {
            return false;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.warm_noti);
        builder.setMessage(context.getString(R.string.no_pay_pwd));
        builder.setPositiveButton(context.getString(R.string.set_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.startActivity(new Intent(context, SetTradePwdActivity.class));
            }
        });
        builder.setNegativeButton(context.getString(R.string.set_after), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        return true;
    }

    /**
     * Opens target when the user's authentication has passed; otherwise
     * UserAuthStatusUtils shows what is still to be done.
     */
    public static void getRealNameAuth(Activity activity, Class<?> target) {
        if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(activity, true)) {
            activity.startActivity(new Intent(activity, target));
        }
    }
}
