package com.caldatec.Tab;

import android.content.Context;
import android.support.v4.app.Fragment;

public class TabListeners {

    /**
     * A tab host implements this to ask for an image code on a fragment's behalf (the code goes to the
     * fragment's onActivityResult with requestCode), relay a message and report a tab index.
     */
    public interface TabCallback {
        void showFragment(String url, Fragment fragment, int requestCode, Context context);
        void onMessage(String message);
        void onTabSelected(int tabIndex);
    }
}
