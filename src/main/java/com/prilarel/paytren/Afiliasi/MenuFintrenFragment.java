/*
 * Shows a three-entry financial-services submenu to logged-in users, and to logged-out users
 * returns a login prompt view from ViewFactory instead of the list. On the list, the entry whose
 * title matches the ProTrenFragment string opens ProtrenMenuFragment in MainActivity, and any
 * other entry shows a coming-soon dialog. onAttach requires the host to implement
 * MenuFintrenListener, and onCreate stores the host, which onCreateView then uses as its context.
 */
package com.prilarel.paytren.Afiliasi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilarel.paytren.Afiliasi.ProCare.ProtrenMenuFragment;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.adapter.SubmenuAdapter;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.Session;

import java.util.ArrayList;

public class MenuFintrenFragment extends Fragment {

    private MenuFintrenListener listener;
    private String param1;
    private String param2;
    PrefsManager prefs;
    DialogHelper dialogHelper;
    /**
     * Stored in onCreate; the click handler casts it to MainActivity, so the host must be one.
     */
    Context activity;
    ListView listView;
    ArrayList<MenuItem2> menuItems=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
        // Set here so onCreateView, which runs later, can build its helpers with this context.
        activity = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MenuFintrenListener){
            listener= (MenuFintrenListener) context;
        }else{
            throw new RuntimeException(context.toString()
                    + XorStringCodec.xorString(""));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_menu_fintren, container, false);
        dialogHelper=new DialogHelper(activity);
        prefs=new PrefsManager(activity);
        listView=(ListView)rootView.findViewById(R.id.lv_submenuafiliasi);
        // Clearing prevents duplicate entries, because menuItems survives when the view is
        // recreated.
        menuItems.clear();
        menuItems.add(new MenuItem2(R.drawable.selector_protren,getString(R.string.ProTrenFragment),Session.decode(""),""));
        menuItems.add(new MenuItem2(R.drawable.selector_investren,XorStringCodec.xorString(""),getString(R.string.investren_des),""));
        menuItems.add(new MenuItem2(R.drawable.selector_savetren,Session.decode(""),getString(R.string.savetren_des),""));


        // The list is filled before this check, but when logged out the inflated layout is
        // discarded and the prompt view is returned instead.
        if(!prefs.getBoolean2("PREF_LOGIN")){
                        return ViewFactory.createLoginPrompt(activity,inflater,container);
        }else{
            SubmenuAdapter adapter=new SubmenuAdapter(activity,R.layout.list_submenu,menuItems);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only this title leads to a screen; matching ignores case.
                    if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.ProTrenFragment))){

                            ((MainActivity)activity).showFragment(new ProtrenMenuFragment());

                    }else{
                        // Every other entry, whatever its title, shows the same coming-soon text.
                        dialogHelper.showTextDialog(XorStringCodec.xorString(""),getString(R.string.coming_soon));

                    }
                }
            });
        }



        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here to match onAttach, so the listener is non-null only while the fragment is
        // attached.
        listener = null;
    }



    public interface MenuFintrenListener {
    }
}
