/*
 * Tab filter that keeps only orders whose ORDER_STATUS is -1.
 */
package com.renvora.deviceOrder.fragment;

/**
 * Cancelled orders (-1).
 */
public class CanceledOrderFragment extends BaseOrderFragment {

    @Override
    protected boolean acceptStatus(int orderStatus) {
        return orderStatus == -1;
    }
}
