/*
 * Fragment for the bill tab. On attach it caches the domain from the "userSP" preferences and the
 * host's TabCallback. It inflates fg_bill only once and reuses that view afterwards. Each time the
 * tab becomes visible, it builds a new BillAdapter on that view.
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

import com.caldatec.R;
import com.caldatec.Tab.adapter.BillAdapter;

public class FgBill extends Fragment {

    /**
     * 账单面板
     */
    private BillAdapter billPanel;

    /**
     * 域名
     */
    private String domain;

    /**
     * 主视图
     */
    protected View rootView;

    protected Activity activity;

    protected Context context;

    private SharedPreferences prefs;

    TabListeners.TabCallback tabCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is used for the preferences and passed to the adapter; the
        // activity itself is kept separately for UI work.
        context = activity.getApplicationContext();
        this.activity = activity;
        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain = prefs.getString("domain", "");
        //接口触发
        tabCallback = (TabListeners.TabCallback) getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so later onCreateView calls return the same view instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_bill, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        }
    }
    /**
     * 查询面板
     */
    private void createBillPanel() {
        billPanel = new BillAdapter(activity, context, domain, rootView, tabCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, a fresh panel replaces the previous one.
        if (isVisibleToUser) {
            createBillPanel();
        }
    }

}
