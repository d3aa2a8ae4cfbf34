/*
 * Fills two labels when the view is created: the version name comes from AppUtils.getVersionName
 * and the language from the stored session. Both are read again each time the view is created, so
 * a changed language appears the next time the screen opens.
 */
package com.prilarel.paytren.Settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.PrefsManager;

/**
 * The "Pengaturan" screen of the drawer (also the screen a settings push opens): the app's version
 * and the language its requests are sent with.
 */
public class SettingsFragment extends Fragment {

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No listeners are set here; the screen only displays.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ((TextView) view.findViewById(R.id.tv_versi)).setText(AppUtils.getVersionName(getActivity()));
        ((TextView) view.findViewById(R.id.tv_bahasa)).setText(new PrefsManager(getActivity()).getLanguage());
        return view;
    }
}
