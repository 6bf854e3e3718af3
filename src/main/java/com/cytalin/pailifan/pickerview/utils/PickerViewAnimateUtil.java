package com.cytalin.pailifan.pickerview.utils;

import android.view.Gravity;

import com.cytalin.pailifan.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Returns the slide animation for the given gravity, or -1 when none applies.
     */
    public static int getAnimationResource(int layout_gravity, boolean isInAnimation) {
        switch (layout_gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return INVALID;
    }

}
