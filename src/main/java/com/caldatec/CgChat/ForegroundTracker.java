/*
 * Tells listeners when the app as a whole moves between foreground and background by watching
 * activity resume and pause events. getInstance creates the single tracker and registers it with
 * the application. A resume that follows a background state fires onForeground. A pause schedules
 * a check 600 ms later that fires onBackground only if no activity resumed in the meantime.
 */
package com.caldatec.CgChat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
* 判断应用前后台逻辑实现
*/
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
	
	/**
	 * Created lazily without synchronization; the application argument is used only by the call
	 * that creates the instance.
	 */
	private static ForegroundTracker instance;
	
	public static final String TAG = ForegroundTracker.class.getName();
	
	/**
	 * started is true while the app counts as foregrounded, and paused is true while the latest
	 * activity event was a pause. Because started begins false, the first resume reports
	 * onForeground.
	 */
	private boolean started = false;
	private boolean paused = true;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that first
	 * calls getInstance; that thread must have a looper, normally the main thread.
	 */
	private Handler handler = new Handler();
	private Runnable pendingCheck;
	
	public static ForegroundTracker getInstance(Application application) {
		if (instance == null) {
			instance = new ForegroundTracker();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	/**
	 * Copy-on-write, so listeners can be added while a callback loop iterates. A listener that
	 * throws is caught and skipped, so the rest still run.
	 */
	private List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();

	public void addListener(ForegroundListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		paused = false;
		boolean wasBackground = !started;
		started = true;
		// Cancelling the pending check means a pause followed by a resume within 600 ms, as when
		// one activity replaces another, never reports background.
		if (pendingCheck != null) {
			handler.removeCallbacks(pendingCheck);
		}
		if (wasBackground) {
			for (ForegroundListener l : listeners) {
				try {
					l.onForeground();
				} catch (Exception exc) {
				}
			}
		}
	}

	@Override
	public void onActivityPaused(Activity ac) {
		paused = true;
		if (pendingCheck != null) {
			handler.removeCallbacks(pendingCheck);
		}
		// Example: activity A pauses at t=0 and B resumes at t=200 ms, so the check is removed and
		// nothing fires. If nothing resumes, at t=600 ms started and paused are both true, so
		// started is cleared and onBackground runs once.
		handler.postDelayed(pendingCheck = new Runnable() {
			@Override
			public void run() {
				if (started && paused) {
					started = false;
					for (ForegroundListener l : listeners) {
						try {
							l.onBackground();
						} catch (Exception exc) {
						}
					}
				}
			}
		}, 600);
	}
	
	public static interface ForegroundListener {
		void onForeground();

		void onBackground();
	}

	@Override
	public void onActivityCreated(Activity ac, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(Activity ac) {
	}

	@Override
	public void onActivityStopped(Activity ac) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity ac, Bundle bundle) {
	}

	@Override
	public void onActivityDestroyed(Activity ac) {
	}
}
