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

	/**
	 * ctx must be an Activity; the cast fails otherwise.
	 */
	public TimeSendChat(Context ctx, CountdownTimer callback, TextView cetv, TextView ietv) {
		context = ctx;
		activity = (Activity) context;
		this.callback = callback;
		creditsView = cetv;
		issueView = ietv;
		receiver = new setShowNotificationReceiver();
	}

	public void registerReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		localIntentFilter.addAction("android.intent.action.SCREEN_ON");
		// Must equal the action TimeService.broadcastNews sets, which is
		// TimeService.class.getName().
		localIntentFilter.addAction("com.caldatec.JCservice.TimeService");
		// From API 33 a runtime-registered receiver must declare whether it is exported; this one
		// takes only system broadcasts and the app's own.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);// 注册BroadcastReceiver
		} else {
			activity.registerReceiver(receiver, localIntentFilter);// 注册BroadcastReceiver
		}
	}

	/**
	 * The caller uses this to unregister; this class never unregisters it.
	 */
	public setShowNotificationReceiver getReceiver() {
		return receiver;
	}

	public class setShowNotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Screen on/off intents normally carry no extras, so mainly the service broadcast gets
			// past this check.
			if (bundle != null) {
				String cg_time = bundle.getString("cg_time");
				String cg_stattime = bundle.getString("cg_stattime");
				String cg_endtime = bundle.getString("cg_endtime");
				int cg_start = bundle.getInt("cg_start");
				int custat = bundle.getInt("custat");
				String ce = bundle.getString("credits_use");
				String ie = bundle.getString("issueno");
				int p = bundle.getInt("chatcount");
				int count = bundle.getInt("count");

				// Missing int extras read as 0, so credits and issue update only when custat is
				// positive.
				if(custat > 0){
					creditsView.setText(ce);
					issueView.setText(ie);
				}

				if (cg_time != null) {
					callback.update(cg_time, cg_stattime, cg_endtime, cg_start);
				}
			}
		}
	}
}
