/*
 * Hosts three tabs in a ViewPager: flight search, train search and booking history.
 * TabPagerAdapter builds the pages from FragmentItem entries on the child fragment manager.
 * onCreate reads the starting tab index from the arguments before onCreateView builds the pager
 * and selects that tab.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightFragment;
import com.prilarel.paytren.adapter.TabPagerAdapter;
import com.prilarel.paytren.model.FragmentItem;

import java.util.ArrayList;

/**
 * The ticket menu (a Fragment despite its name): flight search, train search and the booking
 * history, one tab each; the "POSITION" argument picks the first tab shown.
 */
public class TicketActivity extends Fragment {

    TabPagerAdapter pagerAdapter;
    Context context;
    private TabLayout tabLayout;
    private ViewPager vp_content;
    /**
     * Index of the tab to show first. It stays 0 when there are no arguments, so the flight tab
     * opens.
     */
    private int position;
    ArrayList<FragmentItem> listFragments = new ArrayList<>();

    public TicketActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("POSITION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        View viewRoot = inflater.inflate(R.layout.fragment_ticket, container, false);
        this.tabLayout = (TabLayout) viewRoot.findViewById(R.id.tab_layout);
        this.vp_content = (ViewPager) viewRoot.findViewById(R.id.vp_content);
        // onCreateView runs again whenever the view is recreated. Emptying the list first keeps
        // exactly three pages instead of adding three more each time.
        this.listFragments.clear();
        this.listFragments.add(new FragmentItem(FlightFragment.class.getName(), null));
        this.listFragments.add(new FragmentItem(TrainTicketFragment.class.getName(), null));
        this.listFragments.add(new FragmentItem(HistoriPemesananFragment.class.getName(), null));
        // Uses the child fragment manager because the pages are nested inside this fragment.
        this.pagerAdapter = new TabPagerAdapter(this.context, getChildFragmentManager(), this.listFragments);
        this.vp_content.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.vp_content);
        // Titles are set after setupWithViewPager, which creates the tabs. Indexes 0, 1 and 2 must
        // follow the order the pages were added to listFragments.
        this.tabLayout.getTabAt(0).setText(R.string.pesawat);
        this.tabLayout.getTabAt(1).setText(R.string.kereta);
        this.tabLayout.getTabAt(2).setText(R.string.histori);
        // ViewPager clamps an index outside 0 to 2 to the nearest page.
        this.vp_content.setCurrentItem(position);
        return viewRoot;
    }
}
