/*
 * Shows and edits an identity-card record (a 16-character number, birth date, issue date and a
 * card photo), prefilled from a JSON intent extra. Photo selection and upload follow the same
 * camera/gallery path as the profile-photo screen, and a successful upload sets hasPhoto.
 * submitForm reads hasPhoto as a precondition, so a photo must already exist or have been uploaded
 * before saving can pass. The save button runs submitForm, which validates every field and then
 * posts a JSON body through ApiClient2.postPlain. On success, dataJson is updated with the entered
 * values and returned to the caller as the activity result.
 */
package com.prilarel.paytren.Afiliasi.Grab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;
import com.prilarel.paytren.ExtraNames;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.model.BookingKeys;
import com.prilarel.paytren.model.ContextKeys;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.XorDecoderAl;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadKTPActivity extends AppCompatActivity {

    JSONObject dataJson;
    DialogHelper uiHelper;
    TextInputEditText idNumberInput;
    TextInputEditText birthDateInput;
    TextInputEditText issueDateInput;
    ImageView imagePreview;
    Button uploadButton;
    Button saveButton;
    TextView progressText;
    PrefsManager appHelper;
    Context context;
    /**
     * Null until openCamera assigns it or onCreate restores it from saved state.
     */
    String photoPath;

    /**
     * Becomes true when the intent already carries a photo or an upload succeeds; submitForm
     * refuses to submit while it is false.
     */
    boolean hasPhoto = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_ktp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = UploadKTPActivity.this;
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        uiHelper = new DialogHelper(this);
        appHelper = new PrefsManager(this);
        // Keeps the keyboard closed on entry, since the date fields are filled through pickers on
        // click.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        idNumberInput = (TextInputEditText) findViewById(R.id.et_noktp);
        birthDateInput = (TextInputEditText) findViewById(R.id.et_tgllahir);
        issueDateInput = (TextInputEditText) findViewById(R.id.et_tanggalterbit);
        imagePreview = (ImageView) findViewById(R.id.iv_preview);
        uploadButton = (Button) findViewById(R.id.btn_uploadFile);
        saveButton = (Button) findViewById(R.id.btn_simpan);
        progressText = (TextView) findViewById(R.id.tv_progressUpload);

        try {
            // All prefill steps share one try block, so getString on a missing key throws and
            // skips every later field, including the photo preview.
            dataJson = new JSONObject(getIntent().getStringExtra(PrefsManager.xorString("")));
            // Each field is copied into its input only when the JSON value checked for it is
            // non-empty.
            if (!dataJson.getString(ProductQuantity.decode("")).equalsIgnoreCase("")) {
                idNumberInput.setText(dataJson.getString(PrefsManager.xorString("")));
            }
            if (!dataJson.getString(ProductQuantity.decode("")).equalsIgnoreCase("")) {
                birthDateInput.setText(dataJson.getString(PrefsManager.xorString("")));
            }

            if (!dataJson.getString(ProductQuantity.decode("")).equalsIgnoreCase("")) {
                issueDateInput.setText(dataJson.getString(PrefsManager.xorString("")));
            }
            if (!dataJson.getString(ProductQuantity.decode("")).equalsIgnoreCase("")) {
                // An existing card photo counts as present, so the user can save without uploading
                // a new one.
                ImageLoader.getInstance().displayImage(dataJson.getString(PrefsManager.xorString("")), imagePreview);
                hasPhoto = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the birth-date picker with the values 1990, 1 and 1 as its initial
                // selection.
                uiHelper.showFormattedDatePicker(birthDateInput, "", 1990, 1, 1);
            }
        });
        issueDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The issue-date picker is opened without preset date values.
                uiHelper.showDatePickerWithFormat(issueDateInput, "");
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHelper.showTwoButtonDialog(context.getString(R.string.dpa), context.getString(R.string.dpaf),
                        context.getString(R.string.dpg), context.getString(R.string.dpk),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Crop.pickImage(UploadKTPActivity.this);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openCamera();
                            }
                        });
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving goes through validation and a server round trip instead of returning the
                // intent data directly.
                submitForm();
            }
        });
    }


    void openCamera() {
        // Without camera permission only an explanatory dialog is shown; photoPath keeps its
        // previous value.
        if (AppUtils.checkCameraPermission(context)) {
            Intent intent = new Intent(ProductQuantity.decode(""));
            File photo = AppUtils.getOutputFile(1);
            // Must be set before the camera starts, because the result for request 100 is read
            // back from this path.
            photoPath = photo.getAbsolutePath();
            Log.d(PrefsManager.xorString(""), photoPath);
            // The camera receives a FileProvider content URI built from the package name plus a
            // suffix.
            intent.putExtra(ProductQuantity.decode(""), android.support.v4.content.FileProvider.getUriForFile
                    (context, context.getApplicationContext().getPackageName() + PrefsManager.xorString(""),
                            photo));
            startActivityForResult(intent, 100);
        } else {
            uiHelper.showTextDialog(context.getString(R.string.dns), context.getString(R.string.dnsi));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity find the camera file; when photoPath is null, null is stored
        // and restored.
        outState.putString("photoPath", photoPath);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 100: photo taken through openCamera, 9162: image picked through Crop
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the file the camera wrote to, as recorded in openCamera, and uploads
                    // it straight away.
                    File file = new File(photoPath);
                    Uri myuri = Uri.fromFile(file);
                    imagePreview.setImageURI(myuri);
                    uploadPhoto(file);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(context, context.getString(R.string.tcimg), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.tfimg), Toast.LENGTH_SHORT).show();
                }
                break;
            case 9162:
                if (resultCode == RESULT_OK) {
                    imagePreview.setImageURI(data.getData());
                    File tempFile = null;
                    try {
                        // Unlike the profile-photo screen, a URISyntaxException here also shows
                        // the failure toast, so the user learns the picked image was not uploaded.
                        tempFile = new File(AppUtils.getPath(context, data.getData()));
                        Log.d(ProductQuantity.decode(""), AppUtils.getPath(context, data.getData()));
                        uploadPhoto(tempFile);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.tfimg), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Runs every check before deciding, so all invalid fields are flagged in one pass instead of
     * stopping at the first error.
     */
    void submitForm() {
        boolean hasError = false;

        if (birthDateInput.getText().length() == 0) {
            birthDateInput.setError(getString(R.string.required));
            hasError = true;
        } else {
            // Age is the number of years AppUtils.getYearsBetween finds between today and the
            // birth date; a result of 16 fails and 17 passes.
            int selectedAge = AppUtils.getYearsBetween(AppUtils.formatDate(Calendar.getInstance().getTime(), ""),
                    birthDateInput.getText().toString());

            if (selectedAge < 17) {
                uiHelper.showTextDialog(ProductQuantity.decode(""), PrefsManager.xorString(""));

                birthDateInput.setError(ProductQuantity.decode(""));
                hasError = true;
            }

        }

        // The number must be exactly 16 characters long, so 15 and 17 are both flagged; the
        // characters themselves are not checked.
        if (idNumberInput.getText().length() != 16) {
            idNumberInput.setError(PrefsManager.xorString(""));
            hasError = true;
        }

        if (issueDateInput.getText().length() == 0) {
            issueDateInput.setError(getString(R.string.required));
            hasError = true;
        } else {
            Calendar selectedDate = Calendar.getInstance();

            // The text is parsed with AppUtils.parseDate and compared with the current time, so an
            // issue date later than now is rejected.
            selectedDate.setTime(AppUtils.parseDate("", issueDateInput.getText().toString()));

            if (selectedDate.after(Calendar.getInstance())) {
                issueDateInput.setError(ProductQuantity.decode(""));
                uiHelper.showTextDialog(PrefsManager.xorString(""), ProductQuantity.decode(""));
                hasError = true;
            }
        }

        // Blocks submission until a photo was prefilled or uploadPhoto's success handler set the
        // flag.
        if (!hasPhoto) {
            uiHelper.showTextDialog(PrefsManager.xorString(""), ProductQuantity.decode(""));
            hasError = true;
        }

        if (!hasError) {
            // The body combines fixed keys, two stored preference values, an intent extra and the
            // three input texts; a JSONException is only logged and whatever was put so far is
            // still sent.
            JSONObject json = new JSONObject();
            try {
                json.put(PrefsManager.xorString(""), ProductQuantity.decode(""));
                json.put(PrefsManager.xorString(""), appHelper.getString2(""));
                json.put(ProductQuantity.decode(""), appHelper.getString2(""));
                json.put(PrefsManager.xorString(""), getIntent().getStringExtra(ProductQuantity.decode("")));
                json.put(PrefsManager.xorString(""), idNumberInput.getText().toString());
                json.put(ProductQuantity.decode(""), birthDateInput.getText().toString());
                json.put(PrefsManager.xorString(""), issueDateInput.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A blocking wait dialog covers the request, and it is dismissed in onFinish; the
            // failure listener is passed as null.
            ApiClient2.postPlain(context, "", json.toString(), new ApiClient2.StartListener() {
                @Override
                public void onStart() {
                    uiHelper.showWaitDialog();
                }
            }, new ApiClient2.SuccessListener() {
                @Override
                public void onSuccess(String arg0) {
                    try {
                        JSONObject json = new JSONObject(arg0);
                        // On a matching status, old entries are removed and replaced with the
                        // entered values, so the caller receives the record as it was saved.
                        if (json.getString(XorDecoderAl.decode("")).equalsIgnoreCase(ContextKeys.decode(""))) {
                            dataJson.remove(XorDecoderAl.decode(""));
                            dataJson.remove(ContextKeys.decode(""));
                            dataJson.remove(XorDecoderAl.decode(""));
                            dataJson.put(ContextKeys.decode(""), issueDateInput.getText().toString());
                            dataJson.put(XorDecoderAl.decode(""), idNumberInput.getText().toString());
                            dataJson.put(ContextKeys.decode(""), birthDateInput.getText().toString());

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(XorDecoderAl.decode(""), ContextKeys.decode(""));
                            returnIntent.putExtra(XorDecoderAl.decode(""), dataJson.toString());
                            // The result is set before finish so the caller gets RESULT_OK with
                            // the updated JSON; on any other status the screen stays open and
                            // shows the server's message.
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            uiHelper.showTextDialog(ContextKeys.decode(""), json.getString(XorDecoderAl.decode("")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null, new ApiClient2.FinishListener() {
                @Override
                public void onFinish() {
                    uiHelper.dismissProgress();
                }
            });
        }
    }

    void uploadPhoto(final File selectedFile) {
        final RequestParams params = new RequestParams();

        // size in KB
        int file_size = Integer.parseInt(String.valueOf(selectedFile.length() / 1024));

        // Keeps the path's tail starting at the last occurrence of the string from
        // ProductQuantity.decode, with that string included.
        String fileName = selectedFile.getAbsolutePath().substring(selectedFile.getAbsolutePath().lastIndexOf(ProductQuantity.decode("")));

        // Uploads only when the file is under 5000 KB and that tail appears within the string from
        // PrefsManager.xorString; otherwise the dialog in the else branch is shown.
        if (file_size < 5000 && PrefsManager.xorString("").contains(fileName)) {
            params.put(ProductQuantity.decode(""), PrefsManager.xorString(""));
            params.put(ProductQuantity.decode(""), appHelper.getString2(""));
            params.put(PrefsManager.xorString(""), appHelper.getString2(""));
            params.put(ProductQuantity.decode(""), getIntent().getStringExtra(PrefsManager.xorString("")));

            try {
                // A missing file is only logged, and the request still goes out without the file
                // part.
                params.put(ProductQuantity.decode(""), selectedFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            ApiClient2.postWithProgress(context, "", params, new ApiClient2.StartListener() {
                @Override
                public void onStart() {
                    progressText.setVisibility(View.VISIBLE);
                }
            }, new ApiClient2.ProgressListener() {
                @Override
                public void onProgress(long current, long max) {
                    // Whole-number percentage, for example 300 of 1200 bytes gives 25.
                    progressText.setText(String.format(BookingKeys.decode(""), (int) (((double) current / (double) max) * 100)));
                }
            }, new ApiClient2.SuccessListener() {
                @Override
                public void onSuccess(String arg0) {
                    try {
                        JSONObject json = new JSONObject(arg0);
                        if (json.getString(RequestHelper.decrypt("")).equalsIgnoreCase(ExtraNames.decode(""))) {
                            // Setting the flag here is what later lets submitForm pass its photo
                            // check.
                            hasPhoto = true;
                            dataJson.remove(RequestHelper.decrypt(""));
                            dataJson.put(ExtraNames.decode(""), json.getString(RequestHelper.decrypt("")));
                        } else {
                            uiHelper.showTextDialog(ExtraNames.decode(""), json.getString(RequestHelper.decrypt("")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null, new ApiClient2.FinishListener() {
                @Override
                public void onFinish() {
                    progressText.setVisibility(View.GONE);
                }
            });
        } else {
            // Shown when the file is too large or its name tail fails the check; hasPhoto is left
            // unchanged.
            uiHelper.showTextDialog(PrefsManager.xorString(""), ProductQuantity.decode(""));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including Up, closes the screen without a result, so the caller sees
        // RESULT_CANCELED even after a successful photo upload.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
