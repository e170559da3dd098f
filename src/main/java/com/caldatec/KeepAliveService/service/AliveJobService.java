package com.caldatec.KeepAliveService.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** The periodic job that JobKeeper schedules to wake the process; isRunning while it is alive. */
public class AliveJobService extends JobService {
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
