/*
 * Reports whether a process named exactly packageName appears among the running processes that
 * ActivityManager returns, and logs the result under the NotificationLaunch tag. By default an
 * app's main process is named after its package, so the check finds the app only while that
 * process is alive.
 */
package com.caldatec.CgChat;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class ProcessChecker {
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            // The match is exact and case-sensitive; a separate process such as package:remote has
            // a different name and does not count.
            if (processInfos.get(i).processName.equals(packageName)) {
                Log.i("NotificationLaunch",
                        String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        Log.i("NotificationLaunch",
                String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }
}
