package com.cytalin.pailifan.pickerview.listener;

/**
 * Listener for a selected wheel item.
 */
public interface OnItemSelectedListener {

    /**
     * Receives the index of the item now selected on the wheel.
     */
    void onItemSelected(int index);
}
