/*
 * Shows the details of one record, passed in as a JSON string intent extra. onCreate binds the
 * layout views and parses that extra into detailJson. It then fills the action bar title and
 * subtitle, a coloured status label, a phone number, commission amounts and a set of check icons
 * by comparing JSON string fields with decoded constants. detailJson is kept as a field because
 * the call, message and complete-link click handlers read it after onCreate returns. Any
 * JSONException during setup is printed, and every setup step after the failing one is skipped.
 */
package com.prilarel.paytren.Afiliasi.Grab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilarel.paytren.ExtraNames;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.adapter.XorStrings;
import com.prilarel.paytren.model.City;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.LicenseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailStatusActivity extends AppCompatActivity {
    TextView statusText, completeLink;
    LinearLayout skckLayout;
    ImageView docIcon, docVerifiedIcon, trainingIcon, userActiveIcon, bonus1Icon, bonus2Icon;
    TextView activeCommissionText, commission1Text, commission2Text, totalCommissionText, bonus1Text, skckText;
    RelativeLayout bonus2Layout;
    /**
     * Holds the activity itself, so the anonymous click listener can build an explicit Intent,
     * since inside the listener `this` is the listener.
     */
    Context context;
    /**
     * Parsed once in onCreate and read again later by the three click handlers. If parsing fails,
     * it stays null.
     */
    JSONObject detailJson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_status);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The custom action bar view set here is the one whose title and description TextViews are
        // filled further down.
        getSupportActionBar().setCustomView(R.layout.action_bar_2_tv_centre);
        context = this;

        totalCommissionText = (TextView) findViewById(R.id.tv_totalKomisi);
        docIcon = (ImageView) findViewById(R.id.iv_doc);
        docVerifiedIcon = (ImageView) findViewById(R.id.iv_docVerified);
        trainingIcon = (ImageView) findViewById(R.id.iv_training);
        userActiveIcon = (ImageView) findViewById(R.id.iv_useractive);
        bonus1Icon = (ImageView) findViewById(R.id.iv_bonus1);
        bonus2Icon = (ImageView) findViewById(R.id.iv_bonus2);
        activeCommissionText = (TextView) findViewById(R.id.tv_komisiactive);
        bonus1Text = (TextView) findViewById(R.id.tv_bonus1);
        commission1Text = (TextView) findViewById(R.id.tv_komisi1);
        commission2Text = (TextView) findViewById(R.id.tv_komisi2);
        bonus2Layout = (RelativeLayout) findViewById(R.id.rl_bonus2);
        skckLayout = (LinearLayout) findViewById(R.id.ll_skck);
        skckText = (TextView) findViewById(R.id.tv_skck);
        completeLink = (TextView) findViewById(R.id.tv_lengkapi);
        // One try block covers all of the JSON-driven setup. A missing or mistyped field at any
        // step leaves every later view as the layout defines it.
        try {
            // The whole record arrives as a single JSON string under a decoded extra key and must
            // parse as a JSON object.
            detailJson = new JSONObject(getIntent().getStringExtra(BookingInfo.decode("")));
            final View actionBarView = getSupportActionBar().getCustomView();
            final TextView title = (TextView) actionBarView.findViewById(R.id.tv_title);
            // The title joins two fields of the record with a decoded separator placed between
            // them.
            title.setText(detailJson.getString(FlightBookingDetails.xorDecode("")) + BookingInfo.decode("") + detailJson.getString(FlightBookingDetails.xorDecode("")));
            final TextView des = (TextView) actionBarView.findViewById(R.id.tv_des);
            // The subtitle is a fixed decoded text when the field matches the constant. Otherwise
            // it is a decoded prefix followed by the field's own value.
            final String nodata = detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode("")) ? BookingInfo.decode("") : FlightBookingDetails.xorDecode("") + detailJson.getString(BookingInfo.decode(""));
            des.setText(nodata);
            statusText = (TextView) findViewById(R.id.tv_status);
            // The raw status value is set first, so it stays visible when none of the branches
            // below match.
            statusText.setText(detailJson.getString(FlightBookingDetails.xorDecode("")));
            // Status label text and colour depend on the reported status
            if (detailJson.getString(BookingInfo.decode(""))
                    .equalsIgnoreCase(FlightBookingDetails.xorDecode(""))) {
                // Only the first matching branch applies. Each branch replaces the label text and,
                // except the last one, also sets a background colour.
                statusText.setText(BookingInfo.decode(""));
                statusText.setBackgroundColor(getResources().getColor(R.color.md_cyan_500));
            } else if (detailJson.getString(FlightBookingDetails.xorDecode(""))
                    .equalsIgnoreCase(BookingInfo.decode(""))) {
                statusText.setText(FlightBookingDetails.xorDecode(""));
                statusText.setBackgroundColor(getResources().getColor(R.color.md_blue_500));
            } else if (detailJson.getString(BookingInfo.decode(""))
                    .equalsIgnoreCase(FlightBookingDetails.xorDecode(""))) {
                statusText.setText(BookingInfo.decode(""));
                statusText.setBackgroundColor(getResources().getColor(R.color.md_amber_500));
            } else if (detailJson.getString(FlightBookingDetails.xorDecode(""))
                    .equalsIgnoreCase(BookingInfo.decode(""))) {
                statusText.setBackgroundColor(getResources().getColor(R.color.md_brown_500));
                statusText.setText(FlightBookingDetails.xorDecode(""));
            } else if (detailJson.getString(BookingInfo.decode(""))
                    .equalsIgnoreCase(FlightBookingDetails.xorDecode(""))
                    || detailJson.getString(BookingInfo.decode(""))
                    .equalsIgnoreCase(FlightBookingDetails.xorDecode(""))) {
                statusText.setText(BookingInfo.decode(""));
                statusText.setBackgroundColor(getResources().getColor(R.color.md_green_600));
            } else if (detailJson.getString(FlightBookingDetails.xorDecode(""))
                    .equalsIgnoreCase(BookingInfo.decode(""))
                    || detailJson.getString(FlightBookingDetails.xorDecode(""))
                    .equalsIgnoreCase(BookingInfo.decode("")) ||
                    detailJson.getString(FlightBookingDetails.xorDecode(""))
                            .equalsIgnoreCase(BookingInfo.decode(""))) {
                statusText.setText(FlightBookingDetails.xorDecode(""));
                statusText.setBackgroundColor(getResources().getColor(R.color.md_deep_orange_500));
            } else if (detailJson.getString(BookingInfo.decode(""))
                           .equalsIgnoreCase(FlightBookingDetails.xorDecode("")) ||
                    detailJson.getString(BookingInfo.decode(""))
                            .equalsIgnoreCase(FlightBookingDetails.xorDecode("")) ||
                    detailJson.getString(BookingInfo.decode(""))
                            .equalsIgnoreCase(FlightBookingDetails.xorDecode(""))) {
                statusText.setText(BookingInfo.decode(""));
                statusText.setBackgroundColor(getResources().getColor(R.color.md_red_500));
            }
            else if (detailJson.getString(FlightBookingDetails.xorDecode("")).equalsIgnoreCase(BookingInfo.decode("")) ||
                    detailJson.getString(FlightBookingDetails.xorDecode("")).equalsIgnoreCase(BookingInfo.decode("")) ||
                    detailJson.getString(FlightBookingDetails.xorDecode("")).equalsIgnoreCase(BookingInfo.decode("")) ||
                    detailJson.getString(FlightBookingDetails.xorDecode("")).equalsIgnoreCase(BookingInfo.decode(""))){
                statusText.setText(FlightBookingDetails.xorDecode(""));
                statusText.setBackgroundColor(getResources().getColor(R.color.md_yellow_500));
            }
            else if (detailJson.getString(BookingInfo.decode(""))
                    .equalsIgnoreCase(FlightBookingDetails.xorDecode(""))){
                // This last branch changes only the text, so the background stays as the layout
                // defines it.
                statusText.setText(BookingInfo.decode(""));
            }
            TextView noHp = (TextView) findViewById(R.id.tv_nohp);
            // Fills the phone number shown next to the call and message buttons.
            noHp.setText(detailJson.getString(FlightBookingDetails.xorDecode("")));

            findViewById(R.id.ib_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call button's Intent uses a decoded action. Its data URI is a decoded
                    // prefix followed by a field of the record.
                    Intent intent = new Intent(XorStrings.decode(""));

                    try {
                        // If the field lookup throws, the exception is printed and the Intent is
                        // still started, without data.
                        intent.setData(Uri.parse(AltXorStringDecoder.decode("") + detailJson.getString(XorStrings.decode(""))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            });

            findViewById(R.id.ib_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message button follows the same pattern as the call button, with its own
                    // decoded action, prefix and key.
                    Intent intent = new Intent(com.prilarel.paytren.XorStrings.decodeXor(""));

                    try {
                        intent.setData(Uri.parse(LicenseInfo.decode("") + detailJson.getString(com.prilarel.paytren.XorStrings.decodeXor(""))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            });
            completeLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the upload screen. It forwards a string extra from this activity's
                        // own Intent, a field of the record and a boolean true.
                        startActivity(new Intent(context, UploadSKCKActivity.class)
                                .putExtra(City.decode(""), getIntent().getStringExtra(ExtraNames.decode("")))
                                .putExtra(City.decode(""), detailJson.getString(ExtraNames.decode(""))).putExtra(City.decode(""), true));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // finish runs even when building the extras failed, so this screen closes
                    // either way.
                    finish();
                }
            });
            // The commission section is filled only when this field is a non-empty string.
            // getJSONObject then throws if the nested object is missing, which also skips every
            // step below.
            if(!detailJson.getString(BookingInfo.decode(""))
                    .isEmpty()) {
                JSONObject komisi = detailJson.getJSONObject(FlightBookingDetails.xorDecode(""));

                // Each amount found in the nested object is shown, its icon turns green, and it is
                // added here. For example, two present amounts of 10000 and 5000 show a total of
                // 15000 through AppUtils.formatNumber. The sum is kept in an int.
                int total = 0;

                if(komisi.has(BookingInfo.decode(""))){
                    // An amount whose key is absent leaves its TextView and icon as the layout
                    // defines them and adds nothing to the total.
                    activeCommissionText.setVisibility(View.VISIBLE);
                    activeCommissionText.setText(AppUtils.formatNumber(komisi.getInt(FlightBookingDetails.xorDecode(""))));
                    userActiveIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    total += komisi.getInt(BookingInfo.decode(""));
                }

                if(komisi.has(FlightBookingDetails.xorDecode(""))) {
                    commission1Text.setVisibility(View.VISIBLE);
                    commission1Text.setText(AppUtils.formatNumber(komisi.getInt(BookingInfo.decode(""))));
                    bonus1Icon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    total += komisi.getInt(FlightBookingDetails.xorDecode(""));
                }

                if(komisi.has(BookingInfo.decode(""))) {
                    commission2Text.setVisibility(View.VISIBLE);
                    commission2Text.setText(AppUtils.formatNumber(komisi.getInt(FlightBookingDetails.xorDecode(""))));
                    bonus2Icon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    total += komisi.getInt(BookingInfo.decode(""));
                }
                // The total is written whenever this section runs, even when no amount was
                // present, in which case it shows the formatted zero.
                totalCommissionText.setText(AppUtils.formatNumber(total));
            }

            if(detailJson.getString(FlightBookingDetails.xorDecode(""))
                    .equalsIgnoreCase(BookingInfo.decode(""))) {
                // When the field matches, the second bonus row is shown and the first bonus label
                // gets a decoded text.
                bonus2Layout.setVisibility(View.VISIBLE);
                bonus1Text.setText(FlightBookingDetails.xorDecode(""));
            }

            // The document-verified and training icons turn green for any of three values.
            if(detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))
                    || detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))
                    || detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))) {
                docVerifiedIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                trainingIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
            }

            // This check is independent of the one above, not an else branch. For one more value
            // it marks only the document-verified icon.
            if(detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))) {
                docVerifiedIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
            }

            if(detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))
                || detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))
                || detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))
                || detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))
                || detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))) {
                // For any of five values the section is shown. Its text is cleared first, so it
                // stays empty unless one of the inner branches sets it.
                skckLayout.setVisibility(View.VISIBLE);
                skckText.setText("");
                if(detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))
                    || detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))
                    || detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))) {
                    // A narrower set of three values also shows the link that opens the upload
                    // screen.
                    completeLink.setVisibility(View.VISIBLE);
                    // The first matching branch chooses the explanatory text. If none match, the
                    // text stays empty.
                    if(detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))){
                        skckText.setText(BookingInfo.decode(""));
                    }
                    else if(detailJson.getString(FlightBookingDetails.xorDecode("")).equalsIgnoreCase(BookingInfo.decode(""))
                            || detailJson.getString(FlightBookingDetails.xorDecode("")).equalsIgnoreCase(BookingInfo.decode(""))) {
                        skckText.setText(FlightBookingDetails.xorDecode(""));
                    }
                    else if(detailJson.getString(BookingInfo.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))) {
                        skckText.setText(BookingInfo.decode(""));
                    }
                    else if(detailJson.getString(FlightBookingDetails.xorDecode("")).equalsIgnoreCase(BookingInfo.decode(""))) {
                        skckText.setText(FlightBookingDetails.xorDecode(""));
                    }
                }
            }
        } catch (JSONException e) {
            // Reached on any JSON lookup or parse failure above. The screen remains open with
            // whatever had been filled before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item closes the screen, not only the up button. The superclass result
        // is still returned.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
