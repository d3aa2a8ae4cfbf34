/*
 * Lets the user send balance to another DOKU ID, and, through a separate confirm button, opens an
 * upgrade page in a WebView that can take files or camera photos. Submitting checks both inputs,
 * looks the ID up with checkDokuId and shows a confirmation with the recipient and amount. It then
 * asks for a numeric PIN and calls transferDoku, then getTransferResult, in nested callbacks, and
 * finishes the activity from the success dialog. The amount field reformats itself while typing
 * and caps at 5,000,000. FileChooserChromeClient stores the WebView's file callback in a field and
 * starts a chooser with request code FCR; onActivityResult later answers that stored callback.
 */
package com.prilarel.paytren.Transaksi.Doku;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.XorDecoder24;
import com.prilarel.paytren.Utility.XorDecoder94;
import com.prilarel.paytren.adapter.XorStrings;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.FieldKeys;
import com.prilarel.paytren.model.PlainTextCodec;
import com.prilarel.paytren.model.RecentNumber;
import com.prilarel.paytren.model.TitledCodeRecord;
import com.prilarel.paytren.model.XorDecoderAf;
import com.prilarel.paytren.model.XorDecoderAl;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DokuTransferFragment extends Fragment {
    private TransferListener listener;


    private static final String logTag = "";
    /**
     * Request code used both when launching the chooser and when matching its result; only results
     * with this code reach the stored WebView callbacks.
     */
    private final static int FCR = 1;
    /**
     * dokuId and amount are captured when submit is pressed and read again by the later nested
     * callbacks, so those callbacks see the values typed at submit time.
     */
    String dokuId;
    /**
     * Holds the amount as shown in the field, with the grouping separators added by the text
     * watcher; every use strips them with replaceAll before parsing.
     */
    String amount;
    String token;
    Context context;
    DialogHelper dialogHelper;
    ApiClient api;

    /**
     * Set by the chooser when a photo file is created, and used by onActivityResult when the
     * camera returns no result intent.
     */
    private String photoPath;

    EditText idInput;
    EditText amountInput;
    TextView labelText;
    TextView infoText;
    TextView activityText;
    Button submitButton;
    Button confirmButton;
    WebView webView;

    private String param1Value;
    private String param2Value;

    /**
     * filePathCallback serves API 21 and up, and fileCallback serves older versions. Each is
     * cleared after it gets its value, so at most one result is delivered per chooser.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> fileCallback;
    private Uri cameraUri = null;
    public DokuTransferFragment() {
    }


    /**
     * On API 21 and up, a result with code FCR goes to filePathCallback. The value is null when
     * the user cancels, the stored photoPath when the camera returns no intent, and otherwise the
     * intent's data string. Other request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        if(Build.VERSION.SDK_INT >= 21){
            if(requestCode == FCR && filePathCallback != null){
                Uri[] results = null;

                //Check if response is positive
                if(resultCode== Activity.RESULT_OK){
                    if (intentData == null) {
                        //Capture Photo if no image available
                        if (photoPath != null) {
                            results = new Uri[]{Uri.parse(photoPath)};
                        }
                    } else {
                        String dataString = intentData.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // The callback is answered even with null, because a WebView whose file callback
                // is never answered will not open another chooser.
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
                return;
            }
            super.onActivityResult(requestCode, resultCode, intentData);
        }else{
            // Below API 21, only versions up to 19 are handled here, using the single-Uri
            // callback. Results with another code, or with no pending callback, go to the
            // superclass.
            if(Build.VERSION.SDK_INT <= 19){
                if (requestCode != FCR || fileCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intentData);
                    return;
                }

                if (requestCode == FCR) {
                    if (null == fileCallback) return;
                    Uri result = null;
                    // Intent data takes priority over cameraUri. Any exception shows a long toast
                    // with the exception text and delivers null.
                    try {
                        if (intentData != null)
                            result = intentData.getData();
                        else if (cameraUri != null)
                            result = cameraUri;
                    } catch (Exception e) {
                        Toast.makeText(context.getApplicationContext(),
                                BandaraJsonKeys.decode("")
                                        + e, Toast.LENGTH_LONG).show();
                        result = null;
                    }
                    fileCallback.onReceiveValue(result);
                    // Clearing the callback stops a repeated result from reaching a callback that
                    // was already answered.
                    fileCallback = null;
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString("");
            param2Value = getArguments().getString("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_doku_transfer, container, false);
        context = getActivity();
        dialogHelper = new DialogHelper(context);
        api = new ApiClient(context);
        idInput = (EditText)v.findViewById(R.id.editText11);
        amountInput = (EditText)v.findViewById(R.id.editText12);

        submitButton = (Button)v.findViewById(R.id.button14);
        confirmButton = (Button)v.findViewById(R.id.button15);
        labelText = (TextView)v.findViewById(R.id.textView276);
        infoText = (TextView)v.findViewById(R.id.textView277);
        activityText = (TextView)v.findViewById(R.id.textView278);
        webView = (WebView)v.findViewById(R.id.wv_upgradedoku);

        // At start, only the input fields, the label texts and the submit button are visible; a
        // successful upgrade reply later reveals the WebView.
        activityText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is left alone. Otherwise the decoded pattern is removed, and the
                // rest must parse as an int, or Integer.parseInt throws NumberFormatException.
                if(s.length()>0){
                    String value = s.toString().replaceAll(RecentNumber.decode(""),
                            "");

                    // A German number format groups thousands with dots, so 1234567 is shown as
                    // 1.234.567.
                    DecimalFormat format =
                            (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

                    String text;
                    // Example: an entry that parses to 7000000 exceeds the cap, so the field
                    // becomes 5.000.000 and a long toast shows the maximum text.
                    if(Integer.parseInt(value) > 5000000) {
                        text = format.format(5000000);

                        Toast.makeText(context,context.getString(R.string.maxtrf)+text+
                                ApiStrings.decode(""),
                                Toast.LENGTH_LONG).show();
                    } else {
                        text = format.format(Integer.parseInt(value));
                    }
                    // Removing the watcher around setText keeps the reformatting from calling
                    // afterTextChanged again and looping. Moving the cursor to the end keeps
                    // typing at the end of the number.
                    amountInput.removeTextChangedListener(this);
                    amountInput.setText(text);
                    amountInput.addTextChangedListener(this);
                    amountInput.setSelection(amountInput.getText().length());
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the token to upgradeDoku. Only when the reply's status field matches the
                // decoded value are the WebView shown and the reply's URL loaded; any other reply
                // leaves the screen as it was.
                api.upgradeDoku(token, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if(obj.getString(PlainTextCodec.decode(""))
                                    .equalsIgnoreCase(Dividers.decode(""))){
                                activityText.setVisibility(View.GONE);
                                confirmButton.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);


                                // JavaScript and file access are switched on so the page can run
                                // scripts and offer file inputs, and overview mode fits the page
                                // to the view width.
                                WebSettings webSettings = webView.getSettings();
                                // Configure the webview
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setLoadWithOverviewMode(true);
                                webSettings.setAllowFileAccess(true);
                                webView.setBackgroundColor(0x00000000);

                                // The WebViewClient decides where links open, and the chrome
                                // client supplies the file chooser for the page's file inputs.
                                webView.setWebViewClient(new UpgradeWebViewClient());
                                webView.setWebChromeClient(new FileChooserChromeClient());

                                // API 19 and up get a hardware layer, API 11 to 18 a software
                                // layer, and older versions keep the default.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    // chromium, enable hardware acceleration
                                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                                } else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19) {
                                    // older android version, disable hardware acceleration
                                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                }

                                webView.loadUrl(obj.getString(PlainTextCodec.decode("")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked independently, so both errors can show at once. Focus
                // then ends on the amount field, because it is requested last.
                dokuId = idInput.getText().toString();
                amount = amountInput.getText().toString();
                boolean cancel= false;

                if(dokuId.isEmpty()){
                    idInput.setError(context.getString(R.string.iniddoku));
                    idInput.requestFocus();
                    cancel = true;
                }
                if(amount.isEmpty()){
                    amountInput.setError(context.getString(R.string.innomtrf));
                    amountInput.requestFocus();
                    cancel = true;
                }

                if(!cancel){
                    // The lookup runs only when both fields are filled. A reply without the
                    // expected objects or keys throws JSONException, which is printed, and no
                    // dialog appears.
                    api.checkDokuId(dokuId, new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONObject jsObj = obj.getJSONObject(XorDecoder94.decode(""));
                                // Kept final so that the success dialog, built several callbacks
                                // later, can show the recipient name.
                                final String recipient = jsObj.getString("");
                                dialogHelper.showNegativeConfirmDialog(context.getString(R.string.qkonftrf),
                                        context.getString(R.string.trfkonfdoku)+
                                                XorDecoderAf.decode(
                                                "")+
                                                context.getString(R.string.iddoku)+dokuId+ XorDecoder94.decode(
                                                "")+
                                                context.getString(R.string.atasnama)+
                                                obj.getJSONObject(XorDecoderAf.decode("")).getString(
                                                        "")+ XorDecoder94.decode(
                                                "")+
                                                context.getString(R.string.nominal_transfer)+ AppUtils.formatCurrency(Integer.parseInt(
                                                amount.replaceAll(XorDecoderAf.decode(""), "")
                                        ))+ XorDecoder94.decode(
                                                "")+
                                                context.getString(R.string.potongsaldodoku)+ AppUtils.formatCurrency(Integer.parseInt(
                                                amount.replaceAll(XorDecoderAf.decode(""), "")
                                        )),
                                        context.getString(R.string.lanjutkan), context.getString(R.string.batal),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A PIN field with a number keyboard whose
                                                // characters are masked by the password
                                                // transformation.
                                                final EditText input = new EditText(context);
                                                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                                dialogHelper.showInputDialog(context.getString(R.string.inpinpay),
                                                        input, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // transferDoku receives the stripped amount, the PIN
                                                                // as typed, the token and the looked-up ID, in that
                                                                // order.
                                                                api.transferDoku(amount.replaceAll(XorStrings.decode(
                                                                        ""), ""), input.getText().toString(), token, dokuId,
                                                                        new ApiClient.ResponseCallback() {
                                                                            @Override
                                                                            public void onResponse(String response) {
                                                                                try {
                                                                                    JSONObject obj = new JSONObject(response);
                                                                                    // Only a status matching the decoded value leads on
                                                                                    // to getTransferResult, with an id read from the
                                                                                    // same reply; any other status shows nothing.
                                                                                    String status = obj.getString(Category.decode(""));
                                                                                    if(status.equalsIgnoreCase(XorDecoder24.decode("")))
                                                                                    {
                                                                                        api.getTransferResult(obj.getString(Category.decode("")),
                                                                                                new ApiClient.ResponseCallback() {
                                                                                                    @Override
                                                                                                    public void onResponse(String response) {
                                                                                                        // The contents of the result reply are not read: the
                                                                                                        // success dialog is built from the locally held ID,
                                                                                                        // recipient and amount.
                                                                                                        dialogHelper.showConfirmDialog(context.getString(R.string.infotrf),
                                                                                                                context.getString(R.string.trfsaldoiddoku)+ TitledCodeRecord.decode(
                                                                                                                        "")+dokuId+ AqiqahPackage.decode(
                                                                                                                        "")+recipient+ TitledCodeRecord.decode(
                                                                                                                        "")+
                                                                                                                        context.getString(R.string.nominal)+ AppUtils.formatCurrency(Integer.parseInt(amount.replaceAll(AqiqahPackage.decode(
                                                                                                                        ""), ""))
                                                                                                                )+ TitledCodeRecord.decode(
                                                                                                                        "")+context.getString(R.string.sukses),
                                                                                                                context.getString(R.string.btnsv),
                                                                                                                new DialogInterface.OnClickListener() {
                                                                                                                    // Finishing the host activity closes the whole
                                                                                                                    // transfer screen once the user acknowledges
                                                                                                                    // success.
                                                                                                                    @Override
                                                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                                                        ((Activity)context).finish();
                                                                                                                    }
                                                                                                                });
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
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        return v;
    }

    /**
     * Builds a file name from a timestamp formatted with a decoded pattern and creates the file in
     * the public Pictures directory. createTempFile adds a unique part to the name, so calls
     * within the same second do not collide. It throws IOException when the file cannot be created
     * there.
     */
    private File createImageFile() throws IOException
    {
        @SuppressLint("SimpleDateFormat") final String timeStamp = new SimpleDateFormat(ViewFactory.xorDecode(
                "")).format(new Date());
        final String imageFileName = BandaraJsonKeys.decode("") + timeStamp + ViewFactory.xorDecode(
                "");
        final File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName,
                BandaraJsonKeys.decode(""), storageDir);
    }

    public class FileChooserChromeClient extends WebChromeClient{
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams){
            // A chooser that is still pending is answered with null first, so the WebView is
            // released from it before the new callback is stored.
            if(DokuTransferFragment.this.filePathCallback !=
                    null){
                DokuTransferFragment.this.filePathCallback.onReceiveValue(null);
            }
            DokuTransferFragment.this.filePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(AltXorStringDecoder.decode(""));
            // A camera option is offered only when some activity resolves the intent and a photo
            // file could be created; otherwise takePictureIntent becomes null and only content
            // selection remains.
            if(takePictureIntent.resolveActivity(context.getPackageManager()) !=
                    null){
                File photoFile = null;
                try{
                    photoFile = createImageFile();
                    takePictureIntent.putExtra(ActionKeys.decode(""),DokuTransferFragment.this.photoPath);
                }catch(IOException ex){
                    //Error Log
                    Log.e(logTag , AltXorStringDecoder.decode(""), ex);
                }

                if(photoFile!=null){
                    // The stored path combines a decoded prefix with the file's absolute path, so
                    // onActivityResult can parse it straight into a Uri.
                    DokuTransferFragment.this.photoPath
                            = ActionKeys.decode("")+
                            photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(AltXorStringDecoder.decode(
                            ""), Uri.fromFile(photoFile));
                }else{
                    takePictureIntent = null;

                }

            }

            // The content-selection intent is the chooser's main target, and the camera intent,
            // when present, is passed as an extra initial intent.
            Intent contentSelectIntent = new Intent(ActionKeys.decode(""));
            contentSelectIntent.addCategory(AltXorStringDecoder.decode(
                    ""));
            contentSelectIntent.setType(ActionKeys.decode(""));

            Intent[] intentArray;
            if(takePictureIntent !=null){
                intentArray = new Intent[]{takePictureIntent};
            }else{
                // An empty array keeps the chooser extra non-null when no camera option is
                // available.
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(AltXorStringDecoder.decode(""));
            chooserIntent.putExtra(ActionKeys.decode(""),
                    contentSelectIntent);
            chooserIntent.putExtra(AltXorStringDecoder.decode(""),
                    ActionKeys.decode(""));
            chooserIntent.putExtra(AltXorStringDecoder.decode(""),
                    intentArray);


            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult. Returning true tells the WebView that the stored callback will be
            // answered.
            startActivityForResult(chooserIntent, FCR);
            return true;
        }
    }

    public class UpgradeWebViewClient extends WebViewClient{
        /**
         * This field is never assigned in the shown code.
         */
        ProgressDialog loadingDialog;

        public UpgradeWebViewClient(){
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.contains(XorDecoderAl.decode(""))){
                Intent i = new Intent(FieldKeys.decode(""), Uri.parse(url));
                view.getContext().startActivity(i);
                return true;
            }else{
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page that finishes loading in the upgrade WebView and then loads a
            // decoded URL into it.
            DokuTransferFragment.this.webView.loadUrl(FieldKeys.decode(""));

            try{
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement TransferListener throws at once, so only
        // such hosts can show this fragment.
        if (context instanceof TransferListener) {
            listener = (TransferListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + ViewFactory.xorDecode(""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach keeps the fragment from holding the activity after it
        // leaves.
        listener = null;
    }

    public interface TransferListener {
    }
}
