/*
 * Fragment that adds nothing of its own: onCreateView returns whatever view the FgDase base class
 * builds.
 */
package com.caldatec.Tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FgUserData extends FgDase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
