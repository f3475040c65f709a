package com.renvora.zxing.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renvora.mpos.R;

/**
 * The viewfinder of the code-payment scanner: the same overlay as {@link ViewfinderView}, in the
 * payment colour and asking for the customer's payment code.
 */
public class ScanBarcodePayViewfinderView extends ViewfinderView {

    public ScanBarcodePayViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameColor = 0xFF1AAD19;
        hint = context.getString(R.string.uiv_scan_pay_hint);
    }
}
