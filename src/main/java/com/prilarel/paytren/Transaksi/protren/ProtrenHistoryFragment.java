/*
 * Shows a fixed history layout with no logic: onCreateView only inflates fragment_proten_histori
 * and hands it back.
 */
package com.prilarel.paytren.Transaksi.protren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilarel.paytren.R;

public class ProtrenHistoryFragment extends Fragment {

    /**
     * Empty public constructor, which the fragment framework needs so it can recreate this
     * fragment.
     */
    public ProtrenHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_proten_histori, container, false);

        return rootView;
    }
}
