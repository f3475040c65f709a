package com.renvora.businessdeal.barcodepay;

/**
 * Order of a barcode payment, whose txnNo, txnAmt and orderId WebJsonHelper.SCANPAY_SCAN_PAY
 * sends back under the same names.
 */
public class SecondCodeOrderBean {

    private String orderId;
    private String txnAmt;
    private String txnNo;

    public String getOrderId() {
        return orderId;
    }

    public String getTxnAmt() {
        return txnAmt;
    }

    public String getTxnNo() {
        return txnNo;
    }
}
