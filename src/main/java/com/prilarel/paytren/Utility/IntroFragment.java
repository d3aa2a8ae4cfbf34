/*
 * Fragment that inflates whatever layout resource newInstance stored in its arguments under
 * "param1". onCreate reads the id back, and onCreateView inflates it. For the fragment_intro5
 * layout, btn_start opens MainActivity, finishes the host activity and stores true under a decoded
 * key in PrefsManager.
 */
package com.prilarel.paytren.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.AddressKeys;

public class IntroFragment extends Fragment {

    Context context;
    private static final String DATA = "param1";

    private int layoutResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host activity, which the click handler later casts to Activity to finish it.
        context = getActivity();
        if (getArguments() != null)
            layoutResId = getArguments().getInt(DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(layoutResId, container, false);
        // Only this layout gets a click handler; every other id is inflated as is.
        if (layoutResId == R.layout.fragment_intro5)
            view.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts MainActivity, finishes the host, then writes the flag, so the flag is
                    // set even though the host is already finishing.
                    startActivity(new Intent(context, MainActivity.class));
                    ((Activity) context).finish();
                    PrefsManager prefsManager = new PrefsManager(context);
                    prefsManager.setBoolean(AddressKeys.decode(""), true);
                }
            });
        return view;
    }

    public static IntroFragment newInstance(int layoutResId) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt(DATA, layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

}
