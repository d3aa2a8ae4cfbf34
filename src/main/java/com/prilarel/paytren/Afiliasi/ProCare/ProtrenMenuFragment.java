/*
 * Shows a three-entry ProCare hub list and opens the chosen menu fragment through
 * MainActivity.showFragment. Rows are built from string resources in onCreateView. The click
 * handler finds the target by comparing the tapped row's label, ignoring case, with those same
 * resources.
 */
package com.prilarel.paytren.Afiliasi.ProCare;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.adapter.SubmenuAdapter;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.MenuItem2;

import java.util.ArrayList;

public class ProtrenMenuFragment extends Fragment {
    Context context;
    ListView submenuList;
    /**
     * Rebuilt on every onCreateView; the clear() below stops entries from doubling when the view
     * is recreated, for example after returning from the back stack.
     */
    ArrayList<MenuItem2> items = new ArrayList<>();
    private String argumentOne;
    private String argumentTwo;
    private ProtrenMenuCallback callback;

    public ProtrenMenuFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menus_protren, container, false);
        items.clear();
        submenuList = (ListView) rootView.findViewById(R.id.lv_submenuprotren);
        // All three rows share one drawable and use the same resource string for both text
        // arguments; the click handler compares getLabel() with these resources.
        items.add(new MenuItem2(R.drawable.selector_sedekah, getString(R.string.ProMitraFragment), getString(R.string.ProMitraFragment), ""));
        items.add(new MenuItem2(R.drawable.selector_sedekah, getString(R.string.ProFamilyFragment), getString(R.string.ProFamilyFragment), ""));
        items.add(new MenuItem2(R.drawable.selector_sedekah, getString(R.string.ProCareFragment), getString(R.string.ProCareFragment), ""));
        SubmenuAdapter adapter = new SubmenuAdapter(context, R.layout.list_submenu, items);
        submenuList.setAdapter(adapter);
        submenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // Choosing by label rather than position keeps the mapping right if rows are
                // reordered; for example, tapping the ProFamilyFragment row falls to the third
                // branch and shows a new ProFamilyMenuFragment.
                if (items.get(position).getLabel().equalsIgnoreCase(context.getString(R.string.ProMitraFragment))) {
                    ((MainActivity)context).showFragment(new ProMitraMenuFragment());
                } else if (items.get(position).getLabel().equalsIgnoreCase(context.getString(R.string.ProCareFragment))) {
                    ((MainActivity)context).showFragment(new ProCareMenuFragment());
                } else if (items.get(position).getLabel().equalsIgnoreCase(context.getString(R.string.ProFamilyFragment))) {
                    ((MainActivity)context).showFragment(new ProFamilyMenuFragment());
                } else {
                    // With the three rows built above, every label matches a branch, so this only
                    // prints if the row list changes.
                    System.out.println(DialogHelper.decrypt(""));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argumentOne = getArguments().getString("param1");
            argumentTwo = getArguments().getString("param2");
        }
        // The cached activity is used by onCreateView for the adapter and by the click handler,
        // which casts it to MainActivity.
        context = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ProtrenMenuCallback; otherwise attach fails with a
        // RuntimeException whose message begins with the host's toString().
        if (context instanceof ProtrenMenuCallback) {
            callback = (ProtrenMenuCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + BookingExtras.decode(""));
        }
    }

    public interface ProtrenMenuCallback {

    }
}
