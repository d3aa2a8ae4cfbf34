/*
 * Hosts four content fragments in a ViewPager linked to a TabLayout and tells the host activity
 * which page is showing. onAttach requires the host to implement OnTabChangeListener. onCreate
 * reads the start page from the "POSITION" argument, and onCreateView builds the pager, links the
 * tabs and jumps to that page. onViewCreated then sets the tab titles. Each page change reports
 * the page fragment's class name and position to the host.
 */
package com.prilarel.paytren.Education;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.FragmentItem;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.PaymentReceipt;

public class TabMenuFragment extends Fragment {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private String paramOne, paramTwo;

    private OnTabChangeListener tabListener;

    /**
     * Defaults to 0 when no arguments are given, so the pager opens on the first page.
     */
    private int position;

    Context context;

    TabPagerAdapter pagerAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, when setupWithViewPager has already rebuilt the tabs from the
        // adapter's four pages, so indices 0 to 3 exist. Titles follow the adapter order: 0
        // LatestNewsFragment, 1 RssFeedFragment, 2 PromoNewsFragment, 3 NewsListFragment.
        tabLayout.getTabAt(0).setText(getString(R.string.NewsFragment));
        tabLayout.getTabAt(3).setText(getString(R.string.EventFragment));
        tabLayout.getTabAt(2).setText(getString(R.string.PromoFragment));
        tabLayout.getTabAt(1).setText(getString(R.string.RssFragment));
    }

    public interface OnTabChangeListener {
        /**
         * Receives the fully qualified class name of the selected page's fragment and its index.
         */
        void onTabChanged(String fragmentName, int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejecting other hosts at attach time means tabListener can only be null after onDetach.
        if (context instanceof OnTabChangeListener) {
            tabListener = (OnTabChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + FragmentItem.decode(""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
            position = getArguments().getInt("POSITION");
        }

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_sedekah, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager= (ViewPager) view.findViewById(R.id.vp_content);

        ImageView dragable = new ImageView(context);
        dragable.setImageResource(R.drawable.avatar_off);

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        // Registered before pagerAdapter is assigned, but the listener reads the field only when a
        // page is selected, which happens after the assignment.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                if (tabListener != null) {

                    if (position == 0) {
                        LicenseInfo.decode("");
                    } else if (position == 1){
                        PaymentReceipt.decode("");
                    } else if (position == 2){
                        LicenseInfo.decode("");
                    } else if (position == 3){
                        PaymentReceipt.decode("");
                    }
                    // getItem builds a new fragment instance here just to read its class name; the
                    // pager's own page is not touched.
                    tabListener.onTabChanged(pagerAdapter.getItem(position).getClass().getName(), position);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

        });

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        // Replaces the tabs added above with one tab per adapter page, and keeps tab taps and
        // swipes in step.
        tabLayout.setupWithViewPager(viewPager);

        // Comes after the adapter and listener are in place, so a start position other than 0 is
        // reported to the host through onPageSelected.
        viewPager.setCurrentItem(position);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tabListener = null;
    }

    /**
     * A state pager adapter, so pages scrolled out of range can be destroyed and their saved state
     * restored later.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new LatestNewsFragment();
                case 1:
                    return new RssFeedFragment();
                case 2:
                    return new PromoNewsFragment();
                case 3:
                    return new NewsListFragment();
                default:
                    // Not reached by the pager, because getCount limits positions to 0 through 3.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the four cases in getItem and the four tab titles set in onViewCreated.
            return 4;
        }
    }
}
