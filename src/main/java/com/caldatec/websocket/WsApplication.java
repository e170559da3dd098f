/*
 * Stores the running Application in a static field so any class can get the app context, and
 * registers a foreground/background listener whose handlers do nothing yet.
 */
package com.caldatec.websocket;

import android.app.Application;
import android.content.Context;

import com.caldatec.CgChat.ForegroundTracker;

public class WsApplication extends Application {

    private static Application appInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init steps so that they, and any later caller, can use getAppContext.
        appInstance = this;

        initReserved();

        initChatSdk();
    }

    private void initReserved() {
        // 预留
    }

    private void initChatSdk() {
        // 在 Application 级别注册前后台监听
        ForegroundTracker.getInstance(this).addListener(new ForegroundTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                // App 回到前台时的处理
            }

            @Override
            public void onBackground() {
                // App 切到后台时的处理
            }
        });

    }

    // 提供全局 Context 供其他类使用
    public static Context getAppContext() {
        // Returns null until onCreate has run.
        return appInstance;
    }

}
