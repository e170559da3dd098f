package com.caldatec.KeepAliveService.helper;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.caldatec.KeepAliveService.service.AliveJobService;

/**
 * Helper to schedule a JobScheduler job on Android 5.0+ to keep the process alive.
 */
public class JobKeeper {

    private static Context appContext;
    private static JobKeeper instance;
    private JobScheduler jobScheduler;

    private JobKeeper(Context context) {
        appContext = context;
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static final JobKeeper getInstance(Context context) {
        if (instance == null) {
            instance = new JobKeeper(context);
        }
        return instance;
    }

    /**
     * Returns true for Android versions before Android 5.0
     */
    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Schedules a periodic job to keep the process alive. No-op if already running or unsupported.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJob() {
        if (!AliveJobService.isRunning() && !lacksJobSupport()) {
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(appContext, AliveJobService.class));
            builder.setPeriodic(3000L);
            builder.setPersisted(true);
            builder.setRequiresCharging(false);
            JobInfo jobInfo = builder.build();
            jobScheduler.schedule(jobInfo);
        }
    }

    private boolean lacksJobSupport() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
