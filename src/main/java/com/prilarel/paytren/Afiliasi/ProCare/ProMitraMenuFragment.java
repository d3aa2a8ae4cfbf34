/*
 * Builds the ProMitra menu screen with a three-item info submenu, a claim button, and register and
 * unregister buttons. While the view is built, it requests the mitra status once; status 0 shows
 * protenLayout, and any other value shows statusLayout with a last-payment date line. Register and
 * unregister follow the same chain: confirmation dialog, masked numeric PIN dialog, API call with
 * the PIN, then a result dialog whose button calls returnHome on the host. The host therefore has
 * to implement ProMitraMenuCallback for onAttach and be a MainActivity for the returnHome casts.
 */
package com.prilarel.paytren.Afiliasi.ProCare;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.StatusRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProMitraMenuFragment extends Fragment {
    ApiClient apiClient;
    Context context;
    PrefsManager sessionManager;
    DialogHelper dialogHelper;
    /**
     * Filled only when the status response is nonzero, with the lastbayar text, a separator and a
     * date field from the response.
     */
    TextView dateText;
    ArrayList<MenuItem2> items = new ArrayList<>();
    private String argumentOne;
    private String argumentTwo;
    /**
     * Holds the host as ProMitraMenuCallback from onAttach until onDetach sets it back to null.
     */
    private ProMitraMenuCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_pro_mitra, container, false);
        // context is set in onCreate, which the lifecycle runs before onCreateView, so these
        // helpers get the host activity.
        apiClient = new ApiClient(context);
        sessionManager = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);
        final LinearLayout statusLayout = (LinearLayout) rootView.findViewById(R.id.ll_statusprotren);
        final LinearLayout protenLayout = (LinearLayout) rootView.findViewById(R.id.ll_proten);
        Button registerButton = (Button) rootView.findViewById(R.id.btn_daftar);
        Button unRegisterButton = (Button) rootView.findViewById(R.id.btn_unreg);
        Button claimButton = (Button) rootView.findViewById(R.id.btn_claim);
        dateText = (TextView) rootView.findViewById(R.id.tv_tanggal);
        // The positions in the click listener follow this order: 0 is tentang_promitra, 1 is
        // syaratketentuans, 2 is manfaat_promitra.
        String[] arrSubmenu = {getString(R.string.tentang_promitra), getString(R.string.syaratketentuans),getString(R.string.manfaat_promitra)};
        ListView submenuListView = (ListView) rootView.findViewById(R.id.lv_submenupromitra);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, arrSubmenu);
        submenuListView.setAdapter(adapter);
        submenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    dialogHelper.showTextDialog(getString(R.string.tentang_promitra), getString(R.string.deskpromitra));
                } else if (position == 1) {
                    dialogHelper.showTextDialog(getString(R.string.syaratketentuans),
                            getString(R.string.syaratpromitra));
                } else if (position == 2) {
                    dialogHelper.showTextDialog(getString(R.string.manfaat_promitra),
                            getString(R.string.manfaatpromitra));
                }
            }
        });
        // Opens a web dialog titled syaratketentuans; its button listener does nothing.
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.showWebDialog(getString(R.string.syaratketentuans),
                        Category.decode(""),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                }, BookingExtras.decode(""));
            }
        });
        // The status is requested each time the view is built, not on resume; the handler changes
        // the final local layouts captured above and dateText.
        apiClient.getMitraStatus(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt(ExtraKeyNews.decode(""));
                    // Status 0 shows protenLayout only; any other value shows statusLayout and
                    // writes the date line.
                    if (status == 0) {
                        protenLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.GONE);
                    } else {
                        protenLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        // The layouts are switched before this line, so a missing date field
                        // throws here and leaves statusLayout visible with whatever dateText
                        // already held.
                        dateText.setText(context.getString(R.string.lastbayar) + Category.decode("") + obj.getString(ExtraKeyNews.decode("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step one of activation: the positive button, lanjutkan, opens the PIN prompt
                // below.
                dialogHelper.showNegativeConfirmDialog(context.getString(R.string.aktifasipromitra), context.getString(R.string.npotongdepopromitra), context.getString(R.string.lanjutkan),
                        context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A new EditText is made on each confirmation; it accepts digits only and
                        // masks them with PasswordTransformationMethod. It is final so the inner
                        // listener can read it.
                        final EditText txtInput = new EditText(context);
                        txtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        txtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), txtInput,
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends whatever digits were typed, possibly none, to
                                // activateMitra; the result arrives in the callback.
                                apiClient.activateMitra(txtInput.getText().toString(), new ApiClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            // The server's note becomes the dialog message; its
                                            // button casts context to MainActivity and calls
                                            // returnHome, so any other host type would throw
                                            // ClassCastException here.
                                            String note = obj.getString(StatusRecord.decode(""));
                                            dialogHelper.showConfirmDialog(getString(R.string.MenuProMitraFragment), note, ColumnStrings.decode(""), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ((MainActivity) context).returnHome();
                                                }
                                            });
                                        } catch (JSONException e) {
                                            // Unlike the status request, a failed activation parse
                                            // shows a generic error dialog so the user is not left
                                            // without feedback.
                                            e.printStackTrace();
                                            dialogHelper.showTextDialog(getString(R.string.terjadi_kesalahan), getString(R.string.coba_beberapa_saat_lagi));
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        // Mirrors the register chain with its own texts and calls unregisterMitra with the PIN
        // instead of activateMitra.
        unRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.showNegativeConfirmDialog(context.getString(R.string.batalpromitra), getString(R.string.anda_akan_berhenti_berlangganan_promitra), getString(R.string.lanjutkan),
                        getString(R.string.batal), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final EditText txtInput = new EditText(context);
                        txtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        txtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), txtInput,
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                apiClient.unregisterMitra(txtInput.getText().toString(), new ApiClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            // The result message key comes from ViewFactory; the
                                            // confirm dialog then returns home through
                                            // MainActivity, like activation does.
                                            String note = obj.getString(ViewFactory.xorDecode(""));
                                            dialogHelper.showConfirmDialog(context.getString(R.string.batalpromitra), note, context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ((MainActivity) context).returnHome();
                                                }
                                            });
                                        } catch (JSONException e) {
                                            // A malformed response logs the error and shows the
                                            // same generic error dialog as activation.
                                            e.printStackTrace();
                                            dialogHelper.showTextDialog(getString(R.string.terjadi_kesalahan), getString(R.string.coba_beberapa_saat_lagi));
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argumentOne = getArguments().getString("");
            argumentTwo = getArguments().getString("");
        }
        // Caches the host activity before onCreateView, which needs it for every helper and for
        // the adapter.
        context = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ProMitraMenuCallback; otherwise attach fails with a
        // RuntimeException whose message begins with the host's toString().
        if (context instanceof ProMitraMenuCallback) {
            callback = (ProMitraMenuCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + DepositItem.decode(""));
        }
    }

    public interface ProMitraMenuCallback {

    }
}
