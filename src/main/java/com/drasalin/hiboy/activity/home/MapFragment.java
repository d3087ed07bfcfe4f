/*
 * An empty Fragment subclass that adds no fields or overrides.
 */
package com.drasalin.hiboy.activity.home;

import androidx.fragment.app.Fragment;

public class MapFragment extends Fragment {



}
