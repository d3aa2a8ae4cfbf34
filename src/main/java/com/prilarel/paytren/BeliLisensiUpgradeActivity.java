/*
 * Lets a member buy an upgrade licence ePIN in steps. Checking a package in the radio group shows
 * its description and the agency button. Returning from the agency list with a result shows the
 * agency details and the continue button. Continue opens a confirmation dialog, then a masked
 * numeric input dialog, and only then sends the purchase request. A member-status request started
 * in onCreate may set the isPebisnis flag, which changes only the wording of the confirmation
 * message. Package name, agency code and agency id are fields shared by the listeners and
 * onActivityResult, so the purchase uses whatever was chosen last.
 */
package com.prilarel.paytren;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilarel.paytren.Transaksi.Epin.DaftarAgensiActivity;
import com.prilarel.paytren.UI.ViewUtil;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.StringCodec;
import com.prilarel.paytren.model.CommissionLabels;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.FieldKeys;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.ActionKeys;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BeliLisensiUpgradeActivity extends AppCompatActivity {
    Context context;
    ApiClient apiClient;
    PrefsManager sessionManager;
    /**
     * descriptionViews and radioButtons are parallel lists: index i of one must belong to the same
     * package as index i of the other, because the checked-change listener pairs them by position.
     */
    ArrayList<TextView> descriptionViews = new ArrayList<>();
    ArrayList<TextView> radioButtons = new ArrayList<>();
    TextView agencyIdView, agencyNameView, agencyCityView, serialInputView;
    Button selectAgencyButton, continueButton;
    LinearLayout agencyLayout;
    RadioGroup packageGroup;

    /**
     * These fields start as empty strings rather than null, so the equalsIgnoreCase check on
     * isPebisnis in the continue handler always has a string to work on; isPebisnis stays empty
     * unless the status response matches.
     */
    String selectedPackageCode = "", agencyCode = "", packageName = "", selectedAgencyId = "", isPebisnis = "", purchaseMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_lisensi_upgrade);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = BeliLisensiUpgradeActivity.this;
        apiClient = new ApiClient(context);
        sessionManager = new PrefsManager(context);
        packageGroup = (RadioGroup) findViewById(R.id.rg_paketLisensi);
        selectAgencyButton = (Button) findViewById(R.id.btn_pilihAgensi);
        continueButton = (Button) findViewById(R.id.btn_lanjutkan);
        agencyIdView = (TextView) findViewById(R.id.tv_idAgensi);
        agencyNameView = (TextView) findViewById(R.id.tv_NamaAgensi);
        agencyCityView = (TextView) findViewById(R.id.tv_KotaAgensi);
        agencyLayout = (LinearLayout) findViewById(R.id.rl_agensi);
        serialInputView = (TextView) findViewById(R.id.tv_inputSerial);

        // Agency details, the agency button and the continue button start hidden so the steps
        // happen in order: a package must be checked before an agency can be chosen, and an agency
        // must come back before the user can continue.
        agencyLayout.setVisibility(View.GONE);
        selectAgencyButton.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);

        descriptionViews.add((TextView) findViewById(R.id.tv_des_basic));
        descriptionViews.add((TextView) findViewById(R.id.tv_des_silver));
        descriptionViews.add((TextView) findViewById(R.id.tv_des_gold));
        descriptionViews.add((TextView) findViewById(R.id.tv_des_platinum));
        descriptionViews.add((TextView) findViewById(R.id.tv_des_titanium));

        radioButtons.add((TextView) findViewById(R.id.rb_basic));
        radioButtons.add((TextView) findViewById(R.id.rb_silver));
        radioButtons.add((TextView) findViewById(R.id.rb_gold));
        radioButtons.add((TextView) findViewById(R.id.rb_platinum));
        radioButtons.add((TextView) findViewById(R.id.rb_titanium));

        // Every description starts hidden; one becomes visible only once a package is checked.
        for (final TextView descriptionView : descriptionViews) {
            descriptionView.setVisibility(View.GONE);
        }

        // Shows only the description of the checked package
        packageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, final int arg1) {
                // The agency button is made visible on any check change, so it stays visible once
                // a first package has been picked.
                selectAgencyButton.setVisibility(View.VISIBLE);

                // Walks both lists by index, shows the description whose radio button id equals
                // the checked id and hides the rest; for example, checking rb_gold (index 2) shows
                // tv_des_gold and hides the other four. The switch records the display name used
                // later in the confirmation message.
                for (int i = 0; i < descriptionViews.size(); i++) {
                    if (radioButtons.get(i).getId() == arg1) {
                        switch (arg1) {
                            case R.id.rb_basic:
                                packageName = "Basic";
                                selectedPackageCode = "";
                                break;
                            case R.id.rb_gold:
                                packageName = "Gold";
                                selectedPackageCode = "";
                                break;
                            case R.id.rb_platinum:
                                packageName = "Platinum";
                                selectedPackageCode = "";
                                break;
                            case R.id.rb_silver:
                                packageName = "Silver";
                                selectedPackageCode = "";
                                break;
                            case R.id.rb_titanium:
                                packageName = "Titanium";
                                selectedPackageCode = "";
                                break;
                            default:
                                break;
                        }
                        descriptionViews.get(i).setVisibility(View.VISIBLE);
                    } else {
                        descriptionViews.get(i).setVisibility(View.GONE);
                    }
                }
            }
        });

        // Marks the member as Pebisnis when the returned status matches
        apiClient.checkMemberStatus(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject responseObject = new JSONObject(responseString);
                    // A missing field or a malformed body throws JSONException, which is only
                    // printed and leaves isPebisnis empty, so the non-Pebisnis wording is used.
                    // The request is asynchronous, so tapping continue before it answers also gets
                    // that wording.
                    if (responseObject.getString(Product.decode("")).equalsIgnoreCase(CustomerOrder.decode(""))) {
                        isPebisnis = "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        selectAgencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, DaftarAgensiActivity.class);
                intent.putExtra(FieldKeys.decode(""), "");
                intent.putExtra(CommissionLabels.decode(""), selectedPackageCode);
                intent.putExtra(FieldKeys.decode(""), "");
                // Request code 1 must match the check in onActivityResult, which is where the
                // chosen agency comes back.
                startActivityForResult(intent, 1);
            }
        });

        serialInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the upgrade screen directly, without needing a package or agency to be
                // chosen first.
                Intent intent = new Intent(context, UpgradeLisensiActivity.class);
                intent.putExtra(AuthPayload.decodeString(""), "");
                intent.putExtra(ActionKeys.decode(""), "");
                startActivity(intent);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogHelper dialogHelper = new DialogHelper(context);

                // The message is rebuilt on each tap, so it reflects the flag as it stands at that
                // moment.
                if (isPebisnis.equalsIgnoreCase("true")) {
                    purchaseMessage = "Anda akan membeli ePIN Upgrade Pebisnis: ";
                } else {
                    purchaseMessage = "Anda akan membeli ePIN Upgrade KP25:";
                }

                // The confirmation text is the purchase message, then the selected package name
                // and the agency code returned from the agency list; the listener passed here
                // leads on to the input step.
                dialogHelper.showNegativeConfirmDialog(ActionKeys.decode(""), new StringBuilder().insert(0, purchaseMessage).append(
                        XorStrings.decodeXor("")).append(packageName).append(ActionKeys.decode("")).append(agencyCode).append(
                        XorStrings.decodeXor("")).toString(), ActionKeys.decode(""), XorStrings.decodeXor(""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alertDialog, int arg1) {
                                // A fresh field is created each time, set to numeric input (input
                                // type 2) and masked with the password transformation, so the
                                // value is typed hidden.
                                final EditText inputField = new EditText(context);
                                inputField.setInputType(2);
                                inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                                dialogHelper.showInputDialog(ViewUtil.xorDecode(""), inputField, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Sends the user id and token read from preferences,
                                        // together with the package code, the agency id and the
                                        // text typed into the input field; the callback opens the
                                        // upgrade screen on any response without inspecting its
                                        // content.
                                        apiClient.buyUpgradeEpin(sessionManager.getString2(
                                                "PREF_USERID"), "", selectedPackageCode, "", selectedAgencyId, inputField.getText().toString(),
                                                sessionManager.getString2(
                                                        "PREF_TOKEN"), new ApiClient.ResponseCallback() {
                                                    @Override
                                                    public void onResponse(String responseString) {
                                                        Intent intent = new Intent(context, UpgradeLisensiActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });
                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the action-bar up arrow enabled in onCreate, and still passes the item to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the agency list (request code 1) with RESULT_OK is handled; a
        // cancelled pick leaves the agency details and continue button as they were, which is
        // hidden on the first pick.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                agencyLayout.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);

                // The agency id is kept for the purchase request and the agency code for the
                // confirmation text, besides being shown in the views.
                selectedAgencyId = data.getStringExtra(LicenseInfo.decode(""));
                agencyIdView.setText(selectedAgencyId);
                agencyNameView.setText(data.getStringExtra(StringCodec.decode("")));
                agencyCityView.setText(data.getStringExtra(LicenseInfo.decode("")));
                agencyCode = data.getStringExtra(StringCodec.decode(""));
            }
        }
    }}
