/*
 * Hosts a two-page ViewPager linked to a TabLayout. The inner AcademyPagerAdapter supplies the
 * pages through the child fragment manager: AcademyGridFragment at position 0 and
 * AcademyHistoryFragment at position 1. Tab titles come from the jadwal and riwayat string
 * resources and are applied again in onViewCreated and onResume. Each page change is reported to
 * the host, which must implement OnTabChangeListener, as the page fragment's class name plus its
 * position.
 */
package com.prilarel.paytren.Afiliasi.PaytrenAcademy;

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

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.CommissionLabels;

/**
 * Activities that contain this fragment must implement the
 * {@link AcademyMenuFragment.OnTabChangeListener} interface
 * to handle interaction events.
 */
public class AcademyMenuFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String argument1;
    private String argument2;

    String selectedTitle = "";
    Context context;

    private OnTabChangeListener listener;

    AcademyPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Never assigned in this class, so it keeps the int default of 0 and the pager opens on the
     * first page.
     */
    private int currentTab;

    public AcademyMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_academy2, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layoutacademy);
        viewPager = (ViewPager) view.findViewById(R.id.vp_contentacademy);
        // These four tabs do not survive: setupWithViewPager below rebuilds the tab strip from the
        // adapter, which reports two pages.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Nothing is reported while detached, because onDetach nulls the listener.
                if (listener != null) {

                    if (position == 0){
                        selectedTitle = "";
                    }else if (position==1){
                        selectedTitle = "";
                    }
                        // getItem creates a new fragment instance on each call; here it is used
                        // only to read its class name, for example the fully qualified
                        // AcademyGridFragment name for position 0.
                        listener.onTabChanged(
                                pagerAdapter.getItem(position).getClass().getName(),position);
                }
            }
        });
        // The child fragment manager nests the page fragments under this fragment, so they follow
        // this fragment's lifecycle.
        pagerAdapter = new AcademyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // This replaces the tabs with one per adapter page; the title text is then set separately,
        // because the adapter does not override getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // currentTab is 0, so the first page is selected; page 0 is shown without a page change
        // from another position, so onPageSelected is not expected to report it.
        viewPager.setCurrentItem(currentTab);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This relies on onCreateView having run setupWithViewPager, which creates exactly two
        // tabs; getTabAt returns null for an index with no tab.
        tabLayout.getTabAt(0).
                setText(context.getString(R.string.jadwal));
        tabLayout.getTabAt(1).
                setText(context.getString(R.string.riwayat));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
        // Context is captured in onCreate, before onCreateView, for the tab title lookups in
        // onViewCreated and onResume.
        context = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without these calls the tabs would be blank, because the adapter supplies no page
        // titles.
        tabLayout.getTabAt(0).setText(context.getString(R.string.jadwal));
        tabLayout.getTabAt(1).setText(context.getString(R.string.riwayat));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts must implement OnTabChangeListener, or attachment throws.
        if (context instanceof OnTabChangeListener) {
            listener = (OnTabChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + CommissionLabels.decode(""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnTabChangeListener {
        public void onTabChanged(String tabTitle, int position);
    }

    public class AcademyPagerAdapter extends FragmentStatePagerAdapter {

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this only for positions it has no live fragment for;
            // every call returns a new instance.
            switch (position) {
                case 0:
                    return new AcademyGridFragment();
                case 1:
                    return new AcademyHistoryFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Two pages, matching the two non-null cases in getItem.
            return 2;
        }

        public AcademyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }
}
