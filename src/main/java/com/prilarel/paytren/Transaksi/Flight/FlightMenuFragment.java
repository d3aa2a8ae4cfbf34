/*
 * Shows three swipeable tabs: domestic flight search, international flight search and booking
 * history. The page list feeds a TabPagerAdapter on the ViewPager, and the TabLayout takes its
 * tabs from that pager, so labels are set by index afterwards.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Tiket.HistoriPemesananFragment;
import com.prilarel.paytren.adapter.TabPagerAdapter;
import com.prilarel.paytren.model.FragmentItem;

import java.util.ArrayList;

public class FlightMenuFragment extends Fragment {

    TabPagerAdapter pagerAdapter;
    Context context;
    private TabLayout tabLayout;
    private ViewPager vp_content;
    ArrayList<FragmentItem> listFragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        View viewRoot = inflater.inflate(R.layout.fragment_flight_menu, container, false);
        this.tabLayout = (TabLayout) viewRoot.findViewById(R.id.tab_layout);
        this.vp_content = (ViewPager) viewRoot.findViewById(R.id.vp_content);
        // The list is cleared first because onCreateView can run again on the same instance, and
        // without this a second set of pages would be appended.
        this.listFragments.clear();
        this.listFragments.add(new FragmentItem(FlightFragment.class.getName(), null));
        Bundle bunInter = new Bundle();
        // Only the second FlightFragment gets the international flag; the first has no arguments.
        bunInter.putBoolean("international", true);
        this.listFragments.add(new FragmentItem(FlightFragment.class.getName(), null, bunInter));
        this.listFragments.add(new FragmentItem(HistoriPemesananFragment.class.getName(), null));
        // Uses the child fragment manager because the pages are nested inside this fragment.
        this.pagerAdapter = new TabPagerAdapter(this.context, getChildFragmentManager(), this.listFragments);
        this.vp_content.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.vp_content);
        // Labels are set after setupWithViewPager, which rebuilds the tabs. Indexes 0 to 2 must
        // match the order the pages were added above.
        this.tabLayout.getTabAt(0).setText(R.string.domestik);
        this.tabLayout.getTabAt(1).setText(R.string.intl);
        this.tabLayout.getTabAt(2).setText(getString(R.string.HistoriPemesananFragment));
        return viewRoot;
    }
}
