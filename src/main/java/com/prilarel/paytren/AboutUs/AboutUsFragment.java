/*
 * Hosts two tabs in a pager: onCreateView attaches a private FragmentStatePagerAdapter to the view
 * pager and binds the tab strip to it. The adapter then decides, for each position, which page
 * fragment to build and which title string to show.
 */
package com.prilarel.paytren.AboutUs;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilarel.paytren.R;

/** The "Tentang Kami" screen of the drawer: the company's contacts and the app's own page as two tabs. */
public class AboutUsFragment extends Fragment {

    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_sedekah, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_content);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        viewPager.setAdapter(new AboutPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    private class AboutPagerAdapter extends FragmentStatePagerAdapter {

        public AboutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter may destroy and rebuild pages, so a fresh fragment is made on
            // every call; any position other than 0 gets the app page.
            return position == 0 ? new CompanyFragment() : new AboutAppsFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.perusahaan : R.string.aplikasi);
        }
    }
}
