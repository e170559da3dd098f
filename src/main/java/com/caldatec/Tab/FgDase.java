/*
 * Base fragment: it keeps the application context from attach, and on every onCreateView it
 * inflates fg_admin_detail into rootView for subclasses to use.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldatec.R;

public class FgDase extends Fragment{
    /**
     * 主视图
     */
    protected View rootView;
    protected Context appContext;

    public FgDase() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken from the activity at attach time.
        appContext = activity.getApplicationContext();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated again on each call, replacing any earlier rootView.
        rootView = inflater.inflate(R.layout.fg_admin_detail, container, false);
        return rootView;
    }
}
