package com.caldatec.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screens' base: the header and a pager of tabs with their strip. Subclasses give the
 * tabs in supplyTabs and find their header views right after super.onCreate. Every tab stays
 * alive, and results of activities started from the tabs reach the tabs' fragments.
 */
public abstract class IndicatorFragmentActivity extends AppCompatActivity {
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private ViewPager pager;
    private LinearLayout indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int first = supplyTabs(tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (LinearLayout) findViewById(R.id.indicator);
        pager.setOffscreenPageLimit(tabs.size());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).newFragment();
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        for (final TabInfo tab : tabs) {
            TextView title = new TextView(this);
            title.setText(tab.name);
            title.setPadding(24, 12, 24, 12);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab.id);
                }
            });
            indicator.addView(title);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        selectTab(first);
    }

    /** Fills tabs, in order; returns the tab shown first. */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    public void selectTab(int index) {
        pager.setCurrentItem(index, false);
        markTab(index);
    }

    private void markTab(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setSelected(i == index);
            ((TextView) indicator.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.orders_txt2));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static class TabInfo {
        final int id;
        final String name;
        final Class<?> fragmentClass;

        public TabInfo(int id, String name, Class<?> fragmentClass) {
            this.id = id;
            this.name = name;
            this.fragmentClass = fragmentClass;
        }

        Fragment newFragment() {
            try {
                return (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
