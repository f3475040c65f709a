package com.renvora.repaycreditcard.wheelView;

/**
 * Told when the current item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel
     * @param oldValue the index that was current
     * @param newValue the index that is current now
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
