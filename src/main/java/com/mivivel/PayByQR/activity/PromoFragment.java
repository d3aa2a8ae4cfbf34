/*
 * Shows the list of loyalty promotions. onCreateView inflates the layout and starts
 * PromoLoaderTask. The task shows the loader, fetches the loyalty list through DIMOService off the
 * main thread, then parses it and binds it to a RecyclerView back on the main thread. On success,
 * the raw JSON is also stored in PromoActvity.JSON_PROMO. On a parse error, the message goes to
 * the SDK listener's dialog callback when custom dialogs are enabled; otherwise a no-connection or
 * failure screen opens.
 */
package com.mivivel.PayByQR.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mivivel.PayByQR.PayByQRException;
import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.LoyaltyListResponse;
import com.mivivel.PayByQR.utils.DIMOService;
import com.mivivel.PayByQR.utils.DividerItemDecoration;
import com.mivivel.PayByQR.utils.PromoListAdapter;

import java.util.ArrayList;

public class PromoFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar loader;

    private ArrayList<LoyaltyListResponse> promoList;

    private PayByQRSDKListener listener;

    public PromoFragment() {
        // Required empty public constructor
    }

    public static PromoFragment newInstance() {
        PromoFragment fragment = new PromoFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the SDK once per creation and used only to report errors through the custom
        // dialog.
        listener = PayByQRSDK.getListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dimo_fragment_promo, container, false);
        recyclerView = (RecyclerView)v.findViewById(R.id.fragment_promo_recycler_view);
        loader       = (ProgressBar)v.findViewById(R.id.fragment_promo_loader);
        // Runs each time the view is created, so a recreated view fetches the list again.
        new PromoLoaderTask().execute();

        return v;
    }

    private void showNoConnection()
    {
        Intent intent = new Intent(getContext(), NoConnectionActivity.class);
        // Request code 201 marks the no-connection screen; the failure screen uses 203.
        startActivityForResult(intent, 201);
        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
    }

    private void showFailedActivity(String title, String msg, int requestCode)
    {
        Intent intent = new Intent(getContext(), FailedActivity.class);
        intent.putExtra("com.mivivel.PayByQR.intent.extra.errorHeader", title);
        intent.putExtra("com.mivivel.PayByQR.intent.extra.errorDetail", msg);
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
    }

    private class PromoLoaderTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            recyclerView.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a background thread; the returned string is handed to onPostExecute on the
            // main thread.
            return DIMOService.getLoyaltyList(getContext(), true);
        }

        @Override
        protected void onPostExecute(String value) {
            // Skips the UI work when the fragment is no longer attached, since the context and
            // views would no longer be usable.
            if (isAdded()) {
                displayLoyaltyList(value);
            }
        }

        protected void displayLoyaltyList(final String result) {
            try {
                // Parsing throws PayByQRException on failure. In that case the list stays hidden
                // and the loader stays visible.
                promoList = DIMOService.parseJSONLoyaltyList(getContext(), result);
                // Saved only after a successful parse, so the stored JSON is always one that
                // parsed.
                PromoActvity.JSON_PROMO = result;

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.list_divider));

                PromoListAdapter adapter = new PromoListAdapter(getActivity(), promoList);
                recyclerView.setAdapter(adapter);

                loader.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } catch (PayByQRException e) {
                if (PayByQRProperties.isUsingCustomDialog()) {
                    // The custom dialog gets the error code and the message joined with its
                    // detail; no screen is opened on this path.
                    listener.callbackShowDialog(getContext(), e.getErrorCode(), e.getErrorMessage() + " " + e.getErrorDetail(), null);
                } else {
                    // error code 11 leads to the no-connection screen
                    if (e.getErrorCode() == 11) {
                        showNoConnection();
                    } else {
                        // Any other code opens the failure screen with the connection-error header
                        // and the combined message.
                        showFailedActivity(getString(R.string.error_connection_header), e.getErrorMessage() + " " + e.getErrorDetail(), 203);
                    }
                }
            }
        }
    }
}
