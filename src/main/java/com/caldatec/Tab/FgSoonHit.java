/*
 * Hosts the quick-bet tab. It builds four helper objects over one cached root view: print and
 * stop-number panels first, then an order list that receives the print panel, and finally a
 * SendNumberPage that receives all three. onActivityResult routes result code 1 to a print refresh
 * and result code 2 to reloading stop-number page 0. Helpers are built once after the activity is
 * created. They are rebuilt when the tab becomes visible while GlobalState's bets-changed flag is
 * 1.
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

import com.caldatec.JCservice.SendNumberPage;
import com.caldatec.R;
import com.caldatec.Tab.adapter.OrderListAdapter;
import com.caldatec.Tab.adapter.PrintListAdapter;
import com.caldatec.Tab.adapter.StopNumberAdapter;

public class FgSoonHit extends Fragment {

    TabListeners.TabCallback tabCallback;
    protected View rootView;
    protected Context context;
    protected Activity activity;

    private SharedPreferences preferences;
    private String domain;

    private OrderListAdapter orderList;
    private PrintListAdapter printPanel;
    private StopNumberAdapter stopNumberPanel;
    private SendNumberPage sendNumberPage;

    private Boolean dataLoaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = activity.getApplicationContext();
        this.activity = activity;
        preferences = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain = preferences.getString("domain", "");
        // The cast throws ClassCastException unless the host activity implements
        // TabListeners.TabCallback.
        tabCallback = (TabListeners.TabCallback)getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 按返回码刷新对应面板
        switch (resultCode) {
            // The switch is on resultCode, not requestCode, so any child returning 1 or 2 triggers
            // a refresh.
            case 1:
                printPanel.refreshPrintData();
                break;
            case 2:
                stopNumberPanel.loadPage(0);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so the helpers that hold it stay bound to the same
        // widgets across view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_soonhit, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!dataLoaded) {
            initHelpers();

            dataLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    private void initHelpers() {
        // Both panels are created first because the order list and SendNumberPage take them as
        // constructor arguments.
        printPanel = new PrintListAdapter(activity, context, domain, rootView);
        stopNumberPanel = new StopNumberAdapter(activity, context, domain, rootView);
        orderList = new OrderListAdapter(activity, context, domain, rootView, printPanel, tabCallback);
        sendNumberPage = new SendNumberPage(activity, context, rootView, orderList, printPanel, stopNumberPanel, domain, tabCallback);
        // Listeners are bound before the keyboard is shown and the order list is loaded.
        sendNumberPage.bindTouchListeners();
        sendNumberPage.showNumberKeyboard();
        sendNumberPage.loadSoonOrder();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // 可见且标记为1时重置标记并重新初始化
        if (isVisibleToUser && GlobalState.getBetsChanged() == 1) {
            // The flag is reset before rebuilding, so each change causes only one rebuild.
            GlobalState.setBetsChanged(0);

            initHelpers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tears down the print panel's handler when the fragment is destroyed.
        printPanel.releasePrintHandler();
    }
}
