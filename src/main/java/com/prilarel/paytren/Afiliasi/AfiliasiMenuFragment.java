/*
 * Shows a list of seven submenu entries and, when one is tapped, compares its title with string
 * resources to open another fragment in MainActivity, start an activity, or call a server before
 * starting one. The lifecycle sets the order: onAttach requires the host to implement
 * MenuAfiliasiListener, onCreate stores the host as activity, and onCreateView uses that context
 * to build the preferences, dialog and API helpers. Those helpers, plus the login flag, user id,
 * token and other values read from PrefsManager, are shared by every click branch. Several
 * branches are asynchronous: they send a request first and start an activity only from the
 * response callback.
 */
package com.prilarel.paytren.Afiliasi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.Afiliasi.PaytrenAcademy.AcademyFragment;
import com.prilarel.paytren.Afiliasi.gmo.GmoMenuFragment;
import com.prilarel.paytren.Inspirasi.SmiFragment;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Scanner.ZBarScannerActivity;
import com.prilarel.paytren.Transaksi.Doku.DoquMainActivity;
import com.prilarel.paytren.Transaksi.Ibuk.IbukMenuFragment;
import com.prilarel.paytren.Transaksi.PayByQR.PayByQRActivity;
import com.prilarel.paytren.Transaksi.PaytrenTv.TvMainActivity;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder24;
import com.prilarel.paytren.adapter.SubmenuAdapter;
import com.prilarel.paytren.donation.SedekahMenuFragment;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.ErrorMessages;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.ProductQuantity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submenu screen whose click handler matches entries by title rather than by list position.
 */
public class AfiliasiMenuFragment extends Fragment {

    /**
     * Filled from the "param1" argument in onCreate, and only when arguments were supplied.
     */
    private String param1;
    /**
     * Filled from the "param2" argument in onCreate, and only when arguments were supplied.
     */
    private String param2;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private MenuAfiliasiListener listener;
    PrefsManager prefs;
    DialogHelper dialogHelper;
    ApiClient apiClient;
    /**
     * Captured in onCreate; the click branches also cast it to MainActivity, so those branches
     * need a MainActivity host or the cast throws ClassCastException.
     */
    Context activity;
    ListView listView;
    /**
     * Kept as a field, so it outlives the view and must be refilled whenever onCreateView runs
     * again.
     */
    ArrayList<MenuItem2> menuItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_menu_afiliasi, container, false);
        // Built here and not in a constructor because they need activity, which onCreate sets
        // before onCreateView runs.
        prefs=new PrefsManager(activity);
        dialogHelper=new DialogHelper(activity);
        apiClient=new ApiClient(activity);

        listView=(ListView)rootView.findViewById(R.id.lv_submenuafiliasi);
        // Without this clear, recreating the view (for example on returning from the back stack)
        // would append the seven entries again and show duplicates.
        menuItems.clear();
        // Entry order sets the list position, but the click handler ignores position and
        // dispatches by comparing each entry's title with string resources.
        menuItems.add(new MenuItem2(R.drawable.selector_smi,getString(R.string.selamat_morning_indonesia),getString(R.string.selamat_morning_indonesia),""));
        menuItems.add(new MenuItem2(R.drawable.selector_sedekah,getString(R.string.menu_sedekah),getString(R.string.sedekah),""));
        menuItems.add(new MenuItem2(R.drawable.selector_bayar_mitra,getString(R.string.merchant),getString(R.string.paytren_merchant),""));
        menuItems.add(new MenuItem2(R.drawable.selector_pa,getString(R.string.PayTrenAcademy),getString(R.string.tmac),""));
        menuItems.add(new MenuItem2(R.drawable.selector_menu_belanjaqu,getString(R.string.belanjaqu),getString(R.string.belanja_online),""));
        menuItems.add(new MenuItem2(R.drawable.selector_deposit,getString(R.string.mfintren),getString(R.string.financial_services),""));
        menuItems.add(new MenuItem2(R.drawable.selector_ibuk,getString(R.string.MenuIbukFragment),getString(R.string.tibuk),""));

        // The adapter receives the same list object, so the click handler's
        // menuItems.get(position) reads the entry the adapter displayed at that row.
        SubmenuAdapter adapter=new SubmenuAdapter(activity,R.layout.list_submenu,menuItems);
        listView.setAdapter(adapter);

        // The if/else chain takes the first title that matches, ignoring case; a title that
        // matches no branch does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.selamat_morning_indonesia))){
                    ((MainActivity)activity).showFragment(new SmiFragment());
                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.menu_sedekah))){
                    ((MainActivity)activity).showFragment(new SedekahMenuFragment());
                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.mfintren))){
                        // Opens a URI that concatenates the stored user id and token, with no
                        // login check; if no installed app can handle the intent, startActivity
                        // throws ActivityNotFoundException.
                        Intent web=new Intent(PrefsManager.xorString(""),Uri.parse(LocationRecord.decode("")+prefs.getString2("PREF_USERID")+PrefsManager.xorString("")+prefs.getString2("PREF_TOKEN")));
                        startActivity(web);
                } else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.MenuIbukFragment))){
                    ((MainActivity)activity).showFragment(new IbukMenuFragment());

                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.DoquMainActivity))){
                    // Starts DoquMainActivity directly, with no login check and no extras.
                    Intent doqu=new Intent(activity,DoquMainActivity.class);
                    startActivity(doqu);

                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(getString(R.string.paytren_tv))){
                    Intent web=new Intent(activity,TvMainActivity.class);
                    startActivity(web);
                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.merchant))){
                    // The request body carries the stored user id, token and phone number; a
                    // JSONException from put is only logged, so a partly filled body can still be
                    // sent.
                    JSONObject data=new JSONObject();
                    try {
                        data.put(LocationRecord.decode(""), prefs.getString2("PREF_USERID"));
                        data.put(PrefsManager.xorString(""), prefs.getString2("PREF_TOKEN"));
                        data.put(LocationRecord.decode(""), prefs.getString2("PREF_HP"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Logged-in users get a server token that is added to the opened URI;
                    // logged-out users get a fixed URI without calling the server.
                    if(prefs.getBoolean2("PREF_LOGIN")){
                        // The response arrives asynchronously through ResponseCallback, so the
                        // activity starts only after the request completes.
                        apiClient.postWithProgress("https://shop.example/api/gettoken",data.toString(),getString(R.string.mohon_tunggu),"",null,null,new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // If the response is not JSON or lacks the token field, the
                                    // JSONException is logged and no activity starts.
                                    JSONObject json=new JSONObject(response);
                                    // buildUpon keeps the base URI and appends two query
                                    // parameters, the first taken from the response and the second
                                    // a constant; appendQueryParameter URL-encodes both values.
                                    Intent web = new Intent(BalanceKeys.decode(""), Uri.parse(LocationRecord.decode(""))
                                            .buildUpon()
                                            .appendQueryParameter(BalanceKeys.decode(""), json.getString(LocationRecord.decode("")))
                                            .appendQueryParameter(BalanceKeys.decode(""), LocationRecord.decode(""))
                                            .build());

                                    startActivity(web);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        // Logged-out path: opens a fixed URI without calling the server.
                        Intent web= new Intent(PrefsManager.xorString(""), Uri.parse(LocationRecord.decode("")));
                        startActivity(web);
                    }
                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.PayTrenMessenger))){
                    // Login is checked before any network call; without it a snackbar asking the
                    // user to log in is shown, anchored to the list.
                    if(!prefs.getBoolean2("PREF_LOGIN")){
                        LoginSnackbar.showLoginSnackbar(activity,listView);
                    }else{
                        // The status check uses the stored user id and token; the result decides
                        // between launching the messenger app and starting registration.
                        apiClient.checkMessengerStatus(prefs.getString2("PREF_USERID"),prefs.getString2("PREF_TOKEN"),new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                // The response may arrive after the fragment is detached, when
                                // getActivity() returns null; returning here avoids using a
                                // detached fragment.
                                if (!isAdded())
                                    return;
                                try {
                                    JSONObject json=new JSONObject(response);
                                    // A value of 1 leads to launching or installing the app; any
                                    // other value, including 0, leads to the registration dialogs.
                                    int check=json.getInt(AqiqahPackage.decode(""));
                                    if(check==1){
                                        // Checks for the package through isPackageInstalled below,
                                        // using PackageManager.
                                        boolean isAppInstalled = isPackageInstalled("com.dkm.paytrenmessenger", getActivity());

                                        if (isAppInstalled) {
                                            // Uses the package's launcher intent, so the installed
                                            // app opens at its own entry screen.
                                            Intent startPm = getActivity().getPackageManager().getLaunchIntentForPackage("com.dkm.paytrenmessenger");
                                            startActivity( startPm );

                                        }
                                        else {
                                            // The positive button's listener opens an install
                                            // link; cancelling only closes the dialog.
                                            dialogHelper.showNegativeConfirmDialog(activity.getString(R.string.installpm),activity.getString(R.string.noinstallpm), activity.getString(R.string.pasang), activity.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // If nothing can handle the first URI,
                                                        // ActivityNotFoundException is caught and a second
                                                        // URI is tried; a failure there is not caught.
                                                        Intent intent =new Intent(LoginSnackbar.decode(""),
                                                                Uri.parse(BalanceKeys.decode("")));
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException anfe) {
                                                        Intent intent =new Intent(LoginSnackbar.decode(""),
                                                                Uri.parse(BalanceKeys.decode(""))
                                                        );
                                                        startActivity(intent);
                                                    }

                                                }
                                            });
                                        }
                                    }else{
                                        // Registration takes two steps: confirm this dialog, then
                                        // enter a PIN in a second dialog.
                                        dialogHelper.showNegativeConfirmDialog(activity.getString(R.string.regpm),activity.getString(R.string.inforegpm), activity.getString(R.string.lanjutkan), activity.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The PIN field takes digits only, and
                                                // PasswordTransformationMethod masks what is typed.
                                                final EditText pIn=new EditText(getActivity());
                                                pIn.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                pIn.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                                dialogHelper.showInputDialog(activity.getString(R.string.dialog_input_pin),pIn,new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // Sends the stored user id, the PIN as typed and the
                                                        // stored token; the PIN is not checked locally, so
                                                        // an empty field is sent as an empty string.
                                                        apiClient.registerMessenger(prefs.getString2("PREF_USERID"), pIn.getText().toString(), prefs.getString2("PREF_TOKEN"), new ApiClient.ResponseCallback() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject result = new JSONObject(response);
                                                                    // rescode 0 shows the success dialog; any other code
                                                                    // shows the server's info text under the
                                                                    // registration title; a missing rescode or info key
                                                                    // is only logged.
                                                                    if (result.getInt("rescode") == 0) {
                                                                        dialogHelper.showTextDialog(activity.getString(R.string.regpmsukses),activity.getString(R.string.suksesregpm));
                                                                    } else {
                                                                        dialogHelper.showTextDialog(activity.getString(R.string.regpm),result.getString("info"));
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                                    }
                                                });
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.PayTrenAcademy))){
                    ((MainActivity)activity).showFragment(new AcademyFragment());
                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.belanjaqu))){
                    // Same flow as the merchant entry: the body holds the user id, token and phone
                    // number, and it is sent only when logged in.
                    JSONObject data=new JSONObject();
                    try {
                        data.put(PrefsManager.xorString(""), prefs.getString2("PREF_USERID"));
                        data.put(LocationRecord.decode(""), prefs.getString2("PREF_TOKEN"));
                        data.put(PrefsManager.xorString(""), prefs.getString2("PREF_HP"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(prefs.getBoolean2("PREF_LOGIN")){
                        apiClient.postWithProgress("https://shop.example/api/gettoken",data.toString(),getString(R.string.mohon_tunggu),"",null,null,new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject json=new JSONObject(response);
                                    // Unlike the merchant branch, only one query parameter, the
                                    // token from the response, is appended to the URI.
                                    Intent web = new Intent(Airport.decode(""), Uri.parse(ActionKeys2.decode(""))
                                            .buildUpon()
                                            .appendQueryParameter(Airport.decode(""), json.getString(ActionKeys2.decode("")))
                                            .build());
                                    startActivity(web);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        // Logged-out path: opens a fixed URI without calling the server.
                        Intent web= new Intent(LocationRecord.decode(""), Uri.parse(PrefsManager.xorString("")));
                        startActivity(web);
                    }
                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.MenuGMOFragment))){
                    // The GMO menu opens only for logged-in users; otherwise the login snackbar is
                    // shown.
                    if(!prefs.getBoolean2("PREF_LOGIN")){
                        LoginSnackbar.showLoginSnackbar(activity,listView);
                    }else{
                        ((MainActivity)activity).showFragment(new GmoMenuFragment());

                    }

                }else if(menuItems.get(position).getTitle().equalsIgnoreCase(getString(R.string.paybyqr))){
                    if(!prefs.getBoolean2("PREF_LOGIN")){
                        LoginSnackbar.showLoginSnackbar(activity,listView);
                    }else{
                        // Requires login, then a PIN dialog; the request is sent only when the
                        // dialog's button listener runs.
                        dialogHelper.showPinInputDialog(getString(R.string.input_pin), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The parameters combine the stored user id, token and IMEI with
                                // the PIN read from dialogHelper's PIN field and two constant
                                // values.
                                JSONObject params = new JSONObject();
                                try {
                                    params.put(JsonKeys.decode(""), prefs.getString2("PREF_USERID"));
                                    params.put(XorDecoder24.decode(""), prefs.getString2("PREF_TOKEN"));
                                    params.put(JsonKeys.decode(""), dialogHelper.getPinField().getText().toString());
                                    params.put(XorDecoder24.decode(""), JsonKeys.decode(""));
                                    params.put(XorDecoder24.decode(""), prefs.getString2("PREF_IMEI"));
                                    params.put(JsonKeys.decode(""), XorDecoder24.decode(""));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The start listener shows a wait dialog and the finish listener
                                // dismisses progress, so the success handler runs while the
                                // waiting UI is still showing.
                                ApiClient2.postWithSession(activity, "https://scan.example/qr/scan", params.toString(), new ApiClient2.StartListener() {

                                    @Override
                                    public void onStart() {
                                        dialogHelper.showWaitDialog();
                                    }
                                }, new ApiClient2.SuccessListener() {

                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            // When the status matches, the nested result is
                                            // inspected; any other status shows the response's
                                            // message in a text dialog.
                                            String status = json.getString(ApiFieldKeys.decode(""));
                                            if (status.equalsIgnoreCase(ProductQuantity.decode(""))) {
                                                // Reduces the nested result string to 0 when it
                                                // equals the expected constant and -1 otherwise;
                                                // only 0 continues.
                                                int response_code = json.getJSONObject(ApiFieldKeys.decode("")).getString(ProductQuantity.decode("")).equalsIgnoreCase(ApiFieldKeys.decode("")) ? 0 : -1;
                                                if (response_code == 0) {
                                                    // Scans the array in order and starts
                                                    // PayByQRActivity for the first matching object,
                                                    // passing its value and the entered PIN as extras;
                                                    // break stops after the first match, and no match
                                                    // starts nothing.
                                                    JSONArray ja = json.getJSONObject(ProductQuantity.decode("")).getJSONArray(ApiFieldKeys.decode(""));
                                                    for (int x = 0; x < ja.length(); x++) {
                                                        JSONObject jo = ja.getJSONObject(x);
                                                        if (jo.getString("").equalsIgnoreCase(ProductQuantity.decode(""))) {
                                                            startActivity(new Intent(activity, PayByQRActivity.class)
                                                                    .putExtra(ApiFieldKeys.decode(""), jo.getString(ProductQuantity.decode("")))
                                                                    .putExtra(ApiFieldKeys.decode(""), dialogHelper.getPinField().getText().toString()));
                                                            break;
                                                        }
                                                    }
                                                }
                                            } else {
                                                dialogHelper.showTextDialog(ProductQuantity.decode(""), json.getString(ApiFieldKeys.decode("")));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new ApiClient2.ErrorListener() {

                                    @Override
                                    public void onError() {
                                    }
                                }, new ApiClient2.FinishListener() {

                                    @Override
                                    public void onFinish() {
                                        dialogHelper.dismissProgress();
                                    }
                                });
                            }
                        });

                    }
                } else if(menuItems.get(position).getTitle().equalsIgnoreCase(getString(R.string.koins))){
                    // Opens the barcode scanner activity with no login check.
                    Intent scan=new Intent(activity, ZBarScannerActivity.class);
                    startActivity(scan);
                }
            }
        });

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
        // The fragment is attached by the time onCreate runs, so getActivity() here returns the
        // host.
        activity=getActivity();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to its former host.
        listener = null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener, before
        // any view is built.
        if (context instanceof MenuAfiliasiListener){
            listener= (MenuAfiliasiListener) context;
        }else{
            throw new RuntimeException(context.toString() + ErrorMessages.decode(""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus, or it would not receive
        // key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key release of BACK is handled, so one press calls onBackPressed once;
                // every other key returns false and goes on to normal handling.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        } );
    }
    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so the catch is what
     * yields false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Has no methods; onAttach only requires the host to implement it.
     */
    public interface MenuAfiliasiListener {
    }
}
