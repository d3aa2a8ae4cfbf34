/*
 * Lets the user pick a balance source and pay for something described by the launching intent's
 * extras. onCreate builds the option rows, fills the total and detail text from extras and wires
 * three listeners: the detail toggle, row selection and the pay button. It ends by calling
 * loadBalance, which fills in the rows' balances asynchronously. Row selection stores the chosen
 * option and its balance, which the pay button then checks against the total. If the balance is
 * enough, the pay button asks for a PIN and hands off to one of the four submit methods, chosen by
 * an intent extra; each ends by returning to MainActivity.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.DockActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Ferry.MenuFerryFragment;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Transaksi.deposit.VirtualAccountFragment;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.BankAdapter;
import com.prilarel.paytren.model.AddressKeys;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.City;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.ExtraKeys;
import com.prilarel.paytren.model.Label;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.MenuItem3;
import com.prilarel.paytren.model.PlainTextCodec;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.Quota;
import com.prilarel.paytren.model.StringDecoder;
import com.prilarel.paytren.model.XorDecoder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends android.support.v7.app.AppCompatActivity{

    Context context;
    BankAdapter adapter;
    ListView listView;
    /**
     * Null until the user taps a row; while it is null the pay button does nothing at all.
     */
    BankItem selectedOption;
    /**
     * Index 0 is always the main balance row and index 1 exists only when hasBalanceOption is
     * true; loadBalance writes to these fixed positions.
     */
    ArrayList<BankItem> options = new ArrayList<BankItem>();
    TextView detailText,detailToggle,totalText,payAmountText;
    /**
     * Total in the main currency's units, set once in onCreate; calcUnits converts it for the
     * second option type.
     */
    int totalAmount =0;
    /**
     * Copied from the tapped row, so it stays 0 if no row has been tapped and reflects whatever
     * the row held at tap time.
     */
    int balance = 0;
    /**
     * The true default is always overwritten in onCreate by the intent extra, whose own default is
     * false.
     */
    boolean hasBalanceOption = true;
    Button payButton;
    ApiClient apiClient;
    Intent intent;
    DialogHelper dialogHelper;
    PrefsManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Gson gson = new Gson();

        context = this;
        apiClient = new ApiClient(context);
        session = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);

        detailText = (TextView) findViewById(R.id.tv_detail);
        detailToggle = (TextView) findViewById(R.id.tv_showdetail);
        totalText = (TextView) findViewById(R.id.tv_totalBayar);
        listView = (ListView) findViewById(R.id.lv_jenissaldo);
        payAmountText = (TextView) findViewById(R.id.tv_popayamount);
        payButton = (Button) findViewById(R.id.btn_bayar);

        intent = getIntent();

        // When the extra is absent this is false and the list holds only the main balance row.
        hasBalanceOption = intent.getBooleanExtra(AddressKeys.decode(""),false);
        // The balance text starts as a formatted zero and is replaced once loadBalance gets a
        // response.
        options.add(new BankItem("", getString(R.string.saldo), AppUtils.formatCurrency(0), R.drawable.ic_deposit_off));
        if(hasBalanceOption){
            options.add(new BankItem("", AqiqahPackage.decode(""), "",R.drawable.ic_deposit_off));
        }

        adapter = new BankAdapter(context,R.layout.list_pilihbank, options);
        listView.setAdapter(adapter);

        // The first branch reads a Product from JSON in an extra and adds its price;
        // Integer.parseInt throws NumberFormatException if the price string is not a plain
        // integer.
        if(intent.getStringExtra(AddressKeys.decode("")).equalsIgnoreCase(AqiqahPackage.decode("")) ||
                intent.getStringExtra(AddressKeys.decode("")).equalsIgnoreCase(AqiqahPackage.decode(""))){
            Product product = gson.fromJson(intent.getStringExtra(AddressKeys.decode("")),Product.class);
            totalAmount += Integer.parseInt(product.getPrice());
            totalText.setText(AppUtils.formatCurrency(totalAmount));
            // Shows the total in second-balance units, e.g. 1000 gives 1000 / 285.0 ≈ 3.51,
            // rounded up to 4.
            payAmountText.setText(calcUnits(totalAmount) + AqiqahPackage.decode(""));
            // The format string receives four values in order: product name, product id, another
            // intent extra and the formatted price.
            String details = String.format(AddressKeys.decode(""),
                    product.getName(),
                    product.getId(),
                    intent.getStringExtra(""),
                    AppUtils.formatCurrency(Integer.parseInt(product.getPrice())));
            detailText.setText(details);
            detailToggle.setVisibility(View.VISIBLE);
        }else if(intent.getStringExtra(AqiqahPackage.decode("")).equalsIgnoreCase(AddressKeys.decode("")) ||
                intent.getStringExtra(AqiqahPackage.decode("")).equalsIgnoreCase(AddressKeys.decode(""))){
            // The second branch takes the total directly from an int extra and falls back to 0 if
            // it is missing.
            totalAmount = intent.getIntExtra(AqiqahPackage.decode(""),0);
            totalText.setText(AppUtils.formatCurrency(totalAmount));
        }

        // Runs after both branches, so when this extra is present its text replaces any detail
        // string built above.
        if(intent.getStringExtra(AddressKeys.decode("")) != null){
            detailText.setText(intent.getStringExtra(AqiqahPackage.decode("")));
            detailToggle.setVisibility(View.VISIBLE);
        }

        detailToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link flips the detail between visible and gone and swaps its label between
                // the show and hide strings.
                if(detailText.getVisibility() == View.VISIBLE){
                    detailText.setVisibility(View.GONE);
                    detailToggle.setText(getString(R.string.tampilkan_detail));
                }else{
                    detailText.setVisibility(View.VISIBLE);
                    detailToggle.setText(R.string.sembunyikan_detail);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankAdapter adapter = (BankAdapter) parent.getAdapter();
                BankItem item = adapter.getItem(position);

                // Clears every row's flag before marking the tapped one, so at most one row is
                // selected; parent's adapter is the same instance as the field notified next.
                for(int i = 0; i < parent.getCount(); i++){
                    adapter.getItem(i).setSelected(false);
                }
                item.setSelected(true);

                PaymentActivity.this.adapter.notifyDataSetChanged();
                // A snapshot taken at tap time; if the user taps before loadBalance returns, this
                // is the row's value at that moment.
                balance = item.getBalance();
                selectedOption = item;
                payButton.setText(String.format(getString(R.string.bayar_menggunakan_),item.getName()));
                // The total label is shown as a currency amount for one option type and as a unit
                // count from calcUnits for the other.
                if((selectedOption).getType().equalsIgnoreCase("")){
                    totalText.setText(AppUtils.formatCurrency(totalAmount));
                }else if((selectedOption).getType().equalsIgnoreCase("")){
                    totalText.setText(calcUnits(totalAmount) + DialogHelper.decrypt(""));
                }

            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedOption != null){
                    boolean isBalanceDeficit = false;

                    // Both sides are compared in the same units: the main type compares
                    // totalAmount with the balance, the other type compares calcUnits(totalAmount)
                    // with the row's balance. If the type matches neither, the deficit stays false
                    // and the PIN dialog opens.
                    if((selectedOption).getType().equalsIgnoreCase("")){
                        isBalanceDeficit = totalAmount > balance;
                    }else if((selectedOption).getType().equalsIgnoreCase("")){
                        isBalanceDeficit = calcUnits(totalAmount) > ((selectedOption).getBalance());
                    }

                    if(!isBalanceDeficit){
                        // The PIN is read from the static DialogHelper.pinField when the dialog's
                        // button is clicked, not when the dialog opens.
                        dialogHelper.showPinDialog(getString(R.string.input_pin), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Gson gson = new Gson();

                                // The checks run in order and the first one that matches decides
                                // which submit method runs; if none matches, nothing is sent.
                                if(intent.getStringExtra(FlightBookingDetails.xorDecode("")).equalsIgnoreCase(PlainTextCodec.decode(""))){
                                    Product product = gson.fromJson(intent.getStringExtra(FlightBookingDetails.xorDecode("")), Product.class);
                                    submitPayment(product.getId(),intent.getStringExtra(""),selectedOption.getType(), DialogHelper.pinField.getText().toString());
                                }else if(intent.getStringExtra(PlainTextCodec.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))){
                                    Product product = gson.fromJson(intent.getStringExtra(PlainTextCodec.decode("")), Product.class);
                                    submitBill(product.getId(),intent.getStringExtra(""),selectedOption.getType(), DialogHelper.pinField.getText().toString());
                                }else if(intent.getStringExtra(FlightBookingDetails.xorDecode("")).equalsIgnoreCase(PlainTextCodec.decode(""))){
                                    submitTopUp(intent.getStringExtra(FlightBookingDetails.xorDecode("")),intent.getStringExtra(""),selectedOption.getType(), DialogHelper.pinField.getText().toString());
                                }else if(intent.getStringExtra(PlainTextCodec.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode("")) ||
                                        intent.getStringExtra(PlainTextCodec.decode("")).equalsIgnoreCase(FlightBookingDetails.xorDecode(""))){
                                    // Unlike the other three methods, submitRequest receives the
                                    // raw extra string and the PIN but not the selected payment
                                    // type.
                                    submitRequest(intent.getStringExtra(PlainTextCodec.decode("")),DialogHelper.pinField.getText().toString());
                                }
                            }
                        });
                    }else{
                        // For the main type, a shortfall offers a top-up screen: DockActivity is
                        // opened with VirtualAccountFragment's class name under request code 1.
                        // The other type only shows a message.
                        if(selectedOption.getType().equalsIgnoreCase("")){
                            dialogHelper.showConfirmDialog(LocationRecord.decode(""), getString(R.string.saldo_anda_tidak_mencukupi_untuk_melakukan_transaksi), getString(R.string.isi_ulang_saldo), getString(R.string.batal), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(context, DockActivity.class).putExtra(MenuItem3.decode(""), VirtualAccountFragment.class.getName().toString()), 1);
                                }
                            });
                        }else if(selectedOption.getType().equalsIgnoreCase("")){
                            dialogHelper.showMessage(ExtraKeys.decode(""),LocationRecord.decode(""));
                        }
                    }
                }
            }
        });
        // Called after the listeners are attached, so rows can be tapped before their balances
        // arrive.
        loadBalance();
    }

    /**
     * Requests balances with two session values, then writes both the display text and the numeric
     * balance into row 0, and into row 1 when it exists. It then refreshes the adapter and resizes
     * the list. On a JSONException the stack trace is printed and the rows keep their placeholder
     * values.
     */
    void loadBalance(){
        apiClient.getBalance(session.getString2(""), session.getString2(""), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    (options.get(0)).setBalanceText(AppUtils.formatCurrency(object.getInt(ProductQuantity.decode(""))));
                    (options.get(0)).setBalance(object.getInt(BalanceKeys.decode("")));

                    if(hasBalanceOption){
                        (options.get(1)).setBalanceText(object.getString(ProductQuantity.decode("")));
                        (options.get(1)).setBalance(object.getInt(BalanceKeys.decode("")));
                    }

                    adapter.notifyDataSetChanged();
                    AppUtils.resizeListView(listView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds the PIN and a session value to the product JSON, then sends it through
     * ApiClient2.postEncrypted. The start and finish listeners show and hide the loading
     * indicator. If the response's status field matches, a result dialog leads back to
     * MainActivity; otherwise the server's message is shown. The error listener argument is null.
     */
    void submitRequest(String productJson, String pin){
        JSONObject prodObject = null;
        try {
            prodObject = new JSONObject(productJson);
            prodObject.put(AddressKeys.decode(""),pin);
            prodObject.put(AqiqahPackage.decode(""), session.getString2(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient2.postEncrypted(context, "", prodObject.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                dialogHelper.showLoading();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response's status string is compared case-insensitively to decide
                    // between the result dialog and the plain message.
                    if(jsonObject.getString(DialogHelper.decrypt("")).equalsIgnoreCase(Label.decode(""))){
                        dialogHelper.showResultDialog(DialogHelper.decrypt(""),jsonObject.getString(Label.decode("")), false, DialogHelper.decrypt(""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, MainActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                                // MainActivity instead of stacking a new copy on top of them. The
                                // extras tell MainActivity to open MenuFerryFragment.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(Quota.decode(""), MenuFerryFragment.class.getName());
                                intent.putExtra("", 1);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }else{
                        dialogHelper.showMessage(Label.decode(""),jsonObject.getString(DialogHelper.decrypt("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                dialogHelper.hideLoading();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the action bar's up arrow enabled in onCreate, is treated as
        // a back press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    // Converts an amount into units of the second balance, rounded up
    public int calcUnits(int amount){
        // Dividing by 285.0 forces floating-point division, so the fraction survives for
        // Math.ceil. For example, 285 gives 1, 286 gives 2 and 0 gives 0.
        double total = amount / 285.0;
        return (int)Math.ceil(total);
    }


    /**
     * Calls payWithBalance when the type matches and payWithAltBalance otherwise. Both paths show
     * a dialog titled with the success string, using a message field from the response. Confirming
     * it returns to MainActivity with CLEAR_TOP and finishes this activity.
     */
    void submitPayment(String idProduct, String idnum, String payType, String pin){
        if(payType.equalsIgnoreCase("")){
            apiClient.payWithBalance(idProduct,idnum,pin, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The message is read with getString, so a response without that field
                        // throws JSONException, which is printed, and no dialog appears.
                        dialogHelper.showResultDialog(context.getString(R.string.sukses),jsonObject.getString(CodeAmountRecord.decode("")), false, context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            // Any payment type that does not match the first check ends up on this path.
            apiClient.payWithAltBalance(idProduct,idnum,pin, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        dialogHelper.showResultDialog(context.getString(R.string.sukses),jsonObject.getString(City.decode("")), false, context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Sends the amount string, the extra, the payment type and the PIN through apiClient.pay, then
     * shows the same success dialog and returns to MainActivity. A parsing failure only prints the
     * stack trace.
     */
    void submitTopUp(String amount, String idnum, String payType, String pin){
        apiClient.pay(amount,idnum,payType,pin, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    dialogHelper.showResultDialog(context.getString(R.string.sukses),jsonObject.getString(XorDecoder.decode("")), false, context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same apiClient.pay call as submitTopUp, but passes the product id in the first
     * argument and reads the message from a different response key.
     */
    void submitBill(String idbilling, String idnum, String payType, String pin){
        apiClient.pay(idbilling,idnum,payType,pin, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // As in the other submit methods, a missing key throws JSONException, so no
                    // dialog is shown and the activity stays open.
                    dialogHelper.showResultDialog(context.getString(R.string.sukses),jsonObject.getString(StringDecoder.decode("")), false,context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
