/*
 * Supplies fragments to a ViewPager from a list of FragmentItem entries. Each fragment is created
 * on its first request and cached back into its entry. The entry's title is used as the fragment
 * class name for Fragment.instantiate, together with the entry's arguments.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.model.FragmentItem;
import com.prilarel.paytren.model.PaymentDetail;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<FragmentItem> fragments = new ArrayList<FragmentItem>();
	Context context;

	public TabPagerAdapter(Context context, FragmentManager fm, ArrayList<FragmentItem> items) {
		super(fm);
		this.context = context;
		this.fragments = items;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A null fragment means this position has not been requested yet. After the first request,
		// the cached instance is returned every time that position is asked for again.
		if (fragments.get(position).getFragment() == null) {
			 Log.d(PaymentDetail.decode(""), XorStringCodec.xorString(""));
			 Fragment f = Fragment.instantiate(context,
					fragments.get(position).getTitle(), fragments
							.get(position).getArguments());

			fragments.get(position).setFragment(f);

			return f;
		} else {
			// Return the cached fragment
			Log.d(PaymentDetail.decode(""), XorStringCodec.xorString(""));
			return fragments.get(position).getFragment();
		}
	}

}
