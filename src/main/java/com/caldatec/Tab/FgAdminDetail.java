/*
 * Fragment that adds nothing to FgDase; onCreateView just returns the base fg_admin_detail view.
 */
package com.caldatec.Tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FgAdminDetail extends FgDase{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
