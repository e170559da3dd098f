/*
 * Lazily created singleton that starts SinglePixelActivity from its stored context and later
 * finishes it. The activity must first register itself through setActivity.
 */
package com.caldatec.KeepAliveService.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.caldatec.KeepAliveService.SinglePixelActivity;

import java.lang.ref.WeakReference;

/**
 * Manages the lifecycle of SinglePixelActivity via weak reference.
 */
public class SinglePixelManager {

    /**
     * Created without synchronization. The first caller's context is kept, and contexts passed on
     * later calls are ignored.
     */
    private static SinglePixelManager instance;
    /**
     * A weak reference keeps the manager from holding a destroyed activity in memory.
     */
    private WeakReference<Activity> activityRef;
    private Context context;

    private SinglePixelManager(Context context) {
        this.context = context;
    }

    public static SinglePixelManager getInstance(Context context) {
        if (instance == null) {
            instance = new SinglePixelManager(context);
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void startPixelActivity() {
        Intent intent = new Intent(context, SinglePixelActivity.class);
        // needed to start an activity from a non-activity context
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Does nothing if setActivity was never called or the activity has already been
     * garbage-collected.
     */
    public void finishPixelActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
