/*
 * Builds the view once from session values. The level is stored as an int and turned into text
 * first, because setText with an int would treat it as a string resource id.
 */
package com.prilarel.paytren.Settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.PrefsManager;

/** The member's profile, opened from the avatar while logged in: photo, name, member id, phone and level as stored at login. */
public class ProfileFragment extends Fragment {

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PrefsManager session = new PrefsManager(getActivity());
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // With no stored photo address, the loader is skipped and the layout's own image stays.
        if (!session.getString("PREF_PP").isEmpty()) {
            // ImageLoader loads the picture into iv_pp asynchronously; its singleton has to be
            // configured before this runs.
            ImageLoader.getInstance().displayImage(session.getString("PREF_PP"), (ImageView) view.findViewById(R.id.iv_pp));
        }
        ((TextView) view.findViewById(R.id.tv_nama)).setText(session.getString("PREF_NAMA"));
        ((TextView) view.findViewById(R.id.tv_idMitra)).setText(session.getString("PREF_USERID"));
        ((TextView) view.findViewById(R.id.tv_hp)).setText(session.getString("PREF_HP"));
        ((TextView) view.findViewById(R.id.tv_level)).setText(Integer.toString(session.getInt("PREF_LEVEL")));
        return view;
    }
}
