/*
 * Loads the academy history through ApiClient.loadAcademyHistory and turns each entry of the JSON
 * array in the response into a StatusRecord built from four string fields. It shows the records in
 * a ListView with HistAcademyAdapter. The response callback is the only code that writes to the
 * histories list. The host activity must implement HistoryListener, or onAttach throws.
 */
package com.prilarel.paytren.Afiliasi.PaytrenAcademy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.adapter.HistAcademyAdapter;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.RouteRecord;
import com.prilarel.paytren.model.StatusRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AcademyHistoryFragment.HistoryListener} interface
 * to handle interaction events.
 */
public class AcademyHistoryFragment extends Fragment {

    private String argument2;
    private String argument1;
    /**
     * The list is appended to on each response without being cleared first, so a second response
     * adds its rows after the existing ones.
     */
    ArrayList<StatusRecord> histories = new ArrayList<>();
    HistAcademyAdapter adapter;
    Context context;
    ApiClient api;
    ListView listView;

    /**
     * Assigned in onAttach and set to null in onDetach.
     */
    private HistoryListener listener;

    public AcademyHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history_academy2, container, false);

        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached.
        context = getActivity();
        api = new ApiClient(context);

        listView = (ListView) view.findViewById(R.id.lhist);
        // The request is asynchronous, so the list view stays empty until this callback builds and
        // sets the adapter.
        api.loadAcademyHistory(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String success) {
                try {
                    JSONObject json = new JSONObject(success);
                    // A missing or non-array key throws JSONException, which is caught and
                    // printed; no adapter is set in that case.
                    JSONArray datas = json.getJSONArray(RouteRecord.decode(""));
                    for (int a =0;a<datas.length();a++){
                        JSONObject data = datas.getJSONObject(a);
                        // The four fields are read in the StatusRecord constructor's argument
                        // order. A missing key in any entry stops the loop; entries added before
                        // it are kept, but no adapter is attached.
                        histories.add(
                                new StatusRecord(
                                        data.getString(AltXorStringDecoder.decode("")),
                                        data.getString(RouteRecord.decode("")),
                                        data.getString(AltXorStringDecoder.decode("")),
                                        data.getString(RouteRecord.decode(""))
                                )
                        );
                    }
                    // A new adapter is built over the same histories list for each response.
                    adapter = new HistAcademyAdapter(context, R.layout.list_histacademy, histories);
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement HistoryListener makes attachment fail with a
        // RuntimeException.
        if (context instanceof HistoryListener) {
            listener = (HistoryListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + LicenseInfo.decode(""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both argument fields remain null.
        if (getArguments() != null) {
            argument2 = getArguments().getString("");
            argument1 = getArguments().getString("");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface HistoryListener {

    }
}
