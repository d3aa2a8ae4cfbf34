/*
 * Builds a tabbed deposit screen whose pages are chosen from stored session preferences each time
 * the view is created. onCreateView fills two lists, fragmentClassNames and tabTitles, and the
 * inner pager adapter creates each page by reflection from its class name. The host activity must
 * implement OnDepositPageListener, which onAttach enforces, and it is told the class name and
 * index of each page the user selects. onViewCreated copies tabTitles onto the tabs, and every
 * resume after the first rebuilds the adapter so all pages are recreated while the current index
 * is kept.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.deposit.CashbackReportFragment;
import com.prilarel.paytren.Transaksi.deposit.VirtualAccountFragment;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.LabelText;

import java.util.ArrayList;

public class DepositMenuFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    /**
     * Index of the page to open first, read from the "POSITION" argument; it stays 0 when the
     * fragment has no arguments.
     */
    private int position;
    /**
     * Set in onAttach and cleared in onDetach; the page-change listener checks it for null so a
     * detached host gets no callbacks.
     */
    private OnDepositPageListener pageListener;

    private TabLayout tabLayout;

    private ViewPager viewPager;
    private DepositPagerAdapter pagerAdapter;
    Context context;
    PrefsManager session;
    /**
     * False until the first onResume, which directly follows onCreateView; that resume skips the
     * adapter rebuild because the adapter was just set up.
     */
    private boolean resumed = false;

    /**
     * Fully qualified page class names in tab order; getCount returns its size and getItem
     * instantiates its entries, so this list alone decides the pages.
     */
    ArrayList<String> fragmentClassNames = new ArrayList<>();
    /**
     * Tab labels by index; onCreateView adds exactly one title per class name, and the title loops
     * index this list by the size of fragmentClassNames, so adding to only one list throws
     * IndexOutOfBoundsException.
     */
    ArrayList<String> tabTitles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        session = new PrefsManager(context);
        View root = inflater.inflate(R.layout.fragment_menu_deposit, container, false);

        tabLayout = (TabLayout) root.findViewById(R.id.tab_deposit);
        viewPager = (ViewPager) root.findViewById(R.id.vp_deposit);
        ImageView imgOff = new ImageView(context);
        imgOff.setImageResource(R.drawable.avatar_off);
        // The fields outlive the view, so a second onCreateView on the same instance would append
        // a duplicate set of pages without these clears.
        tabLayout.removeAllTabs();
        fragmentClassNames.clear();
        tabTitles.clear();

        // These placeholder tabs do not set the page count: setupWithViewPager below clears the
        // tabs and adds one per adapter page.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        tabTitles.add(LabelText.decode(""));

        fragmentClassNames.add(DepositInfoFragment.class.getName());

        // The second page depends on PREF_IDSOURCE: a match selects InternationalDepositFragment,
        // and any other value selects VirtualAccountFragment.
        if (session.getString2("PREF_IDSOURCE").contentEquals(Delimiter.decode(""))) {
            fragmentClassNames.add(InternationalDepositFragment.class.getName());
        } else {
            fragmentClassNames.add(VirtualAccountFragment.class.getName());
        }
        tabTitles.add(LabelText.decode(""));

        // The transfer page needs all three conditions; because && short-circuits, PREF_APPROVE is
        // parsed only when the first two pass, and a non-numeric stored value then throws
        // NumberFormatException. A stored "4" adds the page (4 > 3), while "3" does not, so the
        // pager has five or four pages.
        if (session.getString2("PREF_TRANSFER").equalsIgnoreCase("") && session.getBoolean2("PREF_LOGIN") && Integer.parseInt(session.getString2("PREF_APPROVE")) > 3) {
            fragmentClassNames.add(TransferDepositFragment.class.getName());
            tabTitles.add(Delimiter.decode(""));
        }

        // The mutation page is always added; its title is chosen separately below from
        // PREF_IDSOURCE.
        fragmentClassNames.add(MutasiFragment.class.getName());

        if (session.getString2("PREF_IDSOURCE").contentEquals(LabelText.decode(""))) {
            tabTitles.add(Delimiter.decode(""));
        } else {
            tabTitles.add(LabelText.decode(""));
        }

        fragmentClassNames.add(CashbackReportFragment.class.getName());
        tabTitles.add(Delimiter.decode(""));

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
                        pageName = ApiPath.decode("");
                    } else if(position == 1) {
                        pageName = PrefsManager.xorString("");
                    } else if (position == 2)
                    {
                        if(session.getString2("PREF_IDSOURCE").equalsIgnoreCase(ApiPath.decode(""))){
                            pageName = PrefsManager.xorString("");
                        }else {
                            pageName = ApiPath.decode("");

                        }
                    }
                    // getItem builds a new instance on every call, so the class name is read from
                    // a fresh object rather than from the displayed page; it equals
                    // fragmentClassNames.get(position).
                    pageListener.onFragmentSelected(pagerAdapter.getItem(position).getClass().getName(), position);
                }
            }
        });

        // The child fragment manager owns the pages, so they are tied to this fragment's
        // lifecycle.
        pagerAdapter = new DepositPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter does not override getPageTitle, so the tabs created here have no text until
        // onViewCreated or onResume sets it.
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager clamps the index to the page range, so an argument larger than the page count
        // opens the last page.
        viewPager.setCurrentItem(position);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so the listener is always non-null while the fragment is
        // attached.
        if (context instanceof OnDepositPageListener) {
            pageListener = (OnDepositPageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + Delimiter.decode(""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
            position = getArguments().getInt("POSITION");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!resumed) {
            resumed = true;
        } else {
            // The index is saved before the new adapter is set and restored afterwards; the tabs
            // are repopulated from the new adapter, which is why the titles are reapplied in the
            // loop.
            int position = viewPager.getCurrentItem();
            pagerAdapter = new DepositPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);
            for (int i = 0; i < fragmentClassNames.size(); i++) {
                tabLayout.getTabAt(i).setText(tabTitles.get(i));
            }
        }
        // The root view must be focusable and focused to receive key events; only the release of
        // BACK is consumed and forwarded to the activity, so one press triggers one onBackPressed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                } else {
                    return false;
                }

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println();
        // By this point setupWithViewPager has created one tab per page, so every index below
        // fragmentClassNames.size() has a tab.
        for (int i = 0; i < fragmentClassNames.size(); i++) {
            tabLayout.getTabAt(i).setText(tabTitles.get(i));
        }
    }

    public interface OnDepositPageListener {
        /**
         * The first argument receives a fragment class name.
         */
        void onFragmentSelected(String pageName, int position);
    }

    private class DepositPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        public DepositPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each listed class needs an accessible no-argument constructor; if reflection fails,
            // the stack trace is printed and null is returned as the page.
            try {
                return (Fragment) Class.forName(fragmentClassNames.get(position))
                        .newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getCount() {
            return fragmentClassNames.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as stale makes ViewPager discard and recreate each page when
            // the data changes.
            return POSITION_NONE;
        }
    }
}
