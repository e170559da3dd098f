/*
 * Creates one looping MediaPlayer for the silent raw clip on the first start command and keeps it
 * until the service is destroyed.
 */
package com.caldatec.KeepAliveService.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.caldatec.R;

/** 播放无声音乐: loops a silent clip so the process keeps running in the background. */
public class PlayerMusicService extends Service {
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands reuse the player; if MediaPlayer.create returns null nothing plays,
        // yet the service still returns START_STICKY.
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.silent);
            if (player != null) {
                player.setLooping(true);
                player.start();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stop and release free the player's native resources; resetting to null lets a later
        // start create a new player.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
