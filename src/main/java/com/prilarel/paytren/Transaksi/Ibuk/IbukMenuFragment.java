/*
 * Hosts a two-page tabbed pager holding the record list and the history fragment, and reports page
 * changes to the hosting activity. onAttach requires the activity to implement OnTabChangeListener
 * and throws otherwise. onCreateView creates the tabs, sets the pager adapter and links the
 * TabLayout to the pager, and onViewCreated then labels the first two tabs. onDetach clears the
 * listener so that page changes after detaching are ignored.
 */
package com.prilarel.paytren.Transaksi.Ibuk;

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
import com.prilarel.paytren.model.CommissionLabels;
import com.prilarel.paytren.model.XorStrings;
import com.prilarel.paytren.model.FragmentItem;

public class IbukMenuFragment extends Fragment {

    private String param1;
    private String param2;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Never assigned here, so it keeps its default of 0 and the pager opens on the first page.
     */
    private int selectedTab;
    Context context;
    IbukPagerAdapter pagerAdapter;
    IbukMenuFragment.OnTabChangeListener listener;

    public IbukMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_ibuk, container,false);

        tabLayout = view.findViewById(R.id.tab_layoutibuk);
        viewPager = view.findViewById(R.id.vp_contentibuk);

        ImageView imgAvatar = new ImageView(context);
        imgAvatar.setImageResource(R.drawable.avatar_off);

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // listener is null after onDetach, and page changes are then dropped without
                // calling it.
                if (listener != null) {

                    if(position == 0){
                        XorStrings.decode("");
                    }else if(position == 1){
                        FragmentItem.decode("");
                    }
                    // getItem builds a new fragment instance on each call, and only its class name
                    // is reported together with the position. The pager has two pages, so position
                    // is 0 or 1 and getItem never returns null here.
                    listener.onTabChanged(pagerAdapter.getItem(position).getClass().getName(), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPiXels) {
            }
        });

        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        pagerAdapter = new IbukPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tab strip from the adapter, which reports two pages;
        // that is why onViewCreated labels only tabs 0 and 1.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedTab);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; otherwise a RuntimeException carries the
        // context's description followed by a message.
        if (context instanceof IbukMenuFragment.OnTabChangeListener) {
            listener = (IbukMenuFragment.OnTabChangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + CommissionLabels.decode(""));
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, when the tabs already exist. getTabAt returns null for an index
        // with no tab, so only indexes 0 and 1 are safe while getCount returns 2.
        tabLayout.getTabAt(0).setText(context.getString(R.string.storeibuk));
        tabLayout.getTabAt(1).setText(context.getString(R.string.riwayat));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnTabChangeListener {
        void onTabChanged(String menuName, int position);
    }

    /**
     * Maps pager positions to new fragment instances. FragmentStatePagerAdapter may destroy
     * off-screen pages and keep only their saved state.
     */
    public class IbukPagerAdapter extends FragmentStatePagerAdapter {

        public IbukPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new IbukListFragment();
                case 1:
                    return new IbukHistoryFragment();
                default:
                    return null;
            }
        }
        @Override
        public int getCount() {
            // Must match the cases in getItem, which returns null for any position outside 0 to 1.
            return 2;
        }
    }

}
