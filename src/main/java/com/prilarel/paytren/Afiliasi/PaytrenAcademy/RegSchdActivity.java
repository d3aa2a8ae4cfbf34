/*
 * Shows one academy registration passed in the launching Intent as JSON, deserialised with Gson
 * into AcademyModel, and lets the user pay for it. onCreate binds the views, then getAcademyDetail
 * fills in the banner, title, collapsible description, circular speaker photo, speaker text, one
 * table row per session and a time line from the JSON response. The continue button, shown or
 * hidden according to the registration's payment status, swaps the detail layout for the buy
 * layout and shows the amount with German digit grouping. Paying needs the terms checkbox, a
 * confirmation dialog and then a PIN dialog before payAcademy is called with the registration id
 * and PIN. Either result shows the server's message and closes the activity when its button is
 * pressed. loadBitmap is a separate helper that fetches and decodes an image synchronously.
 */
package com.prilarel.paytren.Afiliasi.PaytrenAcademy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.AcademyCode;
import com.prilarel.paytren.model.AcademyModel;
import com.prilarel.paytren.model.AcademyRegistrationCode;
import com.prilarel.paytren.model.AcademySchedule;
import com.prilarel.paytren.model.Description;
import com.prilarel.paytren.model.IntentActionCode;
import com.prilarel.paytren.model.ScheduleCode;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.model.SpecialEventDetails;
import com.prilarel.paytren.model.SpkImgBundle;
import com.prilarel.paytren.model.Status;
import com.prilarel.paytren.model.TermsText;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegSchdActivity extends AppCompatActivity {
    TextView titleView, shortDescView, readMoreView, closeDetailView, speakerNameView, speakerDescView, timeView, nominalView, termsView,facebookLinkView;
    CheckBox termsCheckBox;
    LinearLayout detailLayout, buyLayout;
    Button continueButton,payButton;
    ImageView bannerImage, speakerImage;
    /**
     * Both are set only when the speaker image finishes loading; until then the ImageView keeps
     * whatever the layout gives it.
     */
    Bitmap speakerBitmap;
    android.support.v4.graphics.drawable.RoundedBitmapDrawable avatarDrawable;
    AcademyModel registration;
    TableLayout sessionTable;
    TableRow sessionRow;
    ApiClient apiClient;
    DialogHelper dialogHelper;
    PrefsManager session;
    Context context;
    DisplayImageOptions displayOptions;
    /**
     * registrationId, name and amount are copied from the registration in onCreate;
     * fullDescription starts empty and is replaced by the detail response so the collapse handler
     * can truncate it again later.
     */
    String registrationId,name, amount, fullDescription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_schd);
        context = this;
        dialogHelper = new DialogHelper(context);
        apiClient = new ApiClient(context);
        session = new PrefsManager(context);
        Intent i = getIntent();
        // All later code reads id, name, amount and payment status from this object, so the extra
        // must be present and parse as an AcademyModel.
        registration = new Gson().fromJson(i.getStringExtra(AcademyRegistrationCode.decode("")), AcademyModel.class);
        registrationId = registration.getId();
        name = registration.getName();
        amount = registration.getAmount();
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_wp_off);

        continueButton = (Button) findViewById(R.id.btn_lanjutkan);
        payButton = (Button) findViewById(R.id.bayar);
        detailLayout =(LinearLayout) findViewById(R.id.ll_detail);
        buyLayout = (LinearLayout) findViewById(R.id.ll_buy);
        termsCheckBox = (CheckBox) findViewById(R.id.ck_syarat);
        bannerImage = (ImageView) findViewById(R.id.iv_banner);
        speakerImage = (ImageView) findViewById(R.id.iv_narasumber);
        titleView = (TextView) findViewById(R.id.judul);
        shortDescView = (TextView) findViewById(R.id.bacadetailpotong);
        readMoreView = (TextView) findViewById(R.id.bacadetail);
        closeDetailView = (TextView) findViewById(R.id.tutupdetail);
        speakerNameView = (TextView) findViewById(R.id.pemateri);
        speakerDescView = (TextView) findViewById(R.id.desknarasumber);
        timeView = (TextView) findViewById(R.id.waktu);
        nominalView = (TextView) findViewById(R.id.et_nominal);
        termsView = (TextView) findViewById(R.id.syaratketentuan);
        facebookLinkView = (TextView) findViewById(R.id.linkfb);
        sessionTable = (TableLayout) findViewById(R.id.tl_pertemuan);
        sessionRow = (TableRow) findViewById(R.id.tr_pertemuan);

        readMoreView.setPaintFlags(readMoreView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        closeDetailView.setPaintFlags(closeDetailView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Stretches images to the exact view size and caches them in memory and on disk, so
        // reopening the same registration can reuse images already downloaded.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        facebookLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the intent action and the address come from decoder calls made on each tap.
                Intent openFacebook = new Intent(IntentActionCode.decode(""), Uri.parse(AcademyCode.decode("")));
                startActivity(openFacebook);
            }
        });
        fullDescription = "";
        // Decides whether the buy path can be reached at all, since the continue handler is the
        // only code here that shows buyLayout.
        if (registration.getPaymentStatus().equalsIgnoreCase("")){
            continueButton.setVisibility(View.GONE);
        }else {
            continueButton.setVisibility(View.VISIBLE);
        }
        apiClient.getAcademyDetail(registration.getId(), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    // The banner is displayed asynchronously by ImageLoader; the speaker image is
                    // fetched with loadImage instead, so the bitmap can be wrapped in a circular
                    // RoundedBitmapDrawable before it is shown.
                    ImageLoader.getInstance().displayImage(data.getString(SpkImgBundle.decode("")), bannerImage, displayOptions);
                    String sImage = data.getString(Session.decode(""));
                    ImageLoader.getInstance().loadImage(sImage, displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            speakerBitmap = loadedImage;
                            avatarDrawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(getResources(), speakerBitmap);
                            avatarDrawable.setCircular(true);
                            speakerImage.setImageDrawable(avatarDrawable);
                        }
                    });
                    titleView.setText(data.getString(SpkImgBundle.decode("")));
                    // Only the first 50 characters are shown until the detail is expanded
                    if (data.getString(Session.decode("")).length() >= 50) {
                        // When the length check passes, characters 0 to 49 plus a decoded suffix
                        // are shown and read-more stays visible; otherwise the text is shown whole
                        // and read-more is hidden, because there is nothing more to reveal.
                        shortDescView.setText(data.getString(SpkImgBundle.decode("")).substring(0, 50) +(Session.decode("")));
                    }else {
                        shortDescView.setText(data.getString(SpkImgBundle.decode("")));
                        readMoreView.setVisibility(View.GONE);
                    }
                    // Kept in a field so the expand and collapse handlers can work after this
                    // response handler has returned.
                    fullDescription = data.getString(Session.decode(""));
                    // Expanding shows the full text and swaps read-more for close. A new close
                    // listener is attached on every expand, replacing the previous one, and it
                    // repeats the same 50-character truncation with the AltXorStringDecoder
                    // suffix.
                    readMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            readMoreView.setVisibility(View.GONE);
                            closeDetailView.setVisibility(View.VISIBLE);
                            closeDetailView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    readMoreView.setVisibility(View.VISIBLE);
                                    closeDetailView.setVisibility(View.GONE);
                                    if (fullDescription.length() >= 50) {
                                        shortDescView.setText(fullDescription.substring(0, 50) +(AltXorStringDecoder.decode("")));
                                    }else {
                                        shortDescView.setText(fullDescription);
                                    }
                                }
                            });
                            shortDescView.setText(fullDescription);
                        }
                    });
                    speakerNameView.setText((SpkImgBundle.decode(""))+data.getString(Session.decode("")));
                    speakerDescView.setText(data.getString(SpkImgBundle.decode("")));
                    // The value is cast straight to JSONArray. Each element becomes a gray
                    // TableRow holding three centred white TextViews for number, date and time,
                    // appended after any rows the table already has.
                    JSONArray sessionArray = (JSONArray) data.get(Session.decode(""));
                    for (int i = 0; i < sessionArray.length(); i++) {
                        // This local variable shadows the PrefsManager field named session inside
                        // the loop.
                        JSONObject session = sessionArray.getJSONObject(i);
                        final TableRow tr = new TableRow(context);
                        tr.setBackgroundColor(Color.GRAY);
                        final TextView schdNo = new TextView(context);
                        TextView schdDate = new TextView(context);
                        TextView schdTime = new TextView(context);
                        schdNo.setBackgroundColor(Color.WHITE);
                        schdDate.setBackgroundColor(Color.WHITE);
                        schdTime.setBackgroundColor(Color.WHITE);
                        schdNo.setGravity(Gravity.CENTER);
                        schdDate.setGravity(Gravity.CENTER);
                        schdTime.setGravity(Gravity.CENTER);
                        schdNo.setText((SpkImgBundle.decode("")) + session
                                .getString(Session.decode("")));
                        schdDate.setText(session.getString(SpkImgBundle.decode("")));
                        schdTime.setText(session.getString(Session.decode("")));
                        tr.addView(schdNo);
                        tr.addView(schdDate);
                        tr.addView(schdTime);
                        sessionTable.addView(tr);
                    }
                    timeView.setText((SpkImgBundle.decode(""))+data.getString(Session.decode(""))+(SpkImgBundle.decode("")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailLayout.setVisibility(View.GONE);
                buyLayout.setVisibility(View.VISIBLE);
                // amount must be a plain decimal integer string or parseInt throws; German
                // grouping uses dots, so 1500000 is shown as 1.500.000 after the decoded prefix.
                int nominal = Integer.parseInt(amount);
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
                nominalView.setText((AcademySchedule.decode(""))+formatter.format(nominal));
                termsView.setPaintFlags(termsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // The terms listener is attached again on every tap of continue, replacing the
                // previous one; the dialog's positive handler is empty, so it only closes.
                termsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String TERMS_URL = (ScheduleCode.decode(""));
                        String NEGATIVE_BUTTON = (ScheduleCode.decode(""));
                        String DIALOG_TITLE = (TermsText.decode(""));

                        dialogHelper.showWebDialog(TERMS_URL, DIALOG_TITLE, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, NEGATIVE_BUTTON);
                    }
                });



            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is parsed and formatted again here to build the confirmation message
                // from name and amount.
                int nominal = Integer.parseInt(amount);
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
                boolean cancel = false;

                // An unchecked box sets an error on the checkbox and stops the flow before any
                // dialog is shown.
                if (!termsCheckBox.isChecked()) {
                    cancel = true;
                    termsCheckBox.setError(context.getString(R.string.ceklish));
                }
                if (cancel == false) {
                    // The confirmation dialog appears only when this stored boolean is true;
                    // otherwise tapping pay does nothing further.
                    if (session.getBoolean2("")) {
                        dialogHelper.showNegativeConfirmDialog(SpecialEventDetails.decode(""),((Description.decode(""))+name+(SpecialEventDetails.decode(""))+formatter.format(nominal)),context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new numeric EditText with a password transformation, so the
                                // digits are masked, is created for each confirmation and used as
                                // the PIN dialog's content.
                                final EditText pinInput = new EditText(context);
                                pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The PIN is read at the moment the dialog button is
                                        // pressed and sent with the registration id taken in
                                        // onCreate.
                                        apiClient.payAcademy(registrationId, pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                                            @Override
                                            public void onResponse(String result) {
                                                try {
                                                    JSONObject data = new JSONObject(result);
                                                    // Both branches show the same confirm dialog with
                                                    // the server's message and finish the activity when
                                                    // its button is tapped; a JSONException leaves the
                                                    // activity open with no message.
                                                    if (data.getString(Status.decode("")).equalsIgnoreCase(AcademyRegistrationCode.decode(""))) {
                                                        dialogHelper.showConfirmDialog(Status.decode(""), data.getString(AcademyRegistrationCode.decode("")), context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
                                                            }
                                                        });
                                                    } else {
                                                        dialogHelper.showConfirmDialog(Status.decode(""), data.getString(AcademyRegistrationCode.decode("")), context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
                                                            }
                                                        });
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
                }


            }
        });
    }



    /**
     * Opens the URL and decodes the stream on the calling thread, blocking it until the read ends;
     * any exception returns null, and decodeStream also returns null when the bytes are not a
     * decodable image.
     */
    public Bitmap loadBitmap(String url) {
        try {
            return BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
        } catch (Exception e) {
            return null;
        }
    }

}
