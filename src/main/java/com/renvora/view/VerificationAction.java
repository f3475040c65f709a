package com.renvora.view;

/**
 * Callbacks of the verification-code input (VerificationCodeEditText).
 */
public interface VerificationAction {

    interface OnVerificationCodeChangedListener {

        /**
         * The text changed; the arguments are those of TextWatcher.onTextChanged.
         */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /**
         * Every digit of the code has been entered.
         */
        void onInputCompleted(CharSequence s);
    }
}
