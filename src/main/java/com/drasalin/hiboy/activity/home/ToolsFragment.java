/*
 * Hands view creation to the host: MainActivity's setSettingFragment inflates and returns this
 * fragment's view.
 */
package com.drasalin.hiboy.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ToolsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws ClassCastException.
        return ((MainActivity) getActivity()).setSettingFragment(inflater, container);

    }

}
