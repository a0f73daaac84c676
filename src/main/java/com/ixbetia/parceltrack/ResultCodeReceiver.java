/*
 * Broadcast receiver whose only handling sets the result code, plus a static getter that returns a
 * fixed string constant.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ResultCodeReceiver extends android.support.v4.a.g {
    // Answers every received broadcast with RESULT_OK
    @Override
    public void onReceive(Context context, Intent intent) {
        setResultCode(Activity.RESULT_OK);
    }

    public static String getStaticValue() {
        return "u3J1C78+BbsPJOcdVMA3w";
    }
}
