/*
 * Hosts a tab bar over a ViewPager of transaction screens. onAttach requires the host to implement
 * OnTabChangedListener, and onCreate reads optional arguments and creates four tab fragments once.
 * onCreateView attaches TabPagerAdapter and reports each page selection to the listener, and
 * onViewCreated then sets tab titles according to a stored preference. The adapter reports one or
 * four pages depending on that same preference, and setupWithViewPager rebuilds the tab strip from
 * the adapter.
 */
package com.prilarel.paytren;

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

import com.prilarel.paytren.Transaksi.BalanceFragment;
import com.prilarel.paytren.Transaksi.HistoryFragment;
import com.prilarel.paytren.Transaksi.TransactionHistoryFragment;
import com.prilarel.paytren.Transaksi.TransferFragment;
import com.prilarel.paytren.Transaksi.VoucherFragment;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.StringCipher;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.Label;
import com.prilarel.paytren.model.StringCodec;

public class TopMenuBarFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_POSITION = "POSITION";

    /**
     * These are filled from the arguments bundle; with no arguments, position stays 0 and the
     * first page is selected.
     */
    private String firstArgument;
    private String secondArgument;
    private int position;
    private boolean loaded = false;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private OnTabChangedListener listener;
    Context context;
    /**
     * These are created once in onCreate and returned by the adapter, so the same instances are
     * reused across page changes; only the fifth page gets a new instance on each request.
     */
    Fragment firstTabFragment, secondTabFragment, thirdTabFragment, fourthTabFragment ;
    PrefsManager preferences;
    public TopMenuBarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
            position = getArguments().getInt(ARG_POSITION);
        }
        firstTabFragment = new BalanceFragment();
        secondTabFragment = new VoucherFragment();
        thirdTabFragment = new HistoryFragment();
        fourthTabFragment = new TransferFragment();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here means the fragment holds no reference to the host activity
        // after it detaches.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        preferences = new PrefsManager(context);
        View view = inflater.inflate(R.layout.fragment_top_menu_bar, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_voucher);
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.avatar_off);

        // Five empty tabs are added here, but setupWithViewPager below removes them and creates
        // one tab for each adapter page.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position==0){
                    StringCodec.decode("");
                }else if (position==1){
                    StringCipher.decode("");
                }else if (position==2){
                    StringCodec.decode("");
                }else if (position==3){
                    StringCipher.decode("");
                }
                // The listener receives the fragment's fully qualified class name and the page
                // index; selecting page 0, for example, reports BalanceFragment's class name with
                // 0.
                listener.onTabChanged(pagerAdapter.getItem(position).getClass().getName(), position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // ViewPager clamps this index to the adapter's range, so in single-page mode any stored
        // position ends up selecting page 0.
        viewPager.setCurrentItem(position);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, attachment fails at once with a
        // RuntimeException whose message is the context's string plus a decoded suffix.
        if (context instanceof OnTabChangedListener) {
            listener = (OnTabChangedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + Label.decode(""));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In single-tab mode the adapter yields one tab, so only tab 0 is titled there; the other
        // branch titles the four tabs that a four-page adapter creates.
        if (preferences.getString2("PREF_IDSOURCE").contentEquals(Label.decode(""))){
            tabLayout.getTabAt(0).setText(AuthPayload.decodeString(""));
        }else {
            tabLayout.getTabAt(0).setText(Label.decode(""));
            tabLayout.getTabAt(1).setText(AuthPayload.decodeString(""));
            tabLayout.getTabAt(2).setText(Label.decode(""));
            tabLayout.getTabAt(3).setText(AuthPayload.decodeString(""));

        }
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // This prints the tab title to standard output before returning the page, and it
            // relies on a tab already existing at this index.
            System.out.println(tabLayout.getTabAt(position).getText());
            switch (position) {
                case 0:
                    return firstTabFragment;
                case 1:
                    return secondTabFragment;
                case 2:
                    return thirdTabFragment;
                case 3:
                    return fourthTabFragment;
                case 4:
                    return new TransactionHistoryFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // The stored source preference alone decides the page count: a match gives one page
            // (the balance tab), and anything else gives four.
            if (preferences.getString2("PREF_IDSOURCE").contentEquals(Category.decode(""))) {
                return 1;
            }
            return 4;
        }

    }

    public interface OnTabChangedListener {
        void onTabChanged(String tag, int position);
    }

}
