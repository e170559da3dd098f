package com.caldatec.KeepAliveService.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** 守护Service: a started service that the system restarts when it is killed. */
public class DaemonService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
