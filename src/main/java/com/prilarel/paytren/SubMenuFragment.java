/*
 * Shows a list of payment menu entries and sends each tap to a screen, a browser page or a server
 * call. populateMenu refills the shared menuItems list according to the stored id source and then
 * notifies the adapter. onCreateView wires the list, adapter and click listener and fills the menu
 * once; onResume fills it again and hooks the back key. The click handler compares the tapped
 * item's title, ignoring case, against string resources in a fixed if-else order, so the first
 * match wins. Several branches read the login flag, user id and token from PrefsManager, call
 * ApiClient or ApiClient2, and act in asynchronous callbacks.
 */
package com.prilarel.paytren;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.prilarel.paytren.Afiliasi.Grab.MenuPendaftaranActivity;
import com.prilarel.paytren.Movies.MoviesActivity;
import com.prilarel.paytren.Scanner.ZBarScannerActivity;
import com.prilarel.paytren.Transaksi.Doku.DoquMainActivity;
import com.prilarel.paytren.Transaksi.PayByQR.PayByQRActivity;
import com.prilarel.paytren.Transaksi.DepositMenuFragment;
import com.prilarel.paytren.Transaksi.SedekahMenuFragment;
import com.prilarel.paytren.Transaksi.BillFragment;
import com.prilarel.paytren.Transaksi.PaymentFragment;
import com.prilarel.paytren.Transaksi.BalanceFragment;
import com.prilarel.paytren.Transaksi.TransactionHistoryFragment;
import com.prilarel.paytren.Transaksi.PartnerPaymentFragment;
import com.prilarel.paytren.Transaksi.Epin.EpinMenuFragment;
import com.prilarel.paytren.Transaksi.Ferry.MenuFerryFragment;
import com.prilarel.paytren.Transaksi.Ibuk.IbukMenuFragment;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Afiliasi.ProCare.ProtrenMenuFragment;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.XorDecoder32Alt;
import com.prilarel.paytren.adapter.SubmenuAdapter;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.TitledCodeRecord;
import com.prilarel.paytren.model.XorDecoderAf;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.PlainTextCodec;
import com.prilarel.paytren.model.Quota;
import com.prilarel.paytren.model.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted by MainActivity: most branches cast the stored context to MainActivity to
 * call showFragment, and the scanner branch casts it to Activity, so a different host would throw
 * ClassCastException on those taps.
 */
public class SubMenuFragment extends Fragment {


    private String param1Value;
    private String param2Value;
    /**
     * Context taken from getActivity() in onCreate. All helpers and string lookups below go
     * through it, so it is null until onCreate has run, and onCreateView depends on that order.
     */
    Context activity;
    SubmenuAdapter subMenuAdapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter built in onCreateView always sees the current entries.
     */
    ArrayList<MenuItem2> menuItems = new ArrayList<>();
    ListView listView;
    /**
     * Holds the login flag, user id, token, IMEI and id source read by populateMenu and the click
     * branches; created fresh in every onCreateView.
     */
    PrefsManager sessionManager;
    ApiClient apiClient;
    DialogHelper dialogHelper;

    public SubMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sub_menu, container, false);
        listView = (ListView) view.findViewById(R.id.lv_submenu);
        // The list field outlives the view, so clearing here drops entries left from an earlier
        // view of the same fragment instance before a new adapter wraps the list.
        menuItems.clear();
        sessionManager = new PrefsManager(activity);
        dialogHelper = new DialogHelper(activity);
        apiClient = new ApiClient(activity);
        subMenuAdapter = new SubmenuAdapter(activity, R.layout.list_submenu, menuItems);

        listView.setAdapter(subMenuAdapter);

        // A single listener handles every row. It reads menuItems at the tapped position, so the
        // list must not change between drawing and tapping without notifying the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Dispatch goes by title text rather than position because the two menu sets place
                // different items at the same index; for example, position 0 is the prepaid entry
                // in the reduced set but the deposit entry in the full set.
                if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.voucher))){

                    ((MainActivity) activity).showFragment(new TopMenuBarFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.deposit))){

                    ((MainActivity) activity).showFragment(new DepositMenuFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.tagihan))){

                    ((MainActivity) activity).showFragment(new BillFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.prepaid))){

                    ((MainActivity) activity).showFragment(new BalanceFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.postpaid))){

                    ((MainActivity) activity).showFragment(new BillFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.utility))){

                    ((MainActivity) activity).showFragment(new PaymentFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.belanjaqu))){
                    // The request body is built before the login check even though it is sent only
                    // when logged in. A JSONException is printed and skipped, leaving a partly
                    // filled object.
                    JSONObject json = new JSONObject();
                    try {
                        json.put(PlainTextCodec.decode(""), sessionManager.getString("PREF_USERID"));
                        json.put(BandaraJsonKeys.decode(""), sessionManager.getString("PREF_TOKEN"));
                        json.put(PlainTextCodec.decode(""), sessionManager.getString("PREF_HP"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Logged-in users get a server token first. Others go straight to the page
                    // without one, in the else branch.
                    if (sessionManager.getBoolean("PREF_LOGIN")) {
                        String url = "https://shop.example/belanjaqu/gettoken";
                        // postWithProgress shows the wait message while the request runs, and the
                        // callback below runs only when a response arrives.
                        apiClient.postWithProgress(url, json.toString(), getString(R.string.mohon_tunggu), "", null, null, new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Takes one field from the response and appends it as a query
                                    // parameter to a fixed base URI. If the field is missing,
                                    // getString throws, the exception is printed, and no browser
                                    // is opened.
                                    Intent launchBrowser = new Intent(XorDecoderAf.decode(""), Uri.parse(RuteModel.decode("")).buildUpon().appendQueryParameter(XorDecoderAf.decode(""),jsonObject.getString(RuteModel.decode(""))).build());
                                    startActivity(launchBrowser);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    else {
                        // Not logged in: opens a fixed URI directly with no token parameter.
                        Intent launchBrowser = new Intent(BandaraJsonKeys.decode(""), Uri.parse(PlainTextCodec.decode("")));
                        startActivity(launchBrowser);

                    }

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.BayarMitraFragment))){

                    ((MainActivity) activity).showFragment(new PartnerPaymentFragment());

                }
                else if (menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.sedekah))) {

                    ((MainActivity)activity).showFragment(new SedekahMenuFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.tiket))){

                    ((MainActivity) activity).showFragment(new TicketActivity());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.MenuProtenFragment))){

                    ((MainActivity) activity).showFragment(new ProtrenMenuFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.MenuEpinFragment))){

                    ((MainActivity) activity).showFragment(new EpinMenuFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.MenuIbukFragment))){

                    ((MainActivity) activity).showFragment(new IbukMenuFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.DoquMainActivity))){

                    // Opens a separate activity instead of swapping a fragment inside
                    // MainActivity.
                    startActivity(new Intent(activity, DoquMainActivity.class));
                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(getString(R.string.ferry))){

                    ((MainActivity) activity).showFragment(new MenuFerryFragment());
                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(BandaraJsonKeys.decode(""))){

                    ((MainActivity) activity).startActivity(new Intent(activity, MenuPendaftaranActivity.class));
                }

                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.koins))){
                    // The scanner needs a runtime permission, so it is checked on every tap before
                    // launching.
                    int permissionCheck =
                            ContextCompat.checkSelfPermission(activity,  PlainTextCodec.decode(""));
                    if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                          String[] permission = {PlainTextCodec.decode("")};
                        // 401 is the request code for the scanner permission
                        ActivityCompat.requestPermissions((Activity) activity, permission, 401);
                        // Returning here means the scanner does not open on this tap; once the
                        // permission is granted, the user has to tap the entry again to reach the
                        // start below.
                        return;
                    }
                    startActivity(new Intent(activity, ZBarScannerActivity.class));
                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.PayTrenMessenger))){

                    // The messenger flow needs a logged-in session; otherwise a login snackbar is
                    // shown over the list and nothing is requested.
                    if(!sessionManager.getBoolean("PREF_LOGIN")){

                        LoginSnackbar.showLoginSnackbar(activity, listView);
                        return;

                    }

                    else{

                        // Asks the server for the messenger status of this user id and token. The
                        // reply decides between launching or installing the app and offering
                        // registration.
                        apiClient.checkMessengerStatus(sessionManager.getString("PREF_USERID"), sessionManager.getString("PREF_TOKEN"),
                                new ApiClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The reply can arrive after the fragment has left its
                                        // activity. At that point getActivity() would be null, so
                                        // the callback stops.
                                        if (!isAdded())
                                            return;

                                        try {

                                            JSONObject jsonObject = new JSONObject(response);
                                            // An integer field equal to 1 leads to the
                                            // launch-or-install path, and any other value leads to
                                            // the registration offer. A missing field throws and
                                            // is only printed.
                                            if(jsonObject.getInt(StringXorDecoder.decode("")) == 1){
                                                // Checks the package through isAppInstalled below,
                                                // then starts that package's launch intent.
                                                if(isAppInstalled("com.dkm.paytrenmessenger", getActivity())) {
                                                    Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.dkm.paytrenmessenger");
                                                    startActivity(LaunchIntent);
                                                } else {
                                                    // The app is absent, so a confirm dialog offers to
                                                    // install it. The listener runs when the positive
                                                    // button is chosen.
                                                    dialogHelper.showNegativeConfirmDialog(activity.getString(R.string.installpm), activity.getString(R.string.noinstallpm),
                                                            activity.getString(R.string.pasang), activity.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        // Tries one view intent first; if no activity can
                                                                        // handle it, the catch starts a second intent built
                                                                        // from decoded constants.
                                                                        startActivity(new Intent(TitledCodeRecord.decode(""), Uri.parse(Session.decode(""))));
                                                                    } catch (ActivityNotFoundException anfe) {
                                                                        startActivity(new Intent(TitledCodeRecord.decode(""), Uri.parse(Session.decode(""))));
                                                                    }
                                                                }
                                                            });

                                                }

                                            }
                                            else{

                                                // Registration is a three-step chain: this confirm
                                                // dialog, then a PIN input dialog, then the register
                                                // call, each nested in the previous one's click
                                                // listener.
                                                dialogHelper.showNegativeConfirmDialog(activity.getString(R.string.regpm), activity.getString(R.string.inforegpm),
                                                        activity.getString(R.string.lanjutkan), activity.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // A new field is created on each confirm click, so
                                                                // no earlier PIN text carries over into the next
                                                                // dialog.
                                                                final EditText pinInput = new EditText(getActivity());
                                                                // Input type 2 is InputType.TYPE_CLASS_NUMBER, which
                                                                // brings up a numeric keypad. The password
                                                                // transformation on the next line masks the digits
                                                                // as they are typed.
                                                                pinInput.setInputType(2);
                                                                pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                                                dialogHelper.showInputDialog(activity.getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Sends the stored user id, the typed PIN and the
                                                                        // stored token. The PIN is read when the dialog
                                                                        // button is pressed, not when the field was created.
                                                                        apiClient.registerMessenger(sessionManager.getString("PREF_USERID"),
                                                                                pinInput.getText().toString(), sessionManager.getString("PREF_TOKEN"),
                                                                                new ApiClient.ResponseCallback() {
                                                                                    @Override
                                                                                    public void onResponse(String response) {

                                                                                        try {
                                                                                            JSONObject result = new JSONObject(response);
                                                                                            // rescode 0 shows the success texts. Any other code
                                                                                            // shows the server's info message under the
                                                                                            // registration title.
                                                                                            if (result.getInt("rescode") == 0) {
                                                                                                dialogHelper.showTextDialog(activity.getString(R.string.regpmsukses), activity.getString(R.string.suksesregpm));
                                                                                            } else {
                                                                                                dialogHelper.showTextDialog(activity.getString(R.string.regpm), result.getString("info"));
                                                                                            }
                                                                                        } catch (JSONException e) {
                                                                                            // A reply that is not valid JSON, or that lacks
                                                                                            // rescode, is only printed, and no dialog appears.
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

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.HistoriTransaksiFragment))){

                    ((MainActivity) activity).showFragment(new TransactionHistoryFragment());

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.CetakStrukActivity))){

                    startActivity(new Intent(activity, CetakStrukActivity.class));

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.nobar))){

                    startActivity(new Intent(activity, MoviesActivity.class));

                }
                else if(menuItems.get(position).getTitle().equalsIgnoreCase(getString(R.string.paybyqr))){

                    // Pay-by-QR needs a logged-in session, like the messenger branch.
                    if(!sessionManager.getBoolean("PREF_LOGIN")){
                        LoginSnackbar.showLoginSnackbar(activity, listView);
                        return;
                    }

                    // All the request work happens after the PIN dialog is confirmed, so the PIN
                    // is available before the payload is built.
                    dialogHelper.showPinInputDialog(getString(R.string.input_pin), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = "https://qr.example/qr/scan";
                            final JSONObject jsonObject = new JSONObject();
                            // Read from the dialog helper's PIN field at click time and kept
                            // final, because the success callback later passes it on to the next
                            // activity.
                            final String pin = dialogHelper.getPinField().getText().toString();

                            try{

                                // The payload combines the stored user id, token and IMEI with the
                                // entered PIN and fixed decoded values. A JSONException skips the
                                // remaining puts.
                                jsonObject.put(BankItem.decode(""), sessionManager.getString("PREF_USERID"));
                                jsonObject.put(Quota.decode(""), sessionManager.getString("PREF_TOKEN"));
                                jsonObject.put(BankItem.decode(""), pin);
                                jsonObject.put(Quota.decode(""), BankItem.decode(""));
                                jsonObject.put(Quota.decode(""), sessionManager.getString("PREF_IMEI"));
                                jsonObject.put(BankItem.decode(""), Quota.decode(""));

                            }
                            catch (JSONException e){
                                e.printStackTrace();
                            }


                            // ApiClient2 takes four listeners: start shows the loading dialog,
                            // success parses the reply, error does nothing, and finish hides the
                            // loading dialog.
                            ApiClient2.postPlain(activity, url, jsonObject.toString(), new ApiClient2.StartListener() {
                                @Override
                                public void onStart() {
                                    // Paired with hideLoading in onFinish so the spinner is
                                    // cleared whatever the outcome.
                                    dialogHelper.showLoading();
                                }
                            },
                                    new ApiClient2.SuccessListener() {
                                        @Override
                                        public void onSuccess(String response) {
                                            try{
                                                final JSONObject jsonObject12 = new JSONObject(response);
                                                // First gate: a top-level status field must match an
                                                // expected constant. Otherwise the server's message
                                                // is shown in a dialog and processing stops.
                                                if(!jsonObject12.getString(XorDecoder32Alt.decode("")).equalsIgnoreCase(MovieItem.decode(""))){
                                                    dialogHelper.showTextDialog(MovieItem.decode(""), jsonObject12.getString(XorDecoder32Alt.decode("")));
                                                    return;
                                                }
                                                // Second gate on a nested field. A mismatch returns
                                                // silently, with no dialog shown.
                                                if(!jsonObject12.getJSONObject(XorDecoder32Alt.decode("")).getString(MovieItem.decode("")).equalsIgnoreCase(XorDecoder32Alt.decode(""))){
                                                    return;
                                                }

                                                // Scans the returned array in order. The first
                                                // element whose field matches a constant opens
                                                // PayByQRActivity with that element's value and the
                                                // PIN. If no element matches, nothing further
                                                // happens.
                                                JSONArray jsonArray = jsonObject12.getJSONObject(MovieItem.decode("")).getJSONArray(XorDecoder32Alt.decode(""));
                                                int i = 0;
                                                while (i < jsonArray.length()) {
                                                    JSONObject obj2 = jsonArray.getJSONObject(i);

                                                    String domain = obj2.getString("");
                                                    if (domain.equalsIgnoreCase(MovieItem.decode(""))) {
                                                        Intent intent = new Intent(activity, PayByQRActivity.class);
                                                        intent.putExtra(XorDecoder32Alt.decode(""), obj2.getString(MovieItem.decode("")));
                                                        intent.putExtra(XorDecoder32Alt.decode(""), pin);
                                                        startActivity(intent);
                                                        // break stops the scan so only one payment screen is
                                                        // started even if several elements match.
                                                        break;
                                                    }
                                                    ++i;
                                                }

                                                return;
                                            }
                                            catch (JSONException e){
                                                // Missing fields or malformed JSON anywhere in the
                                                // success path end up here and are only printed.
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
                                            // Runs after success or error, so the loading dialog
                                            // opened in onStart is closed in both cases.
                                            dialogHelper.hideLoading();
                                        }
                                    });

                        }
                    });
                }

            }
        });

        // Must come after sessionManager and subMenuAdapter are created, because populateMenu
        // reads the id source and notifies the adapter.
        populateMenu();

        return view;

    }

    @Override
    public void onAttach(Context context) {
        // Nothing beyond the superclass; the context is captured later, in onCreate.
        super.onAttach(context);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is already attached when onCreate runs, so getActivity() returns the host
        // here; this value feeds all later helper construction.
        activity = getActivity();
        // Arguments are optional. Without them both parameter fields stay null.
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }

    }

    /**
     * Rebuilds the menu from scratch. When the stored id source equals a decoded constant, it adds
     * a reduced set of five entries; otherwise it adds the full set of eight.
     */
    void populateMenu(){

        // Clearing first keeps repeated calls, as in onCreateView and then onResume, from
        // duplicating entries.
        menuItems.clear();

        // This id source gets a reduced menu
        if(sessionManager.getString("PREF_IDSOURCE").contentEquals(Delimiter.decode(""))){

            menuItems.add(new MenuItem2(R.drawable.selector_tagihan, activity.getString(R.string.prepaid), activity.getString(R.string.tpulsam), ""));
            menuItems.add(new MenuItem2(R.drawable.selector_voucher, activity.getString(R.string.postpaid), activity.getString(R.string.postpaid), ""));
            menuItems.add(new MenuItem2(R.drawable.selector_voucher, activity.getString(R.string.utility), activity.getString(R.string.utility), ""));

            menuItems.add(new MenuItem2(R.drawable.selector_histori_transaksi, activity.getString(R.string.HistoriTransaksiFragment),
                    activity.getString(R.string.thtransaksi), ""));

            menuItems.add(new MenuItem2(R.drawable.selector_cetak_struk, activity.getString(R.string.CetakStrukActivity),
                    activity.getString(R.string.tstruk), ""));

        }

        else{
            // Full set order: deposit, bill, voucher, pay-by-QR, ticket, e-pin, history and
            // receipt printing. The click handler does not depend on this order because it matches
            // titles.
            menuItems.add(new MenuItem2(R.drawable.selector_deposit,activity.getString(R.string.deposit), activity.getString(R.string.tdeposit), ""));
            menuItems.add(new MenuItem2(R.drawable.selector_tagihan, activity.getString(R.string.tagihan), activity.getString(R.string.ttagihan), ""));
            menuItems.add(new MenuItem2(R.drawable.selector_voucher, activity.getString(R.string.voucher), activity.getString(R.string.tpulsa), ""));

            menuItems.add(new MenuItem2(R.drawable.selector_paybyqr, activity.getString(R.string.paybyqr),
                    activity.getString(R.string.paybyqr), ""));

            menuItems.add(new MenuItem2(R.drawable.selector_tiket, activity.getString(R.string.tiket),
                    activity.getString(R.string.ttiket), ""));

            menuItems.add(new MenuItem2(R.drawable.selector_epin, activity.getString(R.string.MenuEpinFragment),
                    activity.getString(R.string.tserial), ""));

            menuItems.add(new MenuItem2(R.drawable.selector_histori_transaksi, activity.getString(R.string.HistoriTransaksiFragment),
                    activity.getString(R.string.thtransaksi), ""));

            menuItems.add(new MenuItem2(R.drawable.selector_cetak_struk, activity.getString(R.string.CetakStrukActivity),
                    activity.getString(R.string.tstruk), ""));

        }

        // The adapter wraps this same list, so this call is what makes the new entries appear.
        subMenuAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Taking focus in touch mode lets the key listener below receive the back key while this
        // fragment is showing.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up event is handled, so one back press triggers one onBackPressed.
                // Returning true consumes it; other keys return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Refills on every resume, so a changed id source takes effect when the user comes back to
        // this screen.
        populateMenu();
    }

    /**
     * The string argument is a package name. getPackageInfo throws NameNotFoundException when no
     * such package is installed, which becomes false here. The GET_ACTIVITIES flag only affects
     * what the returned info contains.
     */
    private boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
