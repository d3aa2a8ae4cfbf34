/*
 * Adds nothing of its own. Construction passes the layout and the Session list straight to
 * CodeSpinnerAdapter, which does all the binding.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;

import com.prilarel.paytren.model.Session;

import java.util.List;

/** The area-code spinner of the passenger form: countries shown as CodeSpinnerAdapter shows them. */
public class CountryAdapter2 extends CodeSpinnerAdapter {
    public CountryAdapter2(Context context, int layoutResource, List<Session> countries) {
        super(context, layoutResource, countries);
    }
}
