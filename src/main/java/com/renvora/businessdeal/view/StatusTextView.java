package com.renvora.businessdeal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * Action label of the trade result page that carries what it stands for: setStatus changes the
 * text and colour, and the page's click handlers read getStatus to decide what to do. It starts
 * as {@link Status#TX} with the text of its layout.
 */
public class StatusTextView extends TextView {

    public enum Status {
        /** Cash out (提现). */
        TX(R.string.uiv_status_tx, 0xFF333333),
        /** Unfreeze the funds (解冻). */
        JD(R.string.uiv_status_jd, 0xFFF44336),
        /** Contact customer service (联系客服). */
        LXKF(R.string.uiv_status_lxkf, 0xFF2D8CF0),
        /** Sales slip, in green (签购单). */
        QGD_GREEN(R.string.uiv_status_qgd, 0xFF1AAD19);

        private final int textRes;
        private final int color;

        Status(int textRes, int color) {
            this.textRes = textRes;
            this.color = color;
        }
    }

    private Status status = Status.TX;

    public StatusTextView(Context context) {
        super(context);
    }

    public StatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(Status status) {
        this.status = status;
        setText(status.textRes);
        setTextColor(status.color);
    }

    public Status getStatus() {
        return status;
    }
}
