/*
 * Passes broadcasts from TimeService on to one activity's views. registerReceiver listens for
 * screen on/off and for the TimeService action. onReceive writes the credits and issue number into
 * the two text views when custat is positive, and passes the four timing values to the
 * CountdownTimer callback when cg_time is present. getReceiver exposes the receiver so the
 * activity can unregister it.
 */
package com.caldatec.JCservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

public class TimeSendChat {

	private Activity activity;
	private Context context;
	public setShowNotificationReceiver receiver;
	private CountdownTimer callback;
	private TextView creditsView;
	private TextView issueView;

	public TimeSendChat(Context ctx, CountdownTimer callback, TextView creditsView, TextView issueView) {
		context = ctx;
		// The context must be an Activity; anything else fails this cast.
		activity = (Activity) context;
		this.callback = callback;
		this.creditsView = creditsView;
		this.issueView = issueView;
		receiver = new setShowNotificationReceiver();
	}

	public void registerReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		// The action TimeService.broadcastNews sets.
		localIntentFilter.addAction(TimeService.class.getName());
		// API 33 and later accept the RECEIVER_NOT_EXPORTED flag, which keeps other apps from
		// delivering to this receiver. The service's own package-scoped broadcast and the system
		// screen events still arrive.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);// 注册BroadcastReceiver
		} else {
			activity.registerReceiver(receiver, localIntentFilter);// 注册BroadcastReceiver
		}
	}

	public setShowNotificationReceiver getReceiver() {
		return receiver;
	}

	public class setShowNotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Intents without extras are ignored. A missing int extra reads as 0, so an absent
			// custat leaves the views untouched.
			if (bundle != null) {
				String cg_time = bundle.getString("cg_time");
				String cg_stattime = bundle.getString("cg_stattime");
				String cg_endtime = bundle.getString("cg_endtime");
				int cg_start = bundle.getInt("cg_start");
				int custat = bundle.getInt("custat");
				String credits = bundle.getString("credits_use");
				String issueNo = bundle.getString("issueno");

				if(custat > 0){
					creditsView.setText(credits);
					issueView.setText(issueNo);
				}

				if (cg_time != null) {
					callback.update(cg_time, cg_stattime, cg_endtime, cg_start);
				}
			}
		}
	}
}
