package com.caldatec.Tab;

import android.content.Context;
import android.support.v4.app.Fragment;

public class TabListeners {

    /**
     * A tab host implements this to show a fragment, relay a message and report a tab index.
     */
    public interface TabCallback {
        void showFragment(String tabMark, Fragment fragment, int lotteryId, Context context);
        void onMessage(String message);
        void onTabSelected(int tabIndex);
    }
}
