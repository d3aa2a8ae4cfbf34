/*
 * Builds a screen to sign up for a plan, cancel it, and claim, backed by ApiClient calls. When the
 * view is created, it fills a plan spinner with a prompt entry and three decoded options and sets
 * up a three-item submenu of info dialogs. It also adds a claim button that opens a web dialog and
 * requests the current status, which decides whether the sign-up panel or the status panel is
 * shown. Registering and unregistering run the same chain: confirmation dialog, masked numeric PIN
 * dialog, API call, then a result dialog whose button calls MainActivity.refresh. The host must
 * implement ProCareListener.
 */
package com.prilarel.paytren.Afiliasi.ProCare;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder32;
import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.ArticleItem;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.ExtraKeys;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.Product2;
import com.prilarel.paytren.model.StringDecoder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ProCareMenuFragment.ProCareListener} interface
 * to handle interaction events.
 */
public class ProCareMenuFragment extends Fragment {
    private String argument2;
    private String argument1;
    /**
     * Set in onCreate, which runs before onCreateView, so it is already non-null when the helpers
     * are built there.
     */
    Context context;
    TextView dateText;
    Spinner planSpinner;
    /**
     * Cleared at the start of each onCreateView, so re-creating the view does not duplicate the
     * entries.
     */
    ArrayList<String> planOptions = new ArrayList<>();
    /**
     * Set by the sign-up click from the spinner position and appended to the confirmation message.
     */
    String selectedPlan = "";
    /**
     * Set alongside selectedPlan and sent to registerProCare as the plan argument.
     */
    String selectedPlanCode = "";
    ApiClient apiClient;
    DialogHelper dialogHelper;
    PrefsManager prefsManager;
    private ProCareListener listener;

    public ProCareMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_menu_pro_care_fregment, container, false);
        // context comes from onCreate, because onCreateView is called after onCreate.
        apiClient = new ApiClient(context);
        prefsManager = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);
        // The status response below toggles these two panels: exactly one of them is made visible.
        LinearLayout ll_statusprotren = (LinearLayout) view.findViewById(R.id.ll_statusprotren);
        LinearLayout ll_protren = (LinearLayout) view.findViewById(R.id.ll_proten);
        Button btndaftar = (Button) view.findViewById(R.id.btn_daftar);
        Button btnunreg = (Button) view.findViewById(R.id.btn_unreg);
        Button btnclaim = (Button) view.findViewById(R.id.btn_claim);

        planSpinner = (Spinner) view.findViewById(R.id.spplan);
        planOptions.clear();
        // Index 0 is the prompt. Indices 1 to 3 are the plans that the sign-up click maps to a
        // name and code.
        planOptions.add(getString(R.string.pilihplan));
        planOptions.add(StringDecoder.decode(""));
        planOptions.add(LicenseInfo.decode(""));
        planOptions.add(StringDecoder.decode(""));
        ArrayAdapter<String> planAdapter = new ArrayAdapter<>(context,android.R.layout
                .simple_spinner_item,planOptions);
        planSpinner.setAdapter(planAdapter);

        dateText = (TextView) view.findViewById(R.id.tv_tanggal);

        // Array order must match the position checks in the click handler: 0 about, 1 terms, 2
        // benefits.
        final String[] valueSubmenus = new String[]{
                getString(R.string.tentang_procare),
                getString(R.string.syaratketentuans),
                getString(R.string.manfaat_procare)
        };
        ListView lv_submenu = (ListView) view.findViewById(R.id.lv_submenupromitra);
        ArrayAdapter<String> adapterMenu = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, valueSubmenus);
        lv_submenu.setAdapter(adapterMenu);
        lv_submenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows a text dialog from string resources. Positions 1 and 2 open web
                // dialogs whose button does nothing beyond closing.
                if(position == 0) {
                    dialogHelper.showTextDialog(getString(R
                                    .string.tentang_procare),
                            getString(R.string.deskprocare));
                }else if(position == 1) {
                    dialogHelper.showWebDialog(getString(R.string.syaratketentuans),
                            BookingInfo.decode(""), new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    // do nothing
                                }
                            }, ActionKeys.decode(""));
                }else if(position == 2) {
                    dialogHelper.showWebDialog(getString(R.string.manfaat_procare),
                            BookingInfo.decode(""), new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    // do nothing
                                }
                            }, ActionKeys.decode(""));
                }

            }
        });

        // The claim button only opens a web dialog and makes no API call.
        btnclaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showWebDialog(getString(R.string.syaratketentuans),
                        ExtraKeys.decode(""), new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                // do nothing
                            }
                        }, ArticleItem.decode(""));
            }
        });
        // Asynchronous: until the response arrives, both panels keep the visibility set in the
        // layout.
        apiClient.loadProCareStatus(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String success) {
                try {
                    JSONObject json = new JSONObject(success);
                    // A status of 0 shows the sign-up panel; any other value, negative ones
                    // included, shows the status panel with the date line. A missing or
                    // non-numeric field throws, and the panels stay unchanged.
                    if (json.getInt(XorDecoder32.decode("")) == 0){
                        ll_protren.setVisibility(View.VISIBLE);
                        ll_statusprotren.setVisibility(View.GONE);
                    }else {
                        ll_protren.setVisibility(View.GONE);
                        ll_statusprotren.setVisibility(View.VISIBLE);
                        // The text is the lastbayar resource followed by a decoded string and a
                        // second response field.
                        dateText.setText(context.getString(R.string.lastbayar)+BankKeys.decode("")+json.getString(XorDecoder32.decode("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        btndaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast works because the spinner uses simple_spinner_item, whose root view is
                // a TextView.
                TextView errorText = (TextView)planSpinner.getSelectedView();
                boolean cancel = false;
                // Only positions 1 to 3 assign the plan fields; at position 0 they keep their
                // values from any earlier press, and the check below stops the flow.
                if (planSpinner.getSelectedItemPosition() == 1){
                    selectedPlan =   "";
                    selectedPlanCode = "";
                }else if (planSpinner.getSelectedItemPosition() == 2){
                    selectedPlan =   "";
                    selectedPlanCode = "";
                }else if (planSpinner.getSelectedItemPosition() == 3){
                    selectedPlan =   "";
                    selectedPlanCode = "";
                }
                // Clears any error from an earlier attempt before validating again.
                errorText.setError(null);
                // Validation compares the displayed text with the prompt string. The prompt entry
                // gets an error marker, red text and a decoded message, and cancel is set so no
                // dialog opens.
                if (planSpinner.getSelectedItem().toString().
                        equalsIgnoreCase(getString(R.string.pilihplan))){
                    ((TextView)planSpinner.getSelectedView()).setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(Product2.decode(""));

                    cancel = true;
                }
                if (!cancel) {
                    // The message shown is the npotongdepoprocare resource followed by the
                    // selected plan name.
                    dialogHelper.showNegativeConfirmDialog(context.getString(R.string.aktifasiprocare), context.getString(R.string.npotongdepoprocare) +
                                    selectedPlan
                            , context.getString(R.string.lanjutkan), context.getString(R.string.batal),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A new EditText is built for each confirmation. It accepts
                                    // digits, and the password transformation masks them as they
                                    // are typed.
                                    final EditText input = new EditText(context);
                                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin)
                                            , input, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The PIN and selectedPlanCode are read when the PIN
                                                    // dialog is confirmed, so the code is the one set by
                                                    // the latest sign-up press.
                                                    apiClient.registerProCare(input.getText().toString(),selectedPlanCode,new ApiClient.ResponseCallback() {
                                                        @Override
                                                        public void onResponse(String success) {
                                                            try {
                                                                JSONObject json = new JSONObject(success);
                                                                // If the response lacks the message field,
                                                                // JSONException is caught and no dialog appears. The
                                                                // button's handler casts context to MainActivity, so
                                                                // the host must be a MainActivity, or the cast
                                                                // throws ClassCastException.
                                                                dialogHelper.showConfirmDialog(context.getString(R.string.MenuProCareFregment),json.getString(XorStringCodec.xorString("")),ButtonLabels.decode(""), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        ((MainActivity)context).refresh();
                                                                    }
                                                                });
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
            }
        });

        btnunreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same chain as sign-up, but with no spinner check, and only the PIN is sent.
                dialogHelper.showNegativeConfirmDialog(context.getString(R.string.batalprocare),  getString(R.string.anda_akan_berhenti_berlangganan_procare)
                        , getString(R.string.lanjutkan), getString(R.string.batal),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final EditText input = new EditText(context);
                                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin)
                                        , input, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The PIN text is read at the moment the PIN dialog
                                                // is confirmed.
                                                apiClient.unregisterProCare(input.getText().toString(),new ApiClient.ResponseCallback() {
                                                    @Override
                                                    public void onResponse(String success) {
                                                        try {
                                                            JSONObject json = new JSONObject(success);
                                                            // The response message is read from a decoded key; a
                                                            // missing key is caught and no result dialog
                                                            // appears. The button again casts context to
                                                            // MainActivity to refresh.
                                                            dialogHelper.showConfirmDialog(context.getString(R.string.batalprocare),json.getString(ApiStrings.decode(""))
                                                                    ,context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            ((MainActivity)context).refresh();
                                                                        }
                                                                    });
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
        });
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument2 = getArguments().getString("");
            argument1 = getArguments().getString("");
        }
        // getActivity() is stored here, before onCreateView, which depends on it.
        context = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attachment throws unless the host implements ProCareListener.
        if (context instanceof ProCareListener) {
            listener = (ProCareListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + LicenseInfo.decode(""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface ProCareListener {
    }
}
