/*
 * Activity for composing and sending a test request. onCreate binds the views, fills the request
 * field with a sample login JSON object, and lets the user add or delete key/value parameter rows.
 * When the JSON option is selected, submit turns those rows into a JSON body and passes it to
 * ApiClient2.postJsonOptions. The listeners show a wait dialog at the start, write the result into
 * responseView and dismiss the dialog at the finish. All of this shares the views bound in
 * onCreate, so the listeners rely on onCreate having run first.
 */
package com.prilarel.paytren.Utility;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.TransactionRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient extends AppCompatActivity {

    EditText urlField,requestField;
    TextView responseView;
    Context context;
    /**
     * Shows the wait dialog when a request starts and dismisses it when the request finishes.
     */
    DialogHelper callbackHelper;
    RadioButton postRadio,getRadio,jsonRadio;
    CheckBox encryptRequestBox,encryptResponseBox;

    Button addButton;
    /**
     * Each child is an inflated view_param row holding et_key and et_value, and submit reads the
     * children in display order.
     */
    LinearLayout paramContainer;
    ArrayList<Dividers> requestParams = new ArrayList<>();

    @Override
    protected  void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest_client);
        urlField = (EditText) findViewById(R.id.et_url);
        requestField=(EditText) findViewById(R.id.et_request);
        responseView=(TextView) findViewById(R.id.tv_response);

        // Kept in a field so the anonymous listeners can inflate rows and build the dialog helper
        // from the activity.
        context=this;
        callbackHelper = new DialogHelper(context);

        paramContainer=(LinearLayout) findViewById(R.id.ll_param);


        postRadio = (RadioButton) findViewById(R.id.rb_post);
        getRadio = (RadioButton) findViewById(R.id.rb_get);
        jsonRadio = (RadioButton) findViewById(R.id.rb_json);

        encryptRequestBox=(CheckBox) findViewById(R.id.cb_encreq);
        encryptResponseBox=(CheckBox) findViewById(R.id.cb_encres);

        Crypto cipherHelper = new Crypto();

        // Sample login body whose keys come from string resources; the sig and id values are
        // Crypto.hash results of xorString outputs.
        JSONObject json = new JSONObject();
        try{
            json.put(context.getString(R.string.cmd),context.getString(R.string.login_cap));
            json.put(context.getString(R.string.uid), IndexedLabel.decode(""));
            json.put(context.getString(R.string.sig),
                    cipherHelper.hash(XorStringCodec.xorString("")));
            json.put(context.getString(R.string.imei_), IndexedLabel.decode(""));
            json.put(context.getString(R.string.id),
                    cipherHelper.hash(XorStringCodec.xorString("")));
        }catch(JSONException e){
            e.printStackTrace();
        }
        // Submit builds its body from the parameter rows, not from this text.
        requestField.setText(json.toString());


        addButton=(Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                final View row = LayoutInflater.from(context).inflate(R.layout.view_param,null);
                ((ImageButton) row.findViewById(R.id.ib_hapus))
                        .setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                // The row is final and captured, so each delete button removes
                                // only the row it was inflated with.
                                paramContainer.removeView(row);
                            }

                        });
                paramContainer.addView(row);
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Only the JSON option sends anything.
                if(jsonRadio.isChecked()){
                    JSONObject json = new JSONObject();
                    // A key repeated in later rows replaces the earlier value, so rows (a,1) and
                    // (a,2) give {"a":"2"}.
                    for(int i=0;i<paramContainer.getChildCount();i++){
                        EditText keyText = (EditText) paramContainer.getChildAt(i).findViewById(R.id.et_key);
                        EditText valText = (EditText) paramContainer.getChildAt(i).findViewById(R.id.et_value);

                        try{
                            json.put(keyText.getText().toString(),valText.getText().toString());
                        }catch (JSONException e){
                            // A failed put is logged and the loop continues with the next row.
                            e.printStackTrace();
                        }
                    }
                    Log.d(LoginSnackbar.decode(""),
                            new StringBuilder().insert(0,TransactionRecord.decode(""))
                            .append(json.toString()).toString());
                    // Passes the URL text, the body and both checkbox states; the two null
                    // arguments sit between the listeners.
                    ApiClient2.postJsonOptions(context,urlField.getText().toString(),json.toString(),
                            encryptRequestBox.isChecked(),encryptResponseBox.isChecked(),new ApiClient2
                            .StartListener(){

                        @Override
                        public void onStart(){
                            callbackHelper.showWaitDialog();
                        }

                            },null,new ApiClient2.SuccessListener(){
                        @Override
                        public void onSuccess(String result){
                            // Shows the raw result string as returned by the success callback.
                            responseView.setText(result);
                        }
                            },null, new ApiClient2.FinishListener() {
                        @Override
                        public void onFinish(){
                            callbackHelper.dismissProgress();
                        }
                            });
                }else if(postRadio.isChecked()){

                }else if(getRadio.isChecked()){

                }
            }


        });




    }

}
