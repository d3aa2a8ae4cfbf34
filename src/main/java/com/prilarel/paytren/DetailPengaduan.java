/*
 * Displays the detail of one pengaduan record. On creation it builds an ApiClient and a
 * DialogHelper, then asks fetchDetail for the record named by the "id" intent extra. The success
 * callback parses the reply as JSON and reads its "pengaduan" object.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPengaduan extends AppCompatActivity {

    Context context;
    ApiClient apiClient;
    DialogHelper messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pengaduan);
        context = this;

        apiClient = new ApiClient(context);
        messageDialog = new DialogHelper(context);


        // When the launching intent carries no "id" extra, getStringExtra yields null and that
        // null is what fetchDetail receives.
        apiClient.fetchDetail(getIntent().getStringExtra("id"), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String message) {
                try {

                    // A reply that is not JSON, or that lacks a "pengaduan" object, throws
                    // JSONException, which is only printed.
                    JSONObject body = new JSONObject(message);
                    JSONObject pengaduan = body.getJSONObject("pengaduan");
                    if (pengaduan.has("komen")) {
                        pengaduan.getJSONArray("komen");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });
    }

}
