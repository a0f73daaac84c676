// Stand-in for Google's +1 button (play-services-plus is not served, and its service is gone):
// an empty view in the feedback layout; initialize() has nothing to connect to.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores both arguments here, while the library's button sets itself up with them.
     */
    public void initialize(String url, int activityRequestCode) {
    }
}
