/*
 * Fragment for the detail tab. Its search button opens an FgDetailSeacrh dialog, and the dialog's
 * result comes back through onActivityResult to filter the DetailAdapter. Request code 2 instead
 * reloads a URL with a seccode added. When the tab becomes visible, GlobalState decides the path.
 * A detail source of 2 consumes its preset issue, docom and comId, clears the other filters and
 * applies them to a new adapter. Any other source clears those GlobalState values and builds a
 * panel that loads page 0.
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
import android.widget.Button;

import com.caldatec.R;
import com.caldatec.Tab.adapter.DetailAdapter;

public class FgDetail extends Fragment {

    /**
     * 明细面板
     */
    private DetailAdapter detailPanel;

    /**
     * These three values default to empty and are passed with every applyFilters call; only the
     * GlobalState path in setUserVisibleHint sets them to other values.
     */
    private String issueNo = "";

    private String docom = "";

    private String comId = "";

    /**
     * 域名
     */
    private String domain;

    private SharedPreferences prefs;

    /**
     * 主视图
     */
    protected View rootView;

    protected Activity activity;

    protected Context context;

    /**
     * Filter values filled from the search dialog's result extras.
     */
    private String number;

    private boolean isXian;

    private int soClass;

    private String moneyStart;

    private String moneyEnd;

    private int classId;

    TabListeners.TabCallback tabCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        this.activity = activity;
        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain = prefs.getString("domain", "");
        tabCallback = (TabListeners.TabCallback) getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Unlike FgBill, the layout is inflated anew on every call.
            rootView = inflater.inflate(R.layout.fg_detail, container, false);
        Button btnSearch = (Button) rootView.findViewById(R.id.btDetailSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with empty defaults. Request code 1 matches case 1 in
                // onActivityResult.
                FgDetailSeacrh ds = FgDetailSeacrh.newInstance("", false, 0, "", "", 0);
                ds.setTargetFragment(FgDetail.this, 1);
                ds.show(getActivity().getSupportFragmentManager(), "FgDetailSeacrh");
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A missing string extra gives null, while a missing boolean or int gives false or
                // 0.
                number = data.getStringExtra("number");
                isXian = data.getBooleanExtra("xian", false);
                soClass = data.getIntExtra("soclass", 0);
                moneyStart = data.getStringExtra("moneystart");

                moneyEnd = data.getStringExtra("moneyend");
                classId = data.getIntExtra("classid", 0);
                int type = 0;
                // The boolean is passed as an int, so true becomes 1 and false becomes 0; `type`
                // is always 0 on this path.
                int xian = isXian ? 1 : 0;
                // detailPanel must already exist, which setUserVisibleHint ensures once the tab
                // has been shown.
                detailPanel.applyFilters(type, number, xian, soClass, moneyStart, moneyEnd, classId, issueNo, docom, comId);

                break;

            case 2:

                String url = data.getStringExtra("url");
                String seccode = data.getStringExtra("seccode");

                // For example, url "U" and seccode "C" load "U&seccodeverify=C".
                detailPanel.loadUrl(url + "&seccodeverify=" + seccode);
        }
    }
    /**
     * 查询面板
     */
    private void createDetailPanel() {
        detailPanel = new DetailAdapter(activity,context, domain, rootView, tabCallback, this);
        detailPanel.loadPage(0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {


            // The source is reset to 0 first, so the preset values are used only once. The next
            // time the tab is shown, the else branch clears them.
            if (GlobalState.getDetailSource() == 2) {
                GlobalState.setDetailSource(0);
                issueNo = GlobalState.getDetailIssueNo();
                docom = GlobalState.getDetailDocom();
                comId = GlobalState.getDetailComId();
                number = "";
                isXian = false;
                soClass=0;
                moneyStart = "";
                moneyEnd = "";
                classId = 0;
                // No loadPage call here; applyFilters drives the load with the preset values.
                detailPanel =  new DetailAdapter(activity,context, domain, rootView, tabCallback, this);
                int xian = isXian ? 1 : 0;
                detailPanel.applyFilters(0, number, xian, soClass, moneyStart, moneyEnd, classId, issueNo, docom, comId);
            } else {
                GlobalState.setDetailSource(0);
                GlobalState.setDetailIssueNo("");
                GlobalState.setDetailDocom("");
                GlobalState.setDetailComId("");
                // Chained assignment clears all three local values.
                issueNo = docom = comId = "";
                createDetailPanel();
            }
        }
    }

}
