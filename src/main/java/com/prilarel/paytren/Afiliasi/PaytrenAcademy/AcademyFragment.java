/*
 * Shows the academy screen to a logged-in user, or returns a login prompt view instead of the
 * inflated layout when the stored login flag is false. For a logged-in user it loads a page into
 * the WebView and asks the server through ApiClient whether the user is registered; the answer
 * either reveals the main layout, replaces the screen with AcademyMenuFragment or shows the
 * server's message in a dialog. The register button swaps the main layout for a registration form
 * prefilled from PrefsManager. The continue button validates the email and Facebook fields before
 * sending a registration request, whose success pushes AcademyMenuFragment. The host must
 * implement AcademyListener, and the response handlers cast it to MainActivity.
 */
package com.prilarel.paytren.Afiliasi.PaytrenAcademy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder94;
import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.model.AcademyName;
import com.prilarel.paytren.model.AcademyResponse;
import com.prilarel.paytren.model.Description;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.FollowersCodeRecord;
import com.prilarel.paytren.model.PaymentAmount;
import com.prilarel.paytren.model.Status;
import com.prilarel.paytren.model.TutorialText;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AcademyFragment.AcademyListener} interface.
 */
public class AcademyFragment extends Fragment {
    DialogHelper dialogHelper;
    Context context;
    PrefsManager session;
    WebView webView;
    EditText nameField,emailField,phoneField,facebookField;
    Button registerButton,continueButton;
    LinearLayout mainLayout,registerLayout;
    ApiClient apiClient;
    TextView tutorTextView;
    /**
     * academyUrl is passed through ApiClient2.serverUrl before it is loaded; name, email and
     * facebook stay null until the continue button is tapped.
     */
    String academyUrl = "https://app.example/android/api/payacademy.php",name,email,facebook;
    private String mParam1;
    private String mParam2;
    private AcademyListener listener;

    /**
     * Reads the optional "param1" and "param2" arguments; with no arguments bundle both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_academy, container, false);
        context = getActivity();
        dialogHelper = new DialogHelper(context);
        apiClient = new ApiClient(context);
        session = new PrefsManager(context);

        // When the login flag is false the prompt from ViewFactory is returned and none of the
        // view fields or listeners below are set, so code elsewhere must not assume those fields
        // are non-null.
        if (!session.getBoolean2("PREF_LOGIN")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }
        webView = (WebView)view.findViewById(R.id.wv);
        mainLayout = (LinearLayout) view.findViewById(R.id.ll_utamaAcademy);
        registerLayout = (LinearLayout) view.findViewById(R.id.ll_reg_ac);
        nameField = (EditText) view.findViewById(R.id.ac_nama);
        emailField = (EditText) view.findViewById(R.id.ac_email);
        phoneField = (EditText) view.findViewById(R.id.ac_hp);
        facebookField = (EditText) view.findViewById(R.id.ac_fb);
        registerButton = (Button) view.findViewById(R.id.daftar_accd);
        continueButton = (Button) view.findViewById(R.id.reg_lanjutkan);
        tutorTextView = (TextView) view.findViewById(R.id.showtutor);
        // ORs the underline bit into the existing paint flags so flags already set on the view are
        // kept.
        tutorTextView.setPaintFlags(tutorTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tutorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String TERMS_URL =(XorDecoder94.decode(""));
                String NEGATIVE_BUTTON = (XorDecoder94.decode(""));
                String DIALOG_TITLE = (TutorialText.decode(""));

                // Title, address and negative label come from decoder calls made on each tap; the
                // positive-button listener is empty, so pressing it only closes the dialog.
                dialogHelper.showWebDialog(TERMS_URL, DIALOG_TITLE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, NEGATIVE_BUTTON);
            }
        });
        webView.loadUrl(ApiClient2.serverUrl(academyUrl));
        apiClient.checkAcademyRegistration(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                // Only the first matching branch runs: a status match shows the main layout, a
                // description equal to the decoded status value replaces the screen through
                // showFragment, and anything else shows the description in a dialog. A malformed
                // body or missing key throws JSONException, which is only printed, leaving both
                // layouts as they were.
                try {
                    JSONObject data = new JSONObject(result);
                    if (data.getString(Status.decode("")).toString().equalsIgnoreCase("")) {
                        mainLayout.setVisibility(View.VISIBLE);
                    } else if (data.getString(Description.decode("")).toString().equalsIgnoreCase(Status.decode(""))){
                        System.out.println(Description.decode(""));
                        ((MainActivity)context).showFragment(new AcademyMenuFragment());
                    }else {
                        dialogHelper.showTextDialog(Status.decode(""), data.getString(Description.decode("")).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Hides the main layout, shows the form and prefills name, phone and email from stored
        // preferences; the Facebook field is left for the user.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println((((AcademyName.decode(""))))+session.getString2("PREF_EMAIL"));
                mainLayout.setVisibility(View.GONE);
                registerLayout.setVisibility(View.VISIBLE);
                nameField.setText(session.getString2("PREF_NAMA"));
                phoneField.setText(session.getString2("PREF_HP"));
                emailField.setText(session.getString2("PREF_EMAIL"));
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears earlier errors first so only the problems from this attempt are shown.
                facebookField.setError(null);

                emailField.setError(null);

                email = emailField.getText().toString();
                facebook=facebookField.getText().toString();

                boolean cancel = false;
                View focusView = null;

                // The three checks are separate ifs, not else-if, so every failing field gets an
                // error and focus ends on the last one that failed; an empty email also reaches
                // isValidEmail, and if that fails its message replaces the empty-field message.
                if (email.isEmpty()) {
                    emailField.setError(context.getString(R.string.isi_alamat_email));
                    focusView = emailField;
                    focusView.requestFocus();
                    cancel = true;
                } if (facebook.isEmpty()) {
                    facebookField.setError(context.getString(R.string.isi_alamat_fb));
                    focusView = facebookField;
                    focusView.requestFocus();
                    cancel = true;
                }  if (!isValidEmail(email)) {
                    emailField.setError(context.getString(R.string.alamat_email_tidak_valid));
                    focusView = emailField;
                    focusView.requestFocus();
                    cancel = true;
                }

                if (cancel == false) {
                    // The name sent comes from the stored preference, not from the editable name
                    // field, with every occurrence of the PaymentAmount.decode value removed by
                    // String.replace.
                    name = session.getString2("PREF_NAMA").toString().replace(PaymentAmount.decode(""), "");

                    apiClient.registerAcademy(email,name,facebook, new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                JSONObject data = new JSONObject(result);
                                // On a matching result pushFragment adds AcademyMenuFragment; any
                                // other result shows the server's message in a dialog, and a
                                // JSONException is only printed.
                                if (data.getString(XorStringCodec.xorString("")).equalsIgnoreCase(ExtraKeyNews.decode(""))) {
                                    ((MainActivity) context).pushFragment(new AcademyMenuFragment());
                                } else  {
                                    dialogHelper.showTextDialog(XorStringCodec.xorString(""), data.getString(ExtraKeyNews.decode("")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        return view;

    }

    /**
     * Compiles the pattern on every call and uses matches, so the whole string must fit the
     * pattern, not just part of it.
     */
    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern
                .compile(FollowersCodeRecord.decode(""));
        return pattern.matcher(email).matches();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach: a host that does not implement AcademyListener gets a
        // RuntimeException whose message is the host's toString followed by a decoded suffix.
        if (context instanceof AcademyListener) {
            listener = (AcademyListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + AcademyResponse.decode(""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding on to the old activity.
        listener = null;
    }

    /**
     * Declares no methods, so a host only has to name it in its implements clause.
     */
    public interface AcademyListener {
    }
}
