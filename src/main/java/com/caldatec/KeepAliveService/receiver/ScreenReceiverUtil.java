/*
 * Wraps one BroadcastReceiver for the screen-on, screen-off and user-present broadcasts and
 * forwards each to a ScreenStateListener. Registering happens inside setScreenStateListener, and
 * unregister undoes it.
 */
package com.caldatec.KeepAliveService.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Passes screen on, screen off and user present to its listener while registered. */
public class ScreenReceiverUtil {
    private final Context context;
    private ScreenStateListener listener;

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    };

    public ScreenReceiverUtil(Context context) {
        this.context = context;
    }

    /**
     * The listener is stored before registering, so no broadcast reaches a null listener.
     */
    public void setScreenStateListener(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    /**
     * Only valid after setScreenStateListener; Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
