/*
 * Fragment page showing a log list filtered by type. onAttach reads the server domain from the
 * userSP preferences and takes the host activity as a TabCallback. The layout is inflated once and
 * reused. Each time the page becomes visible, setupLogPage builds a new LogListAdapter and a type
 * menu, and a click in that menu sets the adapter's class id and reloads from page 0.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.caldatec.R;
import com.caldatec.Tab.adapter.LogListAdapter;

public class FgLog extends Fragment {

    protected Activity activity;
    protected Context context;

    private SharedPreferences prefs;

    private String domain;

    TabListeners.TabCallback host;
    protected HengpoMenu typeSelector;

    private LogListAdapter logLoader;
    protected View rootView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        context = activity.getApplicationContext();
        this.activity = activity;

        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain = prefs.getString("domain","");

        // The host activity must implement TabListeners.TabCallback, or this cast throws.
        host = (TabListeners.TabCallback) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 is handled: it appends the returned seccode to the returned url and
        // loads that, so data must be non-null and logLoader already built.
        switch (requestCode) {
            case 2: {

                String url = data.getStringExtra("url");
                String code = data.getStringExtra("seccode");

                logLoader.loadUrl(url + "&seccodeverify=" + code);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and kept, so later calls return the same view with its state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_log, container, false);
        }

        return rootView;
    }

    private void setupLogPage() {
        logLoader = new LogListAdapter(activity, context, domain, rootView, host, this);
        typeSelector = new HengpoMenu(context, rootView);
        typeSelector.addItems(new String[]{"二定位", "三定位", "四定位", "二字现", "三字现", "四字现",
                "全部"});

        // Index 6 is the last label, the all entry, so the menu starts on it.
        typeSelector.selectedIndex = 6;
        typeSelector.setOnItemClickListener(onTypeClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            setupLogPage();
        }
    }

    AdapterView.OnItemClickListener onTypeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 第 7 项"全部"对应分类 0
            int classId = position + 1;
            // For example, position 2 gives class id 3, while position 6 gives 7, which becomes 0.
            if (classId == 7) {
                classId = 0;
            }
            typeSelector.selectedIndex = position;
            typeSelector.refresh();

            // The class id is set before initViews and loadPage(0), so the reload uses the new
            // filter.
            logLoader.classId = classId;
            logLoader.initViews();
            logLoader.loadPage(0);
        }
    };
}
