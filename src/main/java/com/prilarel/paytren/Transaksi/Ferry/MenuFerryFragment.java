/*
 * Hosts two tabs, ticket purchase and history, in a ViewPager linked to a TabLayout. onCreateView
 * records each tab's title and fragment class name in two parallel lists and builds a pager
 * adapter that creates fragments by reflection. It then jumps to the position given in the
 * arguments, and onViewCreated writes the tab titles. The host activity must implement
 * MenuFerryListener; on each page selection it receives the page's fragment class name and index.
 */
package com.prilarel.paytren.Transaksi.Ferry;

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
import com.prilarel.paytren.model.City;

import java.util.ArrayList;

public class MenuFerryFragment extends Fragment {
    /**
     * Parallel lists: index i holds the fragment class name and the title of tab i.
     */
    ArrayList<String> fragmentClasses = new ArrayList<>();
    ArrayList<String> tabTitles = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MenuFerryListener listener;
    private TabPagerAdapter pagerAdapter;
    private int initialPosition;
    private boolean loaded = false;
    private String paramOne;
    private String paramTwo;


    public MenuFerryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
            // With no POSITION argument, or no arguments at all, the first tab is shown.
            initialPosition = getArguments().getInt("POSITION");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement MenuFerryListener throws, so the host
        // must implement it.
        if (context instanceof MenuFerryListener) {
            listener = (MenuFerryListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + City.decode(""));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_ferry,container,false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_deposit);
        viewPager = (ViewPager) view.findViewById(R.id.vp_deposit);
        // fragmentClasses is cleared but tabTitles is not, so a recreated view appends duplicate
        // titles; only the first fragmentClasses.size() titles are ever read.
        tabLayout.removeAllTabs();
        fragmentClasses.clear();
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabTitles.add(getString(R.string.Pembelian_tiket));
        tabTitles.add(getString(R.string.histori));
        fragmentClasses.add(FerryTicketFragment.class.getName());
        fragmentClasses.add(HistoryFerryFragment.class.getName());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener!=null){
                    // getItem builds a new fragment instance here only to read its class name.
                    listener.onTabChanged(pagerAdapter.getItem(position).getClass().getName(), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter supplies no page titles, so the tab text is set afterwards in onViewCreated.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(initialPosition);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        for(int i = 0; i < fragmentClasses.size();i++){
            // Each index must have a tab; the tab count follows the adapter, whose count is
            // fragmentClasses.size().
            tabLayout.getTabAt(i).setText(tabTitles.get(i));
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that page changes after detaching are skipped by the null check in
        // onPageSelected.
        listener = null;

    }

    public interface MenuFerryListener {
        void onTabChanged(String message, int position);
    }
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // creates the tab's fragment from its class name
        @Override
        public Fragment getItem(int position) {
            try {
                // Each listed class needs an accessible no-argument constructor; any reflection
                // failure is printed and null is returned.
                return (Fragment) Class.forName(fragmentClasses.get(position)).newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        @Override
        public int getCount() {
            return fragmentClasses.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be recreated whenever the adapter is notified of a
            // change.
            return POSITION_NONE;
        }
    }


}
