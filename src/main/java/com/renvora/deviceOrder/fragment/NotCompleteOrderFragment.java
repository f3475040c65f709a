package com.renvora.deviceOrder.fragment;

/**
 * Orders still in progress (to pay, paid, being discounted, shipped, to confirm, being credited).
 */
public class NotCompleteOrderFragment extends BaseOrderFragment {

    @Override
    protected boolean acceptStatus(int orderStatus) {
        return orderStatus >= 0 && orderStatus != 5 && orderStatus != 8;
    }
}
