/*
 * Builds the app's dialogs: Builder collects title, message, image, extra view and up to two
 * buttons, and build inflates a fresh layout and fills or hides each part from those values.
 * create hands build a plain CustomDialog, while subclasses hand it their own dialog type and
 * reuse the same filling. Buttons never dismiss the dialog themselves.
 */
package com.renvora.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * The app's alert dialog: title, message (or an image, or a view of the caller's), and up to two
 * buttons. A button only runs its listener; the listener closes the dialog when it should.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Protected so subclass builders can pass it to the dialog type they create.
         */
        protected Context context;
        private String title;
        private CharSequence message;
        private Drawable drawable;
        private View contentView;
        /**
         * Only applied when a message is set; a subclass builder may change it in its constructor.
         */
        private int gravity = Gravity.CENTER;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            // Resource ids are resolved to text at once through the builder's context.
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        /**
         * Alignment of the message text; centred unless set.
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * An image shown in place of the message.
         */
        public Builder setDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        /**
         * A view of the caller's (for example an input field) shown below the message.
         */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        /**
         * Builds the dialog from the values set so far; later setter calls do not reach it.
         */
        public CustomDialog create() {
            // R.style.Dialog is the theme every dialog from this builder gets.
            return build(new CustomDialog(context, R.style.Dialog));
        }

        /**
         * Generic so a subclass builder gets its own dialog type back without a cast.
         */
        protected <D extends CustomDialog> D build(final D dialog) {
            View layout = LayoutInflater.from(context).inflate(R.layout.uibase_dialog_custom, null);

            TextView titleView = (TextView) layout.findViewById(R.id.uibase_dialog_title);
            // A null or empty title hides the title. A message is hidden only when null, so an
            // empty message still leaves its scroll area visible.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            TextView messageView = (TextView) layout.findViewById(R.id.uibase_dialog_message);
            if (message == null) {
                // The scroll container is hidden, not just the text view, so no empty scroll area
                // remains.
                layout.findViewById(R.id.uibase_dialog_message_scroll).setVisibility(View.GONE);
            } else {
                messageView.setGravity(gravity);
                messageView.setText(message);
            }

            ImageView imageView = (ImageView) layout.findViewById(R.id.uibase_dialog_image);
            // The message is not touched here, so with both an image and a message set, both are
            // shown.
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
            }

            if (contentView != null) {
                FrameLayout contentFrame = (FrameLayout) layout.findViewById(R.id.uibase_dialog_content);
                // Android rejects adding a view that already has a parent, so the caller's view
                // must be detached when build runs.
                contentFrame.addView(contentView);
                contentFrame.setVisibility(View.VISIBLE);
            }

            setButton((Button) layout.findViewById(R.id.uibase_dialog_positive), positiveButtonText,
                    positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
            setButton((Button) layout.findViewById(R.id.uibase_dialog_negative), negativeButtonText,
                    negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(layout);
            return dialog;
        }

        private void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
                               final Dialog dialog, final int which) {
            // Only a null text hides the button; an empty string still shows a blank button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // With text but no listener, the button is shown and a tap does nothing, not even
            // closing the dialog.
            if (listener != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is passed so the listener can dismiss it itself.
                        listener.onClick(dialog, which);
                    }
                });
            }
        }
    }
}
