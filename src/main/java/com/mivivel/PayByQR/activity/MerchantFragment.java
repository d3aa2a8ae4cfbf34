/*
 * Shows a list of merchants, either those near the device's current fix sorted by distance or a
 * paged list filtered by city and category, using the Google Play services location client. A
 * connection is requested when the fragment becomes visible, and onConnected then goes through the
 * permission check, the location settings check and location updates. The first fix stops the
 * updates and runs NearbyMerchantLoader. FilterBottomSheet stages city and category choices,
 * commits them to static fields on apply and posts message 300 to filterHandler, which picks the
 * nearby or the filtered loader. The static filter codes, labels and cached lists are shared by
 * the fragment and the sheet, and onDestroy resets them. Each loader fetches on a background
 * thread and touches views only while its fragment is still added.
 */
package com.mivivel.PayByQR.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.MerchantCategoryResponse;
import com.mivivel.PayByQR.model.MerchantCityResponse;
import com.mivivel.PayByQR.model.MerchantListResponse;
import com.mivivel.PayByQR.utils.DIMOService;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.mivivel.PayByQR.utils.DividerItemDecoration;
import com.mivivel.PayByQR.utils.EndlessRecyclerViewScrollListener;
import com.mivivel.PayByQR.utils.MerchantListAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

/**
 * Implements the client callbacks so the Play services connection and the fused location updates
 * report back here: onConnected, onConnectionFailed and onLocationChanged.
 */
public class MerchantFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Sent to MerchantFilterActvity as the filterType extra and read back from its result, so
     * onSelectedFilter knows which cached list the returned position indexes.
     */
    public static int FILTER_TYPE_LOCATION = 1;
    public static int FILTER_TYPE_CATEGORY = 2;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private boolean locationUpdating;
    private ProgressBar progressBar;
    private FloatingActionButton filterButton;
    private RecyclerView recyclerView;
    private RelativeLayout nearbyCountLayout;
    private TextView emptyText;
    private TextView nearbyCountText;
    private PayByQRSDKListener sdkListener;
    /**
     * Makes setUserVisibleHint call connect at most once per fragment instance; later reconnects
     * go through loadMerchants or onActivityResult.
     */
    private boolean connectRequested = false;

    /**
     * Backs both loaders: the nearby loader and a replacing filtered load clear and refill it,
     * while an appending filtered load adds to it through merchantAdapter.
     */
    private ArrayList<MerchantListResponse> merchants = new ArrayList<>();
    private MerchantListAdapter merchantAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FilterBottomSheet filterSheet;
    /**
     * One-based page number read by FilteredMerchantLoader on its background thread; a replacing
     * load resets it to 1 and the endless scroll listener sets it before each append.
     */
    private int page = 1;

    /**
     * The committed filter state. The fields are static so that the static nested
     * FilterBottomSheet can read and write them; locationCode holds either nearbyFilterCode, ""
     * for all locations, or a city code from the server.
     */
    private static String locationCode = "";
    private static String categoryCode = "";
    private static String locationLabel = "";
    private static String categoryLabel = "";
    /**
     * Marker code kept in locationCode and in the first city entry; whenever locationCode equals
     * it, refresh and apply use the location-based query instead of the filtered one.
     */
    private static String nearbyFilterCode = "FILTER_NEARBY";
    /**
     * Static guard so that only one Play services resolution or error dialog is shown at a time;
     * it is cleared by onActivityResult for 1001 and by ErrorDialogFragment.onDismiss.
     */
    private static boolean errorDialogShown;

    /**
     * A null value means the list has not been loaded yet, so the sheet starts its loader. Once
     * filled, a list is reused on every showing of the sheet until onDestroy sets it back to null.
     */
    private static ArrayList<MerchantCityResponse> cityList;
    private static ArrayList<MerchantCategoryResponse> categoryList;

    /**
     * Message 300 is posted only by the sheet's apply button, after it has copied the staged
     * choices into the static filter fields. The loader is chosen from the committed locationCode:
     * the Nearby code runs the location-based query (without a location fix yet, it first asks for
     * one, as a refresh does), and anything else (including "") runs a paged filtered query from
     * page 1.
     */
    private Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300:
                    if(nearbyFilterCode.equals(locationCode)) {
                        if(lastLocation != null) {
                            new NearbyMerchantLoader().execute();
                        } else {
                            // loadMerchants(false) starts location updates, and onLocationChanged
                            // then runs NearbyMerchantLoader once a fix arrives.
                            loadMerchants(false);
                        }
                    } else {
                        new FilteredMerchantLoader(true).execute();
                    }
                    break;

            }
        }
    };

    public static MerchantFragment newInstance() {
        return new MerchantFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client is only built here; connecting waits until the fragment is shown to the user
        // in setUserVisibleHint.
        super.onCreate(savedInstanceState);


        sdkListener = PayByQRSDK.getListener();

        locationUpdating = false;
        if(apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is true only once the view is attached and shown, so a hint that arrives
        // earlier leaves the client unconnected.
        if(isVisible()) {
            if (isVisibleToUser && !connectRequested) {
                apiClient.connect();
                connectRequested = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dimo_fragment_merchant, container,false);

        progressBar = (ProgressBar)view.findViewById(R.id.fragment_merchant_loader);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_merchant_recycler_view);
        filterButton = (FloatingActionButton)view.findViewById(R.id.fragment_merchant_btn_filter);
        nearbyCountLayout = (RelativeLayout)view.findViewById(R.id.fragment_merchant_nearby_count_layout);
        nearbyCountText = (TextView)view.findViewById(R.id.fragment_merchant_txt_nearby_count);
        emptyText = (TextView)view.findViewById(R.id.fragment_merchant_txt_empty);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);

        // Kept hidden until a load finishes or an error is shown; each of those paths calls
        // show().
        filterButton.hide();

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built once and reused. Each time it is shown it rebuilds its view, and its bind
                // methods reset the staged choices to the committed ones.
                if(filterSheet == null) {
                    filterSheet = new FilterBottomSheet(filterHandler);
                }
                filterSheet.show(getFragmentManager(), "DIALOG_FILTER");
            }
        });

        // Each new view starts in nearby mode, and the first location fix loads the nearby list.
        locationCode = nearbyFilterCode;

        swipeRefreshLayout.setSize(1);
        swipeRefreshLayout.setColorSchemeResources(R.color.paybyqr_colorSecondary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A nearby refresh asks for a fresh fix through location updates rather than
                // reusing lastLocation, while any other location code reloads page 1 of the
                // filtered list.
                if(nearbyFilterCode.equals(locationCode)) {
                    loadMerchants(false);
                } else {
                    new FilteredMerchantLoader(true).execute();
                }
                // The spinner is dropped at once because the loaders show progressBar themselves
                // while they run.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // The static filter state and cached lists live on the class and would otherwise carry
        // over into the next MerchantFragment instance, so they are reset to their starting values
        // here.
        apiClient.disconnect();

        cityList = null;
        categoryList = null;
        locationCode = "";
        categoryCode = "";
        locationLabel = "";
        categoryLabel = "";
        nearbyFilterCode = "FILTER_NEARBY";

        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only coarse location is checked and requested. Request code 108 leads to
        // onRequestPermissionsResult, which continues with the settings check when permission is
        // granted.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    108);
        } else {
            requestLocationSettings();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("DEVLOG", "Error Code: " + connectionResult.getErrorCode());
        Log.d("DEVLOG", "Error Message: " + connectionResult.getErrorMessage());
        Log.d("DEVLOG", "Has Resolution: " + connectionResult.hasResolution());

        // The failure text is shown whatever happens next, so the screen is never left on the
        // spinner.
        emptyText.setText(getString(R.string.text_play_service_failed) + connectionResult.getErrorMessage());
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        nearbyCountLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        filterButton.show();

        // While a resolution or error dialog is pending, later failures only refresh the text
        // above.
        if(errorDialogShown) {
            return;
        }

        if (connectionResult.hasResolution()) {
            try {
                // The flag is set before the resolution starts, so a failure reported in the
                // meantime does not start a second one; the result comes back under 1001.
                errorDialogShown = true;
                // Start an Activity that tries to resolve the ConnectionResult
                connectionResult.startResolutionForResult(getActivity(), 1001);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the connection is retried. The flag
                // stays set, so a repeated failure only updates the text.
                apiClient.connect();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
            errorDialogShown = true;
        }
    }

    /**
     * Passes the error code through fragment arguments so that ErrorDialogFragment can read it in
     * onCreateDialog when it builds the dialog.
     */
    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getActivity().getSupportFragmentManager(),"errordialog");
    }

    /**
     * Clears the guard so that the next connection failure may show a dialog again.
     */
    public void onDialogDismissed() {
        errorDialogShown = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 108) {
            // An empty grantResults array is treated as a denial, the same as an explicit refusal.
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                requestLocationSettings();
            } else {
                DIMOUtils.showAlertDialog(getContext(),
                        getString(R.string.alertdialog_title_info),
                        getString(R.string.alertdialog_message_permission_denied_location, getString(R.string.text_location)),
                        getString(R.string.alertdialog_posBtn_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // After the alert closes, the same denial message stays on screen
                                // in place of the list, and the filter button stays usable for
                                // non-nearby filters.
                                emptyText.setText(getString(R.string.alertdialog_message_permission_denied_location, getString(R.string.text_location)));
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                nearbyCountLayout.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                filterButton.show();
                            }
                        },
                        null,
                        null);
            }
        }
    }

    /**
     * Builds the LocationRequest that loadMerchants(false) later passes to requestLocationUpdates,
     * so this must run before location updates start. The request uses a 500 ms interval and high
     * accuracy.
     */
    private void requestLocationSettings() {
        // Location settings check
        locationRequest = new LocationRequest();
        locationRequest.setInterval(500);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleResult((LocationSettingsResult) result);
            }

            public void handleResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();

                // Only these three status codes are handled; any other result leaves the screen as
                // it is.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        loadMerchants(false);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(getActivity(), 210);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.d("DEVLOG", "onResult: SETTINGS_CHANGE_UNAVAILABLE");
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * Has two modes. With fromUpdates true it reads the last known location once, which
     * onLocationChanged uses as a fallback when given null. With false it starts location updates,
     * or connects first if the client is down, in which case onConnected restarts the permission
     * and settings chain.
     */
    private void loadMerchants(boolean fromUpdates) {
        // Either fine or coarse permission is enough to go on; only coarse is requested when both
        // are missing.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    108);
        } else {
            if (fromUpdates) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                // Without any known location there is nothing to query by, so the failure text
                // replaces the list.
                if(lastLocation != null) {
                    new NearbyMerchantLoader().execute();
                } else {
                    emptyText.setText(getString(R.string.text_failed_getting_location));
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    nearbyCountLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    filterButton.show();
                }
            } else {
                locationUpdating = true;
                if(apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                } else {
                    // Once connected, onConnected runs the permission and settings checks again,
                    // and a successful check calls this method a second time.
                    apiClient.connect();
                }

            }
        }
    }

    /**
     * Called after the first fix, so each update request yields one nearby load; if the client is
     * not connected the flag is left as it was.
     */
    private void stopLocationUpdates() {
        if (apiClient != null && apiClient.isConnected()) {
            locationUpdating = false;
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 210 re-runs the settings check whatever resultCode is, and a satisfied check goes on to
        // loadMerchants(false). 1001 is the result of the connection resolution.
        if(requestCode == 210) {
            requestLocationSettings();
        } else if (requestCode == 1001) {
            errorDialogShown = false;
            // Reconnects only after a successful resolution and only when the client is idle, so
            // there is never a second connect on top of one in progress.
            if(resultCode == Activity.RESULT_OK && !apiClient.isConnecting() && !apiClient.isConnected()) {
                apiClient.connect();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if(lastLocation != null) {
            if (PayByQRProperties.isDebugMode()) {
                double latitude = lastLocation.getLatitude();
                double longitude = lastLocation.getLongitude();
                Log.d("DEVLOG", "Lat: " + String.valueOf(latitude) + "\nLong: " + String.valueOf(longitude));
            }
            stopLocationUpdates();
            new NearbyMerchantLoader().execute();
        } else {
            loadMerchants(true);
        }
    }

    /**
     * Static nested so that it shares the outer class's static filter fields and cached lists. It
     * talks back to the fragment only through the Handler given to its constructor.
     */
    @SuppressLint("ValidFragment")
    public static class FilterBottomSheet extends BottomSheetDialogFragment {
        /**
         * Staged choices: taken from the committed values when the sheet is built, reset by the
         * bind methods, changed by onSelectedFilter, and copied back to the static fields only on
         * apply.
         */
        private String selectedCityCode = locationCode;
        private String selectedCityLabel = locationLabel;
        private String selectedCategoryCode = categoryCode;
        private String selectedCategoryLabel = categoryLabel;

        /**
         * The fragment's filterHandler, which receives message 300 after apply.
         */
        private Handler handler;

        private Button applyButton;
        private RelativeLayout locationButton;
        private RelativeLayout categoryButton;
        private TextView selectedLocationText;
        private TextView selectedCategoryText;
        private ProgressBar cityLoader;
        private ProgressBar categoryLoader;

        public FilterBottomSheet(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 1002 is the request code used by both filter buttons. The result is ignored unless
            // it is OK and the sheet is still showing, because onSelectedFilter writes into its
            // text views.
            if(requestCode == 1002) {
                if(resultCode == Activity.RESULT_OK && isVisible()) {
                    // A missing extra yields -1 for type and position; type -1 matches neither
                    // filter type, so onSelectedFilter does nothing.
                    int filterType = data.getIntExtra("com.mivivel.PayByQR.intent.extra.filterType", -1);
                    int filterSelectedPosition = data.getIntExtra("com.mivivel.PayByQR.intent.extra.filterPosition", -1);
                    String selectedID = data.getStringExtra("com.mivivel.PayByQR.intent.extra.filterSelectedID");
                    String selectedLabel = data.getStringExtra("com.mivivel.PayByQR.intent.extra.filterSelectedLabel");

                    onSelectedFilter(filterType, filterSelectedPosition, selectedID, selectedLabel);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dimo_dialog_filter, container);

            applyButton = (Button)view.findViewById(R.id.dialog_filter_btn_apply);
            cityLoader = (ProgressBar)view.findViewById(R.id.dialog_filter_location_loader);
            categoryLoader = (ProgressBar)view.findViewById(R.id.dialog_filter_category_loader);
            locationButton = (RelativeLayout) view.findViewById(R.id.dialog_filter_btn_select_location);
            categoryButton = (RelativeLayout) view.findViewById(R.id.dialog_filter_btn_select_category);
            selectedLocationText = (TextView)view.findViewById(R.id.dialog_filter_selected_location);
            selectedCategoryText = (TextView)view.findViewById(R.id.dialog_filter_selected_category);

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Apply first syncs the isSelected flags of the cached lists that have loaded
                    // with the staged codes, then commits the codes and labels, then notifies the
                    // fragment.
                    for(int i = 0; cityList != null && i < cityList.size(); i++) {
                        if(selectedCityCode.equals(cityList.get(i).cityCode)) {
                            cityList.get(i).isSelected = true;
                        } else {
                            cityList.get(i).isSelected = false;
                        }
                    }
                    for(int i = 0; categoryList != null && i < categoryList.size(); i++) {
                        if(selectedCategoryCode.equals(categoryList.get(i).mccCode)) {
                            categoryList.get(i).isSelected = true;
                        } else {
                            categoryList.get(i).isSelected = false;
                        }
                    }

                    // Committing happens only here, so closing the sheet any other way discards
                    // the staged choices.
                    locationCode = selectedCityCode;
                    locationLabel = selectedCityLabel;
                    categoryCode = selectedCategoryCode;
                    categoryLabel = selectedCategoryLabel;

                    if(PayByQRProperties.isDebugMode()) {
                        Log.d("DEVLOG", "btnApply onClick: " + locationCode + " | " + categoryCode);
                    }

                    // The handler runs on the main looper, so the reload starts after this click
                    // handler returns.
                    Message message = handler.obtainMessage(300);
                    handler.sendMessage(message);

                    dismiss();
                }
            });

            // Each list is fetched only once while the cache is null; later showings bind the
            // cached list at once, without a network call.
            if(cityList == null) {
                new CityFilterLoader().execute();
            } else {
                bindCityFilter();
            }

            if(categoryList == null) {
                new CategoryFilterLoader().execute();
            } else {
                bindCategoryFilter();
            }

            return view;
        }

        /**
         * Resets the staged city to the committed one, so a choice made earlier but never applied
         * is dropped. For example, with locationCode equal to nearbyFilterCode only the Nearby
         * entry ends up selected. It then shows the button, which opens the picker with the cached
         * list.
         */
        private void bindCityFilter() {
            selectedCityCode = locationCode;
            selectedCityLabel = locationLabel;

            selectedLocationText.setText(selectedCityLabel);

            cityLoader.setVisibility(View.GONE);
            locationButton.setVisibility(View.VISIBLE);

            for(int i = 0; i < cityList.size(); i++) {
                if(selectedCityCode.equals(cityList.get(i).cityCode)) {
                    cityList.get(i).isSelected = true;
                } else {
                    cityList.get(i).isSelected = false;
                }
            }

            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), MerchantFilterActvity.class);
                    intent.putExtra("com.mivivel.PayByQR.intent.extra.filterType", FILTER_TYPE_LOCATION);
                    intent.putParcelableArrayListExtra("com.mivivel.PayByQR.intent.extra.filterDatas", cityList);
                    startActivityForResult(intent, 1002);
                }
            });
        }

        /**
         * Same as bindCityFilter for categories; a committed "" matches the All entry that
         * applyCategories puts first.
         */
        private void bindCategoryFilter() {
            selectedCategoryCode = categoryCode;
            selectedCategoryLabel = categoryLabel;

            selectedCategoryText.setText(selectedCategoryLabel);

            categoryLoader.setVisibility(View.GONE);
            categoryButton.setVisibility(View.VISIBLE);

            for(int i = 0; i < categoryList.size(); i++) {
                if(selectedCategoryCode.equals(categoryList.get(i).mccCode)) {
                    categoryList.get(i).isSelected = true;
                } else {
                    categoryList.get(i).isSelected = false;
                }
            }

            categoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), MerchantFilterActvity.class);
                    intent.putExtra("com.mivivel.PayByQR.intent.extra.filterType", FILTER_TYPE_CATEGORY);
                    intent.putParcelableArrayListExtra("com.mivivel.PayByQR.intent.extra.filterDatas", categoryList);
                    startActivityForResult(intent, 1002);
                }
            });
        }

        /**
         * selectedPosition must be a valid index into the cached list for its type, because the
         * list order sent to the picker is the order used here. Exactly one entry is marked
         * selected, and the staged id and label are set without being committed.
         */
        public void onSelectedFilter(int filterType, int selectedPosition, String selectedId, String selectedLabel) {
            if(FILTER_TYPE_LOCATION == filterType) {
                for(int i = 0; i < cityList.size(); i++) {
                    cityList.get(i).isSelected = false;
                }
                cityList.get(selectedPosition).isSelected = true;

                selectedCityCode = selectedId;
                selectedCityLabel = selectedLabel;

                selectedLocationText.setText(selectedCityLabel);
            } else if(FILTER_TYPE_CATEGORY == filterType) {
                for(int i = 0; i < categoryList.size(); i++) {
                    categoryList.get(i).isSelected = false;
                }
                categoryList.get(selectedPosition).isSelected = true;

                selectedCategoryCode = selectedId;
                selectedCategoryLabel = selectedLabel;

                selectedCategoryText.setText(selectedCategoryLabel);
            }
        }

        /**
         * An inner class of the sheet, so it can toggle the sheet's loader and button. The fetch
         * runs in the background and the parsing runs on the main thread in onPostExecute.
         */
        private class CityFilterLoader extends AsyncTask<Void, Void, String> {
            public CityFilterLoader() {

            }

            @Override
            protected void onPreExecute() {
                cityLoader.setVisibility(View.VISIBLE);
                locationButton.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                return DIMOService.getCityFilter(getContext());
            }

            @Override
            protected void onPostExecute(String result) {
                // Skips the result when the sheet has been dismissed or detached before the fetch
                // finished, since getString and the views need an attached fragment.
                if(isAdded()) {
                    applyCities(result);
                }
            }

            /**
             * Builds the list as a Nearby entry (selected), then an All entry with code "", then
             * the server cities: names containing jakarta, bogor, depok, tangerang and bekasi in
             * that group order, and then all the others in server order. For example, Kota Bogor,
             * Jakarta Barat, Bandung gives Nearby, All, Jakarta Barat, Kota Bogor, Bandung. A name
             * that contains two of the substrings is added once per match.
             */
            protected void applyCities(String result) {
                if(result != null) {
                    try {
                        Gson fromGson = new Gson();
                        JSONArray resultObject = new JSONArray(result);

                        if (resultObject.length() > 0) {
                            if(cityList == null) {
                                cityList = new ArrayList<>();
                            } else {
                                cityList.clear();
                            }

                            MerchantCityResponse nearbyItem = new MerchantCityResponse();
                            nearbyItem.cityName = getString(R.string.text_filter_nearby_location);
                            nearbyItem.cityCode = nearbyFilterCode;
                            nearbyItem.isSelected = true;
                            cityList.add(nearbyItem);
                            // Loading the list also sets the committed location back to Nearby, so
                            // it matches the entry marked selected above.
                            locationCode = nearbyFilterCode;
                            locationLabel = getString(R.string.text_filter_nearby_location);

                            MerchantCityResponse allItem = new MerchantCityResponse();
                            allItem.cityName = getString(R.string.text_filter_all_location);
                            allItem.cityCode = "";
                            allItem.isSelected = false;
                            cityList.add(allItem);

                            ArrayList<MerchantCityResponse> tempCityList = new ArrayList<>();
                            for (int n = 0; n < resultObject.length(); n++) {
                                tempCityList.add(fromGson.fromJson(resultObject.get(n).toString(), MerchantCityResponse.class));
                            }

                            if(tempCityList.size() > 0) {
                                for(int i = 0; i < tempCityList.size(); i++) {
                                    if(tempCityList.get(i).cityName.toLowerCase().contains("jakarta")) {
                                        cityList.add(tempCityList.get(i));
                                    }
                                }

                                for(int i = 0; i < tempCityList.size(); i++) {
                                    if(tempCityList.get(i).cityName.toLowerCase().contains("bogor")) {
                                        cityList.add(tempCityList.get(i));
                                    }
                                }

                                for(int i = 0; i < tempCityList.size(); i++) {
                                    if(tempCityList.get(i).cityName.toLowerCase().contains("depok")) {
                                        cityList.add(tempCityList.get(i));
                                    }
                                }

                                for(int i = 0; i < tempCityList.size(); i++) {
                                    if(tempCityList.get(i).cityName.toLowerCase().contains("tangerang")) {
                                        cityList.add(tempCityList.get(i));
                                    }
                                }

                                for(int i = 0; i < tempCityList.size(); i++) {
                                    if(tempCityList.get(i).cityName.toLowerCase().contains("bekasi")) {
                                        cityList.add(tempCityList.get(i));
                                    }
                                }

                                for(int i = 0; i < tempCityList.size(); i++) {
                                    String label = tempCityList.get(i).cityName.toLowerCase();
                                    if(!label.contains("jakarta") &&
                                            !label.contains("bogor") &&
                                            !label.contains("depok") &&
                                            !label.contains("tangerang") &&
                                            !label.contains("bekasi")) {
                                        cityList.add(tempCityList.get(i));
                                    }
                                }
                            }

                            bindCityFilter();
                        } else {
                            // An empty array, a parse error or a null result hides both the
                            // spinner and the button, which leaves the location filter unavailable
                            // for this showing.
                            cityLoader.setVisibility(View.GONE);
                            locationButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        cityLoader.setVisibility(View.GONE);
                        locationButton.setVisibility(View.GONE);
                    }
                } else {
                    cityLoader.setVisibility(View.GONE);
                    locationButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Works like CityFilterLoader, but the list has a selected All entry with code "" first,
         * followed by the categories in server order with no regrouping.
         */
        private class CategoryFilterLoader extends AsyncTask<Void, Void, String> {
            public CategoryFilterLoader() {

            }

            @Override
            protected void onPreExecute() {
                categoryLoader.setVisibility(View.VISIBLE);
                categoryButton.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                return DIMOService.getCategoryFilter(getContext());
            }

            @Override
            protected void onPostExecute(String result) {
                if(isAdded()) {
                    applyCategories(result);
                }
            }

            protected void applyCategories(String result) {
                if(result != null) {
                    try {
                        Gson fromGson = new Gson();
                        JSONArray resultObject = new JSONArray(result);

                        if (resultObject.length() > 0) {
                            if(categoryList == null) {
                                categoryList = new ArrayList<>();
                            } else {
                                categoryList.clear();
                            }

                            MerchantCategoryResponse allItem = new MerchantCategoryResponse();
                            allItem.mccDescription = getString(R.string.text_filter_all_category);
                            allItem.mccCode = "";
                            allItem.isSelected = true;
                            categoryList.add(allItem);
                            // Loading the list sets the committed category back to All, which
                            // matches the selected first entry.
                            categoryCode = "";
                            categoryLabel = getString(R.string.text_filter_all_category);

                            for (int n = 0; n < resultObject.length(); n++) {
                                categoryList.add(fromGson.fromJson(resultObject.get(n).toString(), MerchantCategoryResponse.class));
                            }

                            bindCategoryFilter();
                        } else {
                            categoryLoader.setVisibility(View.GONE);
                            categoryButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        categoryLoader.setVisibility(View.GONE);
                        categoryButton.setVisibility(View.GONE);
                    }
                } else {
                    categoryLoader.setVisibility(View.GONE);
                    categoryButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads lastLocation in the background, so every caller checks it is non-null before execute.
     * Only the committed categoryCode is sent; locationCode is not part of the nearby query.
     */
    private class NearbyMerchantLoader extends AsyncTask<Void, Void, String> {
        public NearbyMerchantLoader() {
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            nearbyCountLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            filterButton.hide();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return DIMOService.getMerchantNearby(getContext(), lastLocation.getLatitude(), lastLocation.getLongitude(), categoryCode);
        }

        @Override
        protected void onPostExecute(String result) {
            if(isAdded()) {
                showNearby(result);
            }
        }

        /**
         * The results replace merchants and are sorted by ascending distance into a fresh adapter.
         * An empty array shows the empty text, a parse failure shows the JSON error, and a null
         * result shows the connection error.
         */
        protected void showNearby(String result) {
            if(result != null) {
                try {
                    Gson fromGson = new Gson();
                    JSONArray resultObject = new JSONArray(result);
                    if (resultObject.length() > 0) {
                        merchants.clear();
                        for (int n = 0; n < resultObject.length(); n++) {
                            merchants.add(fromGson.fromJson(resultObject.get(n).toString(), MerchantListResponse.class));
                        }

                        // SORT By Distance Asc
                        Collections.sort(merchants, new Comparator() {
                            @Override
                            public int compare(Object first, Object second) {
                                MerchantListResponse merchantFirst = (MerchantListResponse) first;
                                MerchantListResponse merchantSecond = (MerchantListResponse) second;

                                return compareByDistance(merchantFirst, merchantSecond);
                            }

                            public int compareByDistance(MerchantListResponse f, MerchantListResponse s) {
                                // Double.compare gives a total order, so equal distances compare
                                // as 0 and the sort keeps their server order.
                                return Double.compare(f.distance, s.distance);
                            }
                        });
                        recyclerView.setHasFixedSize(true);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                                R.drawable.list_divider));
                        MerchantListAdapter merchantListAdapter = new MerchantListAdapter(
                                getActivity(), merchants);
                        recyclerView.setAdapter(merchantListAdapter);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);

                        String keyword = "";
                        // The count text names the category only when one is chosen. For example,
                        // categoryCode "" gives an empty keyword, while a chosen category with
                        // label Food gives "Food " followed by the count.
                        if(categoryCode != null && categoryCode.length() > 0) {
                            keyword = categoryLabel + " ";
                        }

                        nearbyCountText.setText(getString(R.string.text_nearby_merchant_count, merchants.size() + "", keyword));
                        nearbyCountLayout.setVisibility(View.VISIBLE);
                        filterButton.show();
                    } else {
                        emptyText.setText(getString(R.string.text_nearby_merchant_empty));
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        nearbyCountLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        filterButton.show();
                    }
                } catch (Exception e) {
                    // The properties flag decides whether the SDK listener shows the error through
                    // its own callback or this fragment opens FailedActivity.
                    if(PayByQRProperties.isUsingCustomDialog()) {
                        sdkListener.callbackShowDialog(getContext(),
                                14,
                                getString(R.string.error_JSON_parser),
                                null);
                    } else {
                        showFailed(getString(R.string.error_connection_header),
                                getString(R.string.error_JSON_parser),
                                203);
                    }
                }
            } else {
                if(PayByQRProperties.isUsingCustomDialog()) {
                    sdkListener.callbackShowDialog(getContext(),
                            11,
                            getString(R.string.error_connection_message) + " " + getString(R.string.error_connection_detail),
                            null);
                } else {
                    showNoConnection();
                }
            }
        }

        /**
         * Opens the no-connection screen with the slide-in animation, in place of the list.
         */
        private void showNoConnection() {
            Intent intent = new Intent(getContext(), NoConnectionActivity.class);
            startActivityForResult(intent, 201);
            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
        }

        private void showFailed(String header, String detail, int requestCode) {
            Intent intent = new Intent(getContext(), FailedActivity.class);
            intent.putExtra("com.mivivel.PayByQR.intent.extra.errorHeader", header);
            intent.putExtra("com.mivivel.PayByQR.intent.extra.errorDetail", detail);
            startActivityForResult(intent, requestCode);
            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
        }
    }

    /**
     * With replaceList true it reloads page 1 and rebuilds the whole list behind the full-screen
     * spinner. With false it fetches the current page and appends it through
     * merchantAdapter.insertItem, without touching the rest of the screen.
     */
    private class FilteredMerchantLoader extends AsyncTask<Void, Void, String> {
        private boolean replaceList;

        public FilteredMerchantLoader(boolean replaceList) {
            this.replaceList = replaceList;
            // page is reset in the constructor, on the main thread, so the background fetch
            // already sees 1.
            if(replaceList) {
                page = 1;
            }
        }

        @Override
        protected void onPreExecute() {
            if(replaceList) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                nearbyCountLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                filterButton.hide();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends the committed location and category codes; "" for either asks for all values
            // of that filter.
            return DIMOService.getMerchantFiltered(getContext(), locationCode, categoryCode, "", page);
        }

        @Override
        protected void onPostExecute(String result) {
            if(isAdded()) {
                showMerchants(result);
            }
        }

        protected void showMerchants(String result) {
            if(result != null) {
                try {
                    Gson fromGson = new Gson();
                    JSONArray resultObject = new JSONArray(result);
                    if (resultObject.length() > 0) {
                        if(replaceList) {
                            merchants.clear();
                            for (int n = 0; n < resultObject.length(); n++) {
                                merchants.add(fromGson.fromJson(resultObject.get(n).toString(), MerchantListResponse.class));
                            }
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) layoutManager) {
                                @Override
                                public void onLoadMore(int page, int totalItemsCount) {
                                    // The listener's parameter shadows the field, so the outer
                                    // page is set through MerchantFragment.this before the append
                                    // loader reads it.
                                    MerchantFragment.this.page = page;
                                    new FilteredMerchantLoader(false).execute();
                                }
                            });
                            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                                    R.drawable.list_divider));
                            merchantAdapter = new MerchantListAdapter(
                                    getActivity(), merchants);
                            recyclerView.setAdapter(merchantAdapter);

                            // Filtered results show the committed category and location labels
                            // instead of a count.
                            nearbyCountText.setText(getString(R.string.text_filtered_merchant_info, categoryLabel, locationLabel));
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            nearbyCountLayout.setVisibility(View.VISIBLE);
                            filterButton.show();
                        } else {
                            // An append builds its own batch list, and insertItem adds it to the
                            // existing adapter instead of replacing merchants.
                            ArrayList<MerchantListResponse> listDatas = new ArrayList<>();
                            for (int n = 0; n < resultObject.length(); n++) {
                                listDatas.add(fromGson.fromJson(resultObject.get(n).toString(), MerchantListResponse.class));
                            }
                            merchantAdapter.insertItem(listDatas);
                        }
                    } else {
                        // An empty page while appending changes nothing on screen, so scrolling
                        // past the last page leaves the list as it is.
                        if(replaceList) {
                            emptyText.setText(getString(R.string.text_filtered_merchant_empty));
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            nearbyCountLayout.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            filterButton.show();
                        }
                    }
                } catch (Exception e) {
                    if(PayByQRProperties.isUsingCustomDialog()) {
                        sdkListener.callbackShowDialog(getContext(),
                                14,
                                getString(R.string.error_JSON_parser),
                                null);
                    } else {
                        showFailed(getString(R.string.error_connection_header),
                                getString(R.string.error_JSON_parser),
                                203);
                    }
                }
            } else {
                if(PayByQRProperties.isUsingCustomDialog()) {
                    sdkListener.callbackShowDialog(getContext(),
                            11,
                            getString(R.string.error_connection_message) + " " + getString(R.string.error_connection_detail),
                            null);
                } else {
                    showNoConnection();
                }
            }
        }

        private void showNoConnection() {
            Intent intent = new Intent(getContext(), NoConnectionActivity.class);
            startActivityForResult(intent, 201);
            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
        }

        private void showFailed(String header, String detail, int requestCode) {
            Intent intent = new Intent(getContext(), FailedActivity.class);
            intent.putExtra("com.mivivel.PayByQR.intent.extra.errorHeader", header);
            intent.putExtra("com.mivivel.PayByQR.intent.extra.errorDetail", detail);
            startActivityForResult(intent, requestCode);
            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
        }
    }

    /**
     * Builds the Play services error dialog from the code passed by showErrorDialog, using the
     * same request code 1001 as the resolution path.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = getArguments().getInt("dialog_error");
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    getActivity(),
                    errorCode,
                    1001);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears the static guard so that a later connection failure can show a dialog again.
            errorDialogShown = false;
        }
    }
}
