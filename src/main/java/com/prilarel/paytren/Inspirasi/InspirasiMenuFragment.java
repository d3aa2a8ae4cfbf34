/*
 * Shows a one-entry submenu list and, when an entry is tapped, asks the hosting MainActivity to
 * swap in another screen by matching the tapped title against string resources. The host must
 * implement InspirasiMenuListener or attaching fails at once, and that reference is held only
 * between onAttach and onDetach. onResume gives the root view focus so that a released hardware
 * back key is passed to the activity's normal back handling.
 */
package com.prilarel.paytren.Inspirasi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.adapter.SubmenuAdapter;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.RuteModel;

import java.util.ArrayList;

public class InspirasiMenuFragment extends Fragment {
    private String firstArg;
    private String secondArg;
    private InspirasiMenuListener listener;
    Context context;
    ListView submenuList;

    /**
     * Kept as a field so the click listener reads the same list the adapter shows; position N in
     * the list is entry N here.
     */
    ArrayList<MenuItem2> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_inspirasi, container, false);
        context = getActivity();

        submenuList = (ListView) view.findViewById(R.id.lv_submenu);

        // The fragment instance can rebuild its view, for example when it comes back from the back
        // stack, so clearing first keeps the list at one entry instead of adding a copy each time.
        items.clear();
        items.add(new MenuItem2(R.drawable.ic_menu_inspirasi,context.getString(R.string.InspirasiUYMFragment),context.getString(R.string.minuym),""));

        SubmenuAdapter smAdapter = new SubmenuAdapter(context,R.layout.list_submenu,items);
        submenuList.setAdapter(smAdapter);

        submenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matching uses the displayed title, case-insensitively, against the current
                // locale's string. The return stops the second check from running, and the cast
                // requires the host activity to be a MainActivity.
                if(items.get(position).getTitle().equalsIgnoreCase(context.getString(R.string.InspirasiUYMFragment))){
                    ((MainActivity)context).replaceFragment(new InspirasiListFragment());
                    return;
                }
                // A tapped title that matches neither string leaves the screen unchanged.
                if(items.get(position).getTitle().equalsIgnoreCase(context.getString(R.string.SMIFragment))){
                   ((MainActivity)context).replaceFragment(new SmiFragment());
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without focusable-in-touch-mode, requestFocus fails on a touch device, and only the
        // focused view receives events through setOnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP triggers once per press. Returning true consumes the
                // back key, and returning false lets every other key continue its normal dispatch.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is created without a bundle, both fields stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException whose message begins with the context's toString when
        // the host does not implement the interface.
        if (context instanceof InspirasiMenuListener) {
            listener = (InspirasiMenuListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + RuteModel.decode(""));
        }
    }

    public interface InspirasiMenuListener {
    }

}
