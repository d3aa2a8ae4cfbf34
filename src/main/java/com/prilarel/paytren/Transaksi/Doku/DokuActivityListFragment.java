/*
 * Shows the list of activity entries for the DOKU account of the hosting DoquMainActivity. When
 * the view is created, it calls ApiClient.getDokuActivity with that account's id and turns each
 * element of the JSON array in the reply into a DokuItem. It then hands the list to a DokuAdapter
 * on the ListView and shows an empty-state text when no entries came back. The host must implement
 * AktifitasListener, which onAttach checks, and must also be a DoquMainActivity for the cast in
 * onCreateView.
 */
package com.prilarel.paytren.Transaksi.Doku;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.adapter.DokuAdapter;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.DokuItem;
import com.prilarel.paytren.model.RecentNumber;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DokuActivityListFragment extends Fragment {
    private AktifitasListener listener;
    private String argument1;
    private String argument2;
    ListView listView;
    TextView emptyText;
    ApiClient api;
    DialogHelper dialogHelper;
    Context context;

    /**
     * Created once per fragment instance; each reply only appends to it and never clears it.
     */
    ArrayList<DokuItem> items;
    public DokuActivityListFragment(){
        items = new ArrayList<>();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement AktifitasListener throws at once, so only
        // such hosts can show this fragment.
        if (context instanceof AktifitasListener) {
            listener = (AktifitasListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + RecentNumber.decode(""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding on to an activity it no
        // longer belongs to.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null. Both reads use the same key,
        // so the two fields always end up with the same value.
        if (getArguments() != null) {
            argument1 = getArguments().getString("");
            argument2 = getArguments().getString("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_doku_aktifitas, container, false);

        // The API client and dialog helper are rebuilt from the hosting activity each time the
        // view is created.
        context = getActivity();
        api = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        listView = (ListView)v.findViewById(R.id.lv_aktvdoku);
        emptyText = (TextView)v.findViewById(R.id.tv_noactivity);
        // This cast throws ClassCastException unless the host is a DoquMainActivity, which is
        // narrower than the listener check in onAttach.
        final String userId = ((DoquMainActivity)context).getDokuId();
        // The request is asynchronous: this method returns the inflated view at once, and the list
        // and empty text are filled in only when the reply arrives.
        api.getDokuActivity(userId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // A missing key, or an element that is not an object, throws JSONException.
                    // The catch below prints it, no adapter is set, and the empty text keeps its
                    // layout visibility.
                    JSONArray doku = obj.getJSONArray(XorStringCodec.xorString(""));
                    for(int i=0; i<doku.length();i++){
                        JSONObject dokuObj = doku.getJSONObject(i);
                        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
                        // Each item takes three strings: one field, a second field prefixed with
                        // the R.string.rpi text, and a field read from a nested object.
                        items.add(new DokuItem(dokuObj.getString(ApiPath.decode("")),
                                context.getString(R.string.rpi)+dokuObj.getString(XorStringCodec.xorString("")),
                                dokuObj.getJSONObject(ApiPath.decode("")).getString("")));
                    }
                    DokuAdapter adapter = new DokuAdapter(context,
                            R.layout.list_activitydoku, items);
                    listView.setAdapter(adapter);
                    // The empty text is shown only when the list has no items after this reply,
                    // and is hidden otherwise.
                    if(items.size() == 0)
                        emptyText.setVisibility(View.VISIBLE);
                    else
                        emptyText.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

        return v;
    }

    public interface AktifitasListener {
    }
}
