/*
 * Lets the user pick a security question from a list sent by the server, type an answer and save
 * it, then moves on to the main screen once the server accepts it. onCreate binds the views and at
 * once posts a request through ApiClient2.postSecure to fetch the questions. It fills the spinner
 * from the response, with a placeholder entry kept at position 0. The save button checks that a
 * real question is chosen and the answer is not empty before it posts a second request with the
 * chosen question's key and the answer. Both requests show a wait dialog on start and dismiss it
 * on finish, and pressing back only shows a reminder instead of closing the screen.
 */
package com.prilarel.paytren.Other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder94;
import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.adapter.SpinnerAdapter2;
import com.prilarel.paytren.model.ArticleItem;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.StatusRecord;
import com.prilarel.paytren.model.TextUnscrambler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestionActivity extends AppCompatActivity {
    Spinner questionSpinner;
    EditText answerInput;
    Button submitButton;
    Context context;

    DialogHelper dialogHelper;
    PrefsManager sessionHelper;

    /**
     * Backs the spinner adapter, so a spinner position equals an index here; after a good load,
     * index 0 is the placeholder and means no question has been chosen.
     */
    ArrayList<KeyValue> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);

        context = this;
        dialogHelper = new DialogHelper(context);
        sessionHelper = new PrefsManager(context);
        questionSpinner = (Spinner)findViewById(R.id.sp_pertanyaan);
        answerInput = (EditText)findViewById(R.id.et_jawaban);
        submitButton = (Button)findViewById(R.id.btn_simpan);

        // The question fetch sends an AuthPayload built from the context plus one extra field.
        AuthPayload payload = new AuthPayload(context);
        payload.putString(Invoice.decode(""), LicenseInfo.decode(""));

        ApiClient2.postSecure(context,
                "",
                payload.toString(),
                new ApiClient2.StartListener() {
                    @Override
                    public void onStart() {
                        dialogHelper.showWaitDialog();
                    }
                },
                new ApiClient2.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try{
                            JSONObject data = new JSONObject(response);
                            // The status field is compared without regard to case; on a match the
                            // question list is rebuilt, otherwise the server's message field is
                            // shown in a text dialog.
                            if(data.getString(XorStringCodec.xorString("")).equalsIgnoreCase(ArticleItem.decode(""))){
                                JSONArray questions = data.getJSONArray(XorStringCodec.xorString(""));
                                // Clearing first keeps a second response from adding duplicate
                                // entries, and adding the placeholder before the loop keeps it at
                                // position 0, which the submit check relies on.
                                SecurityQuestionActivity.this.questions.clear();
                                SecurityQuestionActivity.this.questions.add(new KeyValue("", getString(R.string.pilih_salah_satu)));
                                for(int i = 0; i < questions.length(); i++){
                                    JSONObject q = questions.getJSONObject(i);
                                    // Each question becomes a KeyValue whose key is sent back on
                                    // submit and whose value is the label the spinner shows.
                                    SecurityQuestionActivity.this.questions.add(new KeyValue(q.getString(""), q.getString(ArticleItem.decode(""))));
                                }
                                SpinnerAdapter2 questionsAdapter = new SpinnerAdapter2(context,R.layout.list_spinner , SecurityQuestionActivity.this.questions);
                                questionSpinner.setAdapter(questionsAdapter);
                            }
                            else{
                                dialogHelper.showTextDialog(XorStringCodec.xorString(""), data.getString(ArticleItem.decode("")));
                            }
                        }
                        catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                },null,
                new ApiClient2.FinishListener() {
                    @Override
                    public void onFinish() {
                        dialogHelper.dismissProgress();
                    }
                });



        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // s records any validation failure, so both errors are shown on one tap instead of
                // stopping at the first.
                boolean s=false;
                if(questionSpinner.getSelectedItemPosition() == 0){
                    // Marking the error needs the spinner's selected row to be a TextView, which
                    // depends on the row layout given to SpinnerAdapter2.
                    TextView errorText = (TextView)questionSpinner.getSelectedView();
                    errorText.setError(getString(R.string.pilih_salah_satu));
                    s=true;
                }
                if(answerInput.getText().length() == 0){
                    answerInput.setError(getString(R.string.required));
                    answerInput.requestFocus();
                    s=true;
                }
                if(!s){
                    AuthPayload payload = new AuthPayload(context);
                    payload.putString(StatusRecord.decode(""), XorDecoder94.decode(""));
                    // The cast holds because the adapter was built from the questions list of
                    // KeyValue items; the key, not the label, identifies the question to the
                    // server.
                    payload.putString(StatusRecord.decode(""), ((KeyValue)questionSpinner.getSelectedItem()).getKey());
                    payload.putString(XorDecoder94.decode(""), answerInput.getText().toString());
                    ApiClient2.postSecure(context,
                            "",
                            payload.toString(),
                            new ApiClient2.StartListener() {
                                @Override
                                public void onStart() {
                                    dialogHelper.showWaitDialog();
                                }
                            },
                            new ApiClient2.SuccessListener() {
                                @Override
                                public void onSuccess(String response) {
                                    try{
                                        JSONObject recv = new JSONObject(response);
                                        // On success an alert is shown whose button opens
                                        // MainActivity; any other status shows the server's
                                        // message in a text dialog and leaves the form as it is.
                                        if(recv.getString(IndexedLabel.decode("")).equalsIgnoreCase(TextUnscrambler.decode(""))){
                                            dialogHelper.showAlert(IndexedLabel.decode(""), recv.getString(TextUnscrambler.decode("")), false, IndexedLabel.decode(""),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(context, MainActivity.class);
                                                            startActivity(intent);
                                                            // Finishing takes this screen off the back stack, so
                                                            // back from MainActivity does not return to it.
                                                            SecurityQuestionActivity.this.finish();
                                                        }
                                                    });
                                        }
                                        else{
                                            dialogHelper.showTextDialog(TextUnscrambler.decode(""), recv.getString(IndexedLabel.decode("")));
                                        }
                                    }
                                    catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            },null,new ApiClient2.FinishListener() {
                                @Override
                                public void onFinish() {
                                    dialogHelper.dismissProgress();
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never closes the screen; the user can only
        // leave through a successful save.
        dialogHelper.showTextDialog(Invoice.decode(""), getString(R.string.mohon_lengkapi_pertanyaan_keamanan));
    }
}
