/*
 * Builds a repayment-reminder dialog through a fluent builder. Callers set a message, its gravity
 * and a confirm button with a listener, then call create(), which inflates the popup layout, wires
 * a close icon and puts the confirm listener behind a check box. The listener fires only while the
 * box is ticked; otherwise a toast appears and the dialog stays open. Each setter stores one value
 * and returns the same builder, so calls can be chained and the last value set wins.
 */
package com.renvora.loan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvora.mpos.R;

/**
 * Holds no logic of its own; all layout inflation and click wiring happen in Builder.create().
 */
public class LoanSwipeDialog extends Dialog {
    public LoanSwipeDialog(Context context) {
        super(context);
    }

    /**
     * create() uses this constructor with the custom dialog style resource, which gives the popup
     * its appearance.
     */
    public LoanSwipeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects settings until create() runs. Button text, button visibility, message text and
     * gravity are read once in create(), so setter calls made afterwards do not change views that
     * are already built.
     */
    public static class Builder {
        private Context context;
        private CharSequence message;
        private View contentView;

        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        //弹框内容默认居左
        private int gravity = Gravity.LEFT;



        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        //设置内容的位置
        public Builder setGravity(int gravity){
            // Only takes effect when a message is set, because create() touches the message view
            // only in that case.
            this.gravity = gravity;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // Resolves the resource right away through the builder's context, so the text is fixed
            // when this setter is called.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            // Resolves the resource text now and keeps the listener, which is later called with
            // the dialog and BUTTON_POSITIVE only after the check box test passes.
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Builds a new dialog from the current builder fields on each call.
         */
        public LoanSwipeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LoanSwipeDialog dialog = new LoanSwipeDialog(context, R.style.Dialog);
            // Inflates with a null parent; the layout params passed to addContentView give the
            // view full width and wrap its height to the content.
            View layout = inflater.inflate(R.layout.pay_loan_pop_layout, null);
            dialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Final so the confirm click handler can read whether the box is ticked at the moment
            // of the click.
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.check_box);
            ((ImageView) layout.findViewById(R.id.image_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon only dismisses the dialog and calls no builder listener, so
                    // callers get no button event from this path.
                    dialog.dismiss();
                }
            });
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.btn_sure)).setText(positiveButtonText);
                // With button text but no listener, the button stays visible but gets no click
                // handler here.
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.btn_sure).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Example: tapping confirm with the box unticked shows the
                                    // toast, skips the listener and leaves the dialog open; with
                                    // the box ticked the listener runs, and create() does not
                                    // dismiss the dialog for it.
                                    if(!checkBox.isChecked()){
                                        Toast toast = Toast.makeText(context,"未同意还款提醒",Toast.LENGTH_SHORT);
                                        // Centres the toast on screen and moves it 80 pixels down
                                        // through the y offset.
                                        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 80);
                                        toast.show();
                                    }else{
                                        // Passes the dialog as the DialogInterface so the listener
                                        // can dismiss it itself.
                                        positiveButtonClickListener.onClick(dialog,	DialogInterface.BUTTON_POSITIVE);
                                    }

                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.btn_sure).setVisibility(View.GONE);
            }
            // set the message
            if (message != null) {
                // With no message set, this view keeps whatever text the layout defines.
                TextView carLoanTip = (TextView)layout.findViewById(R.id.tv_amount);
                carLoanTip.setGravity(gravity);
                carLoanTip.setText(message);
                // Makes link spans inside a CharSequence message respond to taps.
                carLoanTip.setMovementMethod(LinkMovementMethod.getInstance());
            }
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
