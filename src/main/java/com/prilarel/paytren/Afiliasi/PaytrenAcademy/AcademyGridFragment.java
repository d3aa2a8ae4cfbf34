/*
 * Loads the academy schedule through ApiClient.loadAcademySchedule and parses the JSON array in
 * the response into AcademyModel objects. It shows them in a GridView through AcademyAdapter. The
 * academies list is shared: the response callback refills it, and the click listener reads it by
 * grid position. A tap picks one of four outcomes from the item's status and registration fields:
 * a text dialog, or RegSchdActivity started with the item serialized to JSON by Gson in an intent
 * extra. The host activity must implement AcademyListener, or attaching throws.
 */
package com.prilarel.paytren.Afiliasi.PaytrenAcademy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.adapter.AcademyAdapter;
import com.prilarel.paytren.adapter.AdapterStrings;
import com.prilarel.paytren.model.AcademyModel;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.Invoice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AcademyGridFragment.AcademyListener} interface
 * to handle interaction events.
 */
public class AcademyGridFragment extends Fragment {
    private String argument2;
    private String argument1;
    /**
     * The click handler indexes this list by grid position, so its order must match the adapter's;
     * both are built on this same list instance.
     */
    ArrayList<AcademyModel> academies = new ArrayList<>();

    AcademyAdapter adapter;
    GridView gridView;
    ApiClient api;
    Context context;
    DialogHelper dialogHelper;
    /**
     * Assigned in onAttach and set back to null in onDetach, so it is non-null only while the
     * fragment is attached.
     */
    private AcademyListener listener;

    public AcademyGridFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without a Bundle both argument fields stay null.
        if (getArguments() != null) {
            argument2 = getArguments().getString("");
            argument1 = getArguments().getString("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_schd2, container, false);
        // Holds the activity used for the dialog helper, the API client, the adapter and the
        // intents; getActivity() returns non-null only while the fragment is attached.
        context = getActivity();

        gridView = (GridView) view.findViewById(R.id.gv_accademy);
        dialogHelper = new DialogHelper(context);
        api = new ApiClient(context);
        // The callback runs after the request completes, with the response body as a string; until
        // then the grid has no adapter, shows nothing and cannot be clicked.
        api.loadAcademySchedule(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String success) {
                try {
                    // Clearing first stops a repeated response from appending a second copy of
                    // every row.
                    academies.clear();
                    JSONObject json = new JSONObject(success);
                    // getJSONArray throws JSONException if the key is missing or not an array; the
                    // catch below prints it and leaves the grid unchanged.
                    JSONArray datas = json.getJSONArray(AdapterStrings.decode(""));
                    for(int a =0;a<datas.length();a++){
                        JSONObject data = datas.getJSONObject(a);
                        AcademyModel cdata;
                        // If this field equals the compared value, ignoring case, a decoded
                        // substitute is stored; otherwise the raw field is passed on as the fifth
                        // constructor argument.
                        String mandatory = data.getString(ColumnStrings.decode("")) .equalsIgnoreCase("") ?
                                AdapterStrings.decode("") :
                                data.getString(ColumnStrings.decode(""));
                         // A missing key in any entry throws and ends the loop; entries added
                         // before it stay in the list, but no adapter is set.
                         academies.add(
                                 cdata = new AcademyModel(data.getString(""),
                                         data.getString(AdapterStrings.decode("")),
                                         data.getString(ColumnStrings.decode("")),
                                         data.getString(AdapterStrings.decode("")),
                                         mandatory,
                                         data.getString(ColumnStrings.decode("")),
                                         data.getString(AdapterStrings.decode("")),
                                         data.getString(ColumnStrings.decode("")),
                                         data.getString(AdapterStrings.decode("")),
                                         data.getString(ColumnStrings.decode("")),
                                         data.getString(AdapterStrings.decode("")))
                        );
                    }
                    // Each response builds a new adapter over the same academies list.
                    adapter = new AcademyAdapter(context,R.layout.list_academy,academies);
                    gridView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes academies directly, which holds because the adapter was built
                // on that list.
                AcademyModel acadm = academies.get(position);
                // The branches are tested in order, so the first status match wins. The second
                // branch also requires the registration field to match, and the final else takes
                // every remaining status.
                if(acadm.getStatus().equalsIgnoreCase("")) {
                    dialogHelper.showTextDialog(BandaraJsonKeys.decode(""),
                            Invoice.decode(""));
                }else if(acadm.getStatus().equalsIgnoreCase("") && acadm.getRegistration().equalsIgnoreCase("") ){
                    Gson gson = new Gson();
                    // Both activity-starting branches send the whole model as a JSON string; they
                    // differ only in the decoded extra key that carries it.
                    startActivity(new Intent(context,RegSchdActivity.class)
                            .putExtra(BandaraJsonKeys.decode(""), gson.toJson(acadm)));
                }else if(acadm.getStatus().equalsIgnoreCase("")){
                    dialogHelper.showTextDialog(Invoice.decode(""),BandaraJsonKeys.decode(""));
                }else {
                    Gson gson = new Gson();
                    startActivity(new Intent(context,RegSchdActivity.class)
                            .putExtra(Invoice.decode(""), gson.toJson(acadm)));
                }
            }
        });
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement AcademyListener throws, so hosts must
        // implement it even though it declares no methods.
        if (context instanceof AcademyListener) {
            listener = (AcademyListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + CashbackItem.decode(""));
        }
    }
    public interface AcademyListener {

    }
}
