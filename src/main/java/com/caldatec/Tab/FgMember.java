/*
 * Fragment page for member printing. onAttach reads the server domain from the userSP preferences,
 * and the layout is inflated once and reused. Each time the page becomes visible, a new
 * MemberPrintAdapter is built over that view.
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
import com.caldatec.Tab.adapter.MemberPrintAdapter;

public class FgMember extends Fragment{

    protected Activity activity;
    protected Context context;

    private SharedPreferences prefs;

    private String domain;

    private MemberPrintAdapter memberLoader;
    protected View rootView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        context = activity.getApplicationContext();
        this.activity = activity;

        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        // When no domain is stored, it falls back to an empty string.
        domain = prefs.getString("domain","");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated only on the first call; later calls return the kept view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_member, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch has no cases, so results only reach the base handler.
        switch (requestCode) {

        }
    }

    private void setupMemberPage() {
        memberLoader = new MemberPrintAdapter(activity, context, domain, rootView);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs each time the page becomes visible, replacing any earlier memberLoader.
        if (isVisibleToUser) {
            setupMemberPage();
        }
    }

}
