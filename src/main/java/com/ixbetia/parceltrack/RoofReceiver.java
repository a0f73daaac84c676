/*
 * Forwards every broadcast it receives, with the same context and intent, to a new
 * ReferralReceiver.
 */
package com.ixbetia.parceltrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RoofReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		ReferralReceiver refReceiver = new ReferralReceiver();
		refReceiver.onReceive(context, intent);

	}
}
