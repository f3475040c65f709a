package com.renvora.deviceOrder.fragment;

/**
 * All orders of the chosen type (deleted ones, -2, are left out).
 */
public class AllOrderFragment extends BaseOrderFragment {

    @Override
    protected boolean acceptStatus(int orderStatus) {
        return orderStatus != -2;
    }
}
