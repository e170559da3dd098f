/*
 * Runs the printer's work thread for the service's lifetime and relays the thread's events, as a
 * what and arg1 pair, to every registered Handler. onCreate starts the thread, sets isReady and
 * announces MSG_READY, and onDestroy quits the thread. The thread, the flag and the handler list
 * are static, and onBind returns null, so callers reach the thread without binding to the service.
 */
package com.caldatec.Bluetooth.BTthread;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The printer's service: it runs the work thread that holds the Bluetooth connection, and tells
 * the registered handlers what happens: 100300 ready, 100005 connect result, 100305 write result
 * (arg1 1 for success), 200200 the connection state (1 connected, 0 not).
 */
public class WorkService extends Service {
    public static final int MSG_CONNECT_RESULT = 100005;
    public static final int MSG_READY = 100300;
    public static final int CMD_WRITE = 100304;
    public static final int MSG_WRITE_RESULT = 100305;
    public static final int MSG_STATE = 200200;

    public static boolean isReady = false;
    public static WorkThread workThread = null;
    /**
     * Guarded by the class lock through the synchronized methods; addHandler skips a handler
     * already present, so each handler gets each message once.
     */
    private static final List<Handler> handlers = new ArrayList<Handler>();

    public static synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Each message goes to its own handler's looper through sendToTarget; arg2 is always 0 here.
     */
    static synchronized void notifyHandlers(int what, int arg1) {
        for (Handler handler : handlers) {
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workThread = new WorkThread();
        workThread.start();
        // MSG_READY can go out before the thread's looper has its Handler; WorkThread.post waits
        // for that Handler, so jobs posted now are not lost.
        isReady = true;
        notifyHandlers(MSG_READY, 1);
    }

    @Override
    public void onDestroy() {
        // Cleared before quit so code that checks isReady stops using the thread; quit on a
        // HandlerThread drops jobs not yet run.
        isReady = false;
        workThread.quit();
        workThread = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
