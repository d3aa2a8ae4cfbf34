/*
 * Shows a donation menu whose pager pages come from a fixed index-to-class switch, with the page
 * count chosen from the stored PREF_IDSOURCE. onCreate assigns context and session before
 * onCreateView and onViewCreated use them, so that order must be kept. The host activity must
 * implement OnSedekahPageListener, which onAttach enforces, and it receives a page name and index
 * whenever a page is selected. onViewCreated labels the tabs after setupWithViewPager has created
 * them.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.donation.DetailListener;
import com.prilarel.paytren.model.AddressKeys;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.ItemRecord;

public class SedekahMenuFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    /**
     * Index of the page to open first, read from the "POSITION" argument, or 0 when there are no
     * arguments.
     */
    private int position;
    private OnSedekahPageListener pageListener;

    private TabLayout tabLayout;

    private ViewPager viewPager;
    Context context;
    PrefsManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_menu_sedekah, container, false);

        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) root.findViewById(R.id.vp_content);
        // context is already set because onCreate runs before onCreateView.
        ImageView imgOff = new ImageView(context);
        imgOff.setImageResource(R.drawable.avatar_off);

        // These four placeholder tabs are replaced when setupWithViewPager repopulates the tabs
        // from the adapter.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(pageListener != null) {
                    String pageName = "";
                    if(position == 0) {
                        pageName = CustomerOrder.decode("");
                    } else if(position == 1) {
                        pageName = AddressKeys.decode("");
                    } else if (position == 2)
                    {
                        pageName = CustomerOrder.decode("");
                    }else if (position == 3)
                    {
                        pageName = AddressKeys.decode("");
                    }
                    // Indexes 0 and 2 report one name and indexes 1 and 3 report the other.
                    pageListener.onSedekahTabSelected(pageName, position);
                }
            }
        });

        // The pages are managed by the fragment manager this fragment belongs to, not by a child
        // manager.
        SedekahPagerAdapter pagerAdapter = new SedekahPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager clamps the index, so an argument beyond the page count opens the last page.
        viewPager.setCurrentItem(position);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        session = new PrefsManager(context);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
            position = getArguments().getInt("POSITION");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSedekahPageListener) {
            pageListener = (OnSedekahPageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + CashbackItem.decode(""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tab 0 always exists, so its label is set without a condition; tabs 1 and 2 are labelled
        // only when PREF_IDSOURCE does not match the value tested here.
        tabLayout.getTabAt(0).setText(context.getString(R.string.msdh));

        if(!session.getString2("PREF_IDSOURCE").contentEquals(ItemRecord.decode(""))) {
            tabLayout.getTabAt(1).setText(context.getString(R.string.msh));
            tabLayout.getTabAt(2).setText(context.getString(R.string.msa));
        }


    }

    public interface OnSedekahPageListener {
        void onSedekahTabSelected(String pageName, int position);
    }

    /**
     * Each getItem call builds a new fragment for the index, and any index outside 0–3 returns
     * null.
     */
    private class SedekahPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        public SedekahPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    return new SedekahFragment();
                }
                case 1: {
                    return new SedekahFragment2();
                }
                case 2: {
                    return new AqiqahFragment();
                }
                case 3: {
                    return new DetailListener();
                }
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // The pager shows 1 page on a PREF_IDSOURCE match and 3 pages otherwise, so the
            // adapter is asked only for indexes 0, or 0 to 2.
            if( session.getString2("PREF_IDSOURCE").contentEquals(BalanceKeys.decode(""))) {
                return 1;
            }
            return 3;
        }
    }
}
