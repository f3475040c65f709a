package com.renvora.repaycreditcard.wheelView;

/**
 * Told when a {@link WheelView} starts and stops moving (dragged, flung or animated).
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    /**
     * The wheel has come to rest with an item in the middle.
     */
    void onScrollingFinished(WheelView wheel);
}
