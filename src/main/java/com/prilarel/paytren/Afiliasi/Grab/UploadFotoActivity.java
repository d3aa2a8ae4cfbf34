/*
 * Lets the user choose a profile photo from the gallery (through Crop) or take one with the
 * camera, previews it, uploads it with a progress readout, and hands the updated JSON back to the
 * caller. Data flows from the intent extras into dataJson. It then goes from onActivityResult into
 * uploadPhoto, then through the ApiClient2 callbacks back into dataJson, and finally out through
 * the save button's result intent. photoPath is shared between openCamera and onActivityResult and
 * survives recreation through onSaveInstanceState. It must be set before the camera result for
 * request 100 arrives.
 */
package com.prilarel.paytren.Afiliasi.Grab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.BluetoothEntry;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.XorStrings;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFotoActivity extends AppCompatActivity {
    JSONObject dataJson;
    DialogHelper uiHelper;
    ImageView imagePreview;
    Button uploadButton;
    Button saveButton;
    TextView progressText;
    PrefsManager appHelper;
    Context context;
    /**
     * Starts as an empty string so that case 100 has a path even when no saved state was restored;
     * openCamera overwrites it.
     */
    String photoPath = "";
    boolean hasPhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_foto_profil);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = UploadFotoActivity.this;
        // Restores the path chosen in openCamera, so a camera result that arrives after the
        // activity was recreated can still find the file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        appHelper = new PrefsManager(this);
        uiHelper = new DialogHelper(this);
        uploadButton = (Button) findViewById(R.id.btn_uploadFile);
        progressText = (TextView) findViewById(R.id.tv_progressUpload);
        imagePreview = (ImageView) findViewById(R.id.iv_preview);
        try {
            // Holds the caller's record that is returned on save; if the extra is not valid JSON
            // the exception is only logged and dataJson stays null.
            dataJson = new JSONObject(getIntent().getStringExtra(BluetoothEntry.decode("")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveButton = (Button) findViewById(R.id.btn_simpan);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first button opens the gallery picker through Crop, whose result comes back
                // as request 9162; the second starts the camera flow as request 100.
                uiHelper.showTwoButtonDialog(context.getString(R.string.dpa), context.getString(R.string.dpaf),
                        context.getString(R.string.dpg), context.getString(R.string.dpk),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Crop.pickImage(UploadFotoActivity.this);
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
                // Returns RESULT_OK with a label string and the current dataJson, so the caller
                // receives any URL stored by a successful upload.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(CashbackItem.decode(""), getString(R.string.foto_profil));
                returnIntent.putExtra(Attribute.decode(""), dataJson.toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        try {
            // Shows a previously stored photo: when one field of this extra is non-empty, the
            // value under another key is loaded into the preview by ImageLoader.
            JSONObject dummyJ = new JSONObject(getIntent().getStringExtra(BankAccount.decode("")));
            if (!dummyJ.getString(BluetoothEntry.decode("")).equalsIgnoreCase("")) {
                ImageLoader.getInstance().displayImage(dummyJ.getString(BankAccount.decode("")), imagePreview);
                hasPhoto = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 100: photo taken through openCamera, 9162: image picked through Crop
        switch (requestCode) {
            case 100:
                // The camera wrote into the file created in openCamera, so the preview and upload
                // read it back through photoPath rather than through the returned intent.
                if (resultCode == Activity.RESULT_OK) {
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
                // A cancelled gallery pick does nothing, with no toast.
                if (resultCode == RESULT_OK) {
                    imagePreview.setImageURI(data.getData());

                    try {
                        // AppUtils.getPath turns the content URI into a file path; on
                        // URISyntaxException the error is only logged and nothing is uploaded.
                        uploadPhoto(new File(AppUtils.getPath(context, data.getData())));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    void openCamera() {
        // Without camera permission only an explanatory dialog is shown and the camera is not
        // launched.
        if (AppUtils.checkCameraPermission(context)) {
            Intent intent = new Intent(BluetoothEntry.decode(""));
            File photo = AppUtils.getOutputFile(1);
            // Recorded before launching, because the camera result for request 100 carries no path
            // of its own.
            photoPath = photo.getAbsolutePath();
            Log.d(BankAccount.decode(""), photoPath);
            // The file is handed to the camera app as a FileProvider content URI, whose authority
            // is the package name plus a suffix, instead of a raw file URI.
            intent.putExtra(BluetoothEntry.decode(""), android.support.v4.content.FileProvider.getUriForFile
                    (context, context.getApplicationContext().getPackageName() + BankAccount.decode(""),
                            photo));
            startActivityForResult(intent, 100);
        } else {
            uiHelper.showTextDialog(context.getString(R.string.dns), context.getString(R.string.dnsi));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it if the activity is destroyed while the camera app is in
        // front.
        outState.putString("photoPath", photoPath);
    }



    void uploadPhoto(final File selectedFile) {
        // size in KB
        int file_size = Integer.parseInt(String.valueOf(selectedFile.length() / 1024));

        // Keeps the tail of the path starting at the last occurrence of the string from
        // BankAccount.decode, with that string included.
        String fileName = selectedFile.getAbsolutePath().substring(selectedFile.getAbsolutePath().lastIndexOf(BankAccount.decode("")));

        // Uploads only when the file is under 5000 KB and its tail appears within the string from
        // BluetoothEntry.decode; otherwise the else branch shows a dialog.
        if (file_size < 5000 && BluetoothEntry.decode("").contains(fileName)) {
            RequestParams params = new RequestParams();

            params.put(BankAccount.decode(""), BluetoothEntry.decode(""));
            params.put(BankAccount.decode(""), appHelper.getString2(""));
            params.put(BluetoothEntry.decode(""), appHelper.getString2(""));
            params.put(BankAccount.decode(""), getIntent().getStringExtra(BluetoothEntry.decode("")));

            try {
                // If the file cannot be opened, the exception is only logged and the request is
                // still sent without the file part.
                params.put(BankAccount.decode(""), selectedFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Start shows the progress text, progress updates it, and finish hides it again; the
            // failure listener is passed as null.
            ApiClient2.postWithProgress(context, "", params, new ApiClient2.StartListener() {
                @Override
                public void onStart() {
                    progressText.setVisibility(View.VISIBLE);
                }
            }, new ApiClient2.ProgressListener() {
                @Override
                public void onProgress(long current, long max) {
                    // Percentage is current over max times 100, truncated to int, for example 768
                    // of 1024 bytes gives 75; with max 0 the double division yields NaN or
                    // infinity before the cast.
                    progressText.setText(String.format(LocationRecord.decode(""), (int) (((double) current / (double) max) * 100)));
                }
            }, new ApiClient2.SuccessListener() {
                @Override
                public void onSuccess(String arg0) {
                    try {
                        JSONObject json = new JSONObject(arg0);
                        // When the status field matches the expected value, the returned value
                        // replaces the old entry in dataJson and hasPhoto is set; otherwise the
                        // server's message is shown in a dialog.
                        if (json.getString(DialogHelper.decrypt("")).equalsIgnoreCase(XorStrings.decode(""))) {
                            dataJson.remove(DialogHelper.decrypt(""));
                            dataJson.put(XorStrings.decode(""), json.getString(DialogHelper.decrypt("")));
                            hasPhoto = true;
                        } else {
                            uiHelper.showTextDialog(XorStrings.decode(""), json.getString(DialogHelper.decrypt("")));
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
            uiHelper.showTextDialog(BluetoothEntry.decode(""), BankAccount.decode(""));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including Up, closes the screen without calling setResult, so the
        // caller gets RESULT_CANCELED and none of the upload's changes to dataJson.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
