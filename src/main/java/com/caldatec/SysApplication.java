package com.caldatec;

import android.os.Process;

/** Leaves the app: no activity registers with it, so exit ends the app's process. */
public class SysApplication {
    private static final SysApplication instance = new SysApplication();

    public static SysApplication getInstance() {
        return instance;
    }

    public void exit() {
        Process.killProcess(Process.myPid());
    }
}
