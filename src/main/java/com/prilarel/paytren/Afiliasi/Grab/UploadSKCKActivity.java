/*
 * Works in three steps. The upload button opens the gallery picker, and onActivityResult turns the
 * picked image into a file that upload posts, with the driver's id, while showing the percentage
 * sent. The success callback then sets the flag that lets Simpan close the screen.
 */
package com.prilarel.paytren.Afiliasi.Grab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.model.City;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;

/**
 * Completes a driver's documents from the status page: the police certificate (SKCK) is picked from
 * the gallery and uploaded for the driver DetailStatusActivity names; Simpan closes once it is sent.
 */
public class UploadSKCKActivity extends AppCompatActivity {
    Context context;
    DialogHelper dialogHelper;
    ImageView imagePreview;
    TextView progressText;
    /**
     * Set only in the upload's success callback; while it is false, Simpan shows the SKCK hint
     * instead of closing.
     */
    boolean uploaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_skck);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        dialogHelper = new DialogHelper(context);
        imagePreview = (ImageView) findViewById(R.id.iv_preview);
        progressText = (TextView) findViewById(R.id.tv_progressUpload);
        findViewById(R.id.btn_uploadFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crop starts the picker with request code Crop.REQUEST_PICK, which
                // onActivityResult checks for.
                Crop.pickImage(UploadSKCKActivity.this);
            }
        });
        findViewById(R.id.btn_simpan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploaded) {
                    finish();
                } else {
                    dialogHelper.showTextDialog(getString(R.string.skck), getString(R.string.unggah_foto_skck));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // The preview is shown before the path lookup, so it appears even when the upload
            // never starts.
            imagePreview.setImageURI(data.getData());
            try {
                // If the content URI cannot be mapped to a path, or the file is missing, the error
                // is only printed: nothing is sent and uploaded stays false.
                upload(new File(AppUtils.getPath(context, data.getData())));
            } catch (URISyntaxException | FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    void upload(File file) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("id", getIntent().getStringExtra(City.decode("")));
        // RequestParams.put with a File throws FileNotFoundException when the file does not exist,
        // and upload passes that on to its caller.
        params.put("skck", file);
        ApiClient2.postWithProgress(context, "", params, null, new ApiClient2.ProgressListener() {
            @Override
            public void onProgress(long current, long max) {
                // Math.max keeps a total of 0 from causing a division by zero; with 512 of 2048
                // sent, the label reads 25%.
                progressText.setText((int) (current * 100 / Math.max(max, 1)) + "%");
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                // No message is shown on success; the flag only changes what Simpan does next.
                uploaded = true;
            }
        }, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
