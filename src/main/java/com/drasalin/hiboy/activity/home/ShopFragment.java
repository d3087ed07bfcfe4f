/*
 * Hands view creation to the host: MainActivity's setShopFragment inflates and returns this
 * fragment's whole view.
 */
package com.drasalin.hiboy.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Description:售卖界面
 */
public class ShopFragment extends Fragment {

    /**
     * Any host other than MainActivity makes this cast throw ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ((MainActivity) getActivity()).setShopFragment(inflater, container);
    }
}
