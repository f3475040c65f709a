/*
 * Tab filter that lets through only orders whose ORDER_STATUS is 5 or 8.
 */
package com.renvora.deviceOrder.fragment;

/**
 * Finished orders (5 finished, 8 credited).
 */
public class CompleteOrderFragment extends BaseOrderFragment {

    @Override
    protected boolean acceptStatus(int orderStatus) {
        return orderStatus == 5 || orderStatus == 8;
    }
}
