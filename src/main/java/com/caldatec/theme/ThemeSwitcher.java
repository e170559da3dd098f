/*
 * Applies one of two styles to an activity, chosen by a lottery type number. Instances come only
 * from Builder, which holds the activity. selectTheme has to run before the activity inflates its
 * views for the style to take effect.
 */
package com.caldatec.theme;

import android.app.Activity;

import com.caldatec.R;

/** Sets the lottery's theme on an activity before its views are made: 1 七星彩, 2 排列五, 0 unset. */
public class ThemeSwitcher {
    private final Activity activity;

    private ThemeSwitcher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any other type, including 0, leaves the activity's current theme unchanged.
     */
    public void selectTheme(int lotteryType) {
        if (lotteryType == 1) {
            activity.setTheme(R.style.AppTheme_Lottery1);
        } else if (lotteryType == 2) {
            activity.setTheme(R.style.AppTheme_Lottery2);
        }
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public ThemeSwitcher build() {
            return new ThemeSwitcher(activity);
        }
    }
}
