/*
 * Shows a modal dialog with a GiftBean's value and validity period, a close image and a button
 * that opens GoodsListActivity. One static Dialog is shared across calls: each call dismisses the
 * one still held, builds a new dialog from the layout, fills its texts, wires both controls to
 * dismiss it and shows it.
 */
package com.renvora.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.bean.GiftBean;
import com.renvora.deviceOrder.activity.GoodsListActivity;
import com.renvora.mpos.R;

public class PrivilegeDialog {
    /**
     * Holds the most recent dialog; the click handlers read this field when clicked, and by then
     * it refers to the dialog on screen because an older one was dismissed when replaced.
     */
    public static Dialog PrivilegeBuilder = null;
    public static void ShowPrivilegeDialog(final Context context,GiftBean privilegeBean){
        // Dismissing the previous dialog first keeps at most one of these on screen when this is
        // called repeatedly.
        if(PrivilegeBuilder != null){
            PrivilegeBuilder.dismiss();
        }
        PrivilegeBuilder = new Dialog(context,R.style.share_dialog_style);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Touches outside do not close the dialog, leaving the close image, the button or the back
        // key.
        PrivilegeBuilder.setCanceledOnTouchOutside(false);
        View view_tv = inflater.inflate(R.layout.privilege_dialog_layout, null);

        TextView privilege_tv3 = (TextView) view_tv.findViewById(R.id.privilege_tv3);
        TextView privilege_tv4 = (TextView) view_tv.findViewById(R.id.privilege_tv4);
        privilege_tv3.setText(privilegeBean.getGiftValue());
        // The validity line joins the bean's start and end dates with a dash, shown as the bean
        // returns them.
        privilege_tv4.setText("有效期："+privilegeBean.getGiftStartDate()+" - "+privilegeBean.getGiftEndDate());

        String tempText1 = context.getResources().getString(R.string.privilege_get_coupon);
        TextView privilege_tv1 = (TextView) view_tv.findViewById(R.id.privilege_tv1);
        // fromHtml lets the resource string carry markup that is rendered as styled text.
        privilege_tv1.setText(Html.fromHtml(tempText1));

        ImageView giftBack = (ImageView) view_tv.findViewById(R.id.giftBack);
        giftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivilegeBuilder.dismiss();
            }
        });

        Button right_now_go = (Button) view_tv.findViewById(R.id.right_now_go);
        right_now_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent deviceLishua = new Intent(context, GoodsListActivity.class);
                // The activity is started through the context passed in, before the dialog is
                // closed.
                context.startActivity(deviceLishua);
                PrivilegeBuilder.dismiss();
            }
        });

        // MATCH_PARENT lets the layout fill whatever window size the dialog style gives it.
        PrivilegeBuilder.setContentView(view_tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PrivilegeBuilder.show();
    }
}
