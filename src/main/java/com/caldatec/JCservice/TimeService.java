/*
 * Runs in the background to keep a WebSocket connection open and to poll the server once a minute.
 * onStartCommand reads the server domain, starts the polling thread, connects the shared
 * WebSocketManager and takes wake and Wi-Fi locks. Each poll fetches news asynchronously and
 * rebroadcasts its fields as an intent that TimeSendChat receivers pick up. onDestroy releases the
 * locks, ends polling and disconnects.
 */
package com.caldatec.JCservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.caldatec.OkHttp.NewsJosn;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.websocket.WsApplication;
import com.caldatec.websocket.WebSocketManager;
import com.squareup.okhttp.Request;

public class TimeService extends Service {
	String domain;
	/**
	 * The polling thread reads this without synchronization; once it is true, the loop exits after
	 * its current sleep.
	 */
	boolean stopped = false;
	/**
	 * Static so that other code can reach the connection. It is set on each start command and
	 * disconnected in onDestroy.
	 */
	public static WebSocketManager connection = null;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	private int newsCounter = 0;

	public void onCreate() {
		super.onCreate();
		// 设置WIFI休眠策略
		Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences preference = getSharedPreferences("userSP",
				MODE_PRIVATE);
		// The domain is read before polling starts, so the first fetch, 60 s later, already uses
		// it.
		domain = preference.getString("domain", "");
		startPolling();

		WebSocketManager.getInstance().connect();
		connection = WebSocketManager.getInstance();

		acquireWakeLock();
		acquireWifiLock();

		// START_STICKY asks the system to recreate the service after killing it. The intent may
		// then be null, but this method never reads it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		releaseWakeLock();
		releaseWifiLock();
		super.onDestroy();
		stopped = true;
		connection.disconnect();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void acquireWakeLock() {
		if (null == this.wakeLock) {

			PowerManager pm = (PowerManager) WsApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off, so the polling thread
			// and socket keep working. It is acquired without a timeout and is held until
			// releaseWakeLock.
			this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TimeService");
			if (null != this.wakeLock) {
				this.wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (null != this.wakeLock) {
			this.wakeLock.release();
			this.wakeLock = null;
		}
	}

	private void acquireWifiLock() {
		if (this.wifiLock == null) {
			this.wifiLock = ((WifiManager) this.getSystemService(Context.WIFI_SERVICE)).createWifiLock("SwiFTP");
			// The lock is not reference counted, so a single release frees it however many times
			// acquire ran.
			this.wifiLock.setReferenceCounted(false);
		}
		this.wifiLock.acquire();
	}

	private void releaseWifiLock() {
		if (this.wifiLock != null) {
			this.wifiLock.release();
			this.wifiLock = null;
		}
	}

	/**
	 * Errors are dropped, so a failed request simply means no broadcast for that minute.
	 */
	private void fetchNews() {
		OkHttpClientManager.getAsyn("http://" + domain
				+ "/appnews.php?action=news",
				new OkHttpClientManager.ResultCallback<NewsJosn>() {
					@Override
					public void onResponse(NewsJosn news) {
						handleNews(news);
					}

					@Override
					public void onError(Request request, Exception e) {
					}

					public void handleNews(NewsJosn news) {
						if (news != null) {
							int cu = news.custat;
							String ce = news.credits_use;
							String ie = news.issueno;

							String time = news.cg_time;
							String stattime = news.cg_stattime;
							String endtime = news.cg_endtime;

							int cg_start = news.cg_start;
							int count = news.chatcount;
							// newsCounter is read when the response arrives, so it may already
							// have been incremented past the poll that sent this request.
							broadcastNews(time, stattime, endtime, cg_start, cu,
									ce, ie, count, newsCounter);
						}
					}
				});
	}

	public void broadcastNews(String time, String stattime, String endtime,
			int cg_start, int cu, String ce, String ie, int count,
			int newsCounter) {
		Intent intent = new Intent();
		intent.putExtra("cg_time", time);
		intent.putExtra("cg_stattime", stattime);
		intent.putExtra("cg_endtime", endtime);
		intent.putExtra("cg_start", cg_start);
		intent.putExtra("custat", cu);
		intent.putExtra("credits_use", ce);
		intent.putExtra("issueno", ie);
		intent.putExtra("chatcount", count);
		intent.putExtra("count", newsCounter);
		// The action is the class name that TimeSendChat filters on, and setPackage limits
		// delivery to this app's receivers.
		intent.setAction(TimeService.class.getName());
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void startPolling() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!stopped) {
					try {
						// Sleeps before fetching, so the first fetch comes 60 s after start. The
						// counter counts requests sent, not responses received.
						Thread.sleep(60000);
						fetchNews();
						newsCounter++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
