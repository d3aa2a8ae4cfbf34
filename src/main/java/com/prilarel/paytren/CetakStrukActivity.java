/*
 * Hosts a screen that builds receipt text and prints it to a Bluetooth receipt printer, after the
 * user logs in. The text comes from one of three places: the "data" intent extra, an invoice
 * lookup through ApiClient, or the form chosen in the print-type spinner (invoice view, receipt
 * form, or free text). A BluetoothScanner subclass fills a dialog list of printers, and
 * PrinterActivity can also return a printer; either way the choice lands in selectedDevice.
 * Pressing print runs PrintTask, which calls printReceipt off the UI thread. printReceipt sends
 * the text through an ESC/POS-style printer object and reports progress through showStatus. The
 * shared fields receiptText, selectedDevice, printSucceeded and isOfficial link these steps.
 */
package com.prilarel.paytren;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.BluetoothScanner;
import com.google.gson.Gson;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BluetoothEntry;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state sits in package-private fields that the anonymous listeners, the scanner subclass and
 * the inner PrintTask read and write directly, so the order in which onCreate assigns them matters
 * for any listener that may fire early.
 */
public class CetakStrukActivity extends AppCompatActivity {

    Context context;
    Dialog printerDialog;
    /**
     * Receipt text that will be printed and previewed; it is overwritten by the intent extra, by a
     * successful invoice lookup, or by the print button for form and free-text types.
     */
    String receiptText = "";
    /**
     * Printer that PrintTask prints to; null until one is restored from prefs, picked in the
     * dialog or returned by PrinterActivity, and a null value makes the print button open
     * PrinterActivity instead.
     */
    BluetoothDevice selectedDevice = null;
    /**
     * Written by printReceipt on the background thread and read in PrintTask.onPrintDone on the UI
     * thread to decide whether to show the success toast.
     */
    boolean printSucceeded = true;

    ScrollView invoiceScroll, receiptScroll, mainScroll;
    SimpleDateFormat dateFormat;
    EditText blankInput, invoiceInput, receivedFromInput,
            amountInput, wordsInput, paymentForInput, signedByInput;
    ProgressBar bluetoothProgress;
    Spinner printerSpinner, printTypeSpinner;
    Button printButton, checkInvoiceButton, refreshButton;
    TextView statusText, previewText, printerNameText, notFoundText, searchPrinterText;
    RelativeLayout printerLayout, printersLayout;
    View printerDialogView;
    ListView printerList;
    LinearLayout inputInvoiceLayout, loginLayout;

    BluetoothAdapter bluetoothAdapter;
    private BluetoothScanner printerConnection;
    private com.bluetooth.BluetoothPrinter escPosPrinter;
    /**
     * Holds the saved printer entries; the dialog click replaces its contents with a single entry
     * and persists it, while onCreate replaces the whole list with what Gson reads back from
     * prefs.
     */
    ArrayList<BluetoothEntry> selectedPrinters = new ArrayList<>();
    ArrayList<String> printerNames = new ArrayList<>();
    ArrayList<String> printTypes = new ArrayList<>();
    /**
     * Devices shown for selection, in list order; index positions here must match the positions
     * the dialog list and printer spinner report on click.
     */
    ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();
    ApiClient invoiceChecker;
    PrefsManager prefs;
    Gson gson;
    /**
     * The German locale groups thousands with '.' and uses ',' for decimals, so 25500.0 formats as
     * "25.500" in the BPJS receipt amounts.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    /**
     * The cast relies on getNumberInstance returning a DecimalFormat for this locale; the same
     * instance is used through decimalFormat.
     */
    DecimalFormat decimalFormat = (DecimalFormat) numberFormat;

    /**
     * Controls whether printReceipt adds the company header and the longer footer on invoice
     * prints; PrinterActivity can set it through the "official" result extra, and it defaults to
     * true.
     */
    boolean isOfficial = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before anything else because ApiClient, PrefsManager, the Dialog and
        // every listener below use it.
        super.onCreate(savedInstanceState);
        context = this;
        invoiceChecker = new ApiClient(context);
        prefs = new PrefsManager(context);
        printerDialog = new Dialog(context);
        // getDefaultAdapter returns null on a device without Bluetooth, and the search click calls
        // getBondedDevices on it without a check.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // setContentView must run before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_cetak_struk);

        mainScroll = (ScrollView) findViewById(R.id.sc_main);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        View loginButton = loginLayout.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 300 is handled in onActivityResult by restarting this activity, so
                // the login check above runs again.
                startActivityForResult(new Intent(context, LoginActivity.class), 300);
            }
        });

        // The login flag only decides which of the two containers is visible; the invoice check
        // reads the same flag again on every click.
        boolean isLoggedIn = prefs.getBoolean("PREF_LOGIN");
        if (isLoggedIn) {
            loginLayout.setVisibility(View.GONE);
            mainScroll.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            mainScroll.setVisibility(View.GONE);
        }

        // The insertion order sets the spinner positions that the rest of the class compares
        // against: 0 for the invoice view, 1 for the receipt form, 2 for free text.
        printTypes.add(context.getString(R.string.faktur));
        printTypes.add(context.getString(R.string.kwitansi));
        printTypes.add(context.getString(R.string.kosong));

        // Uses the default locale, so month abbreviations in the receipt-form date follow the
        // device language.
        dateFormat = new SimpleDateFormat("dd/MMM/yyyy hh:mm");


        // The dialog view is inflated without a parent because it becomes the Dialog's content
        // view further down.
        printerDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pilih_printer, null);

        printerList = (ListView) printerDialogView.findViewById(R.id.lv_printers);
        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes discoveredDevices directly, which holds because the list shown
                // in the dialog is built from that list in the same order.
                selectedDevice = discoveredDevices.get(position);
                selectedPrinters.clear();

                // A device reporting the fixed model name "SZZCS" (case-insensitive) is stored and
                // shown under a branded display label; any other device keeps its own Bluetooth
                // name.
                selectedPrinters.add(new BluetoothEntry(selectedDevice.getName().equalsIgnoreCase("SZZCS") ? "PayTren B.Printer" : selectedDevice.getName(), selectedDevice));
                // Saving right after the clear means prefs always holds exactly the one printer
                // chosen last.
                prefs.savePrinterList(selectedPrinters);
                //set saved printer
                printerNameText.setText(selectedDevice.getName().equalsIgnoreCase("SZZCS") ? "PayTren B.Printer" : selectedDevice.getName());
                // printerNameText is assigned later in onCreate, but this handler only runs after
                // the dialog is opened, by which time it is set.
                printerDialog.dismiss();
            }
        });
        notFoundText = (TextView) printerDialogView.findViewById(R.id.tv_notfound);
        searchPrinterText = (TextView) printerDialogView.findViewById(R.id.tv_cari_printer);
        // printerConnection is created further down in onCreate; this click can only happen after
        // onCreate returns, so it is non-null by then.
        searchPrinterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching resets the list and reseeds it with paired devices, so they are listed
                // before anything the onDeviceFound override adds.
                discoveredDevices.clear();
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices())
                    discoveredDevices.add(device);
                printerConnection.startScan();
            }
        });
        refreshPrinterList();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gson = new Gson();

        receiptText = getIntent().getStringExtra("data");

        printTypeSpinner = (Spinner) findViewById(R.id.sp_jenisCetak);
        blankInput = (EditText) findViewById(R.id.et_blank);
        invoiceInput = (EditText) findViewById(R.id.et_invoice);
        receivedFromInput = (EditText) findViewById(R.id.et_diterimadari);
        amountInput = (EditText) findViewById(R.id.et_uangsejumlah);
        wordsInput = (EditText) findViewById(R.id.et_terbilang);
        paymentForInput = (EditText) findViewById(R.id.et_untukpembayaran);
        signedByInput = (EditText) findViewById(R.id.et_tertanda);
        checkInvoiceButton = (Button) findViewById(R.id.btn_cekInvoice);
        printButton = (Button) findViewById(R.id.btn_cetak);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        bluetoothProgress = (ProgressBar) findViewById(R.id.pb_srcBluetooth);
        printerSpinner = (Spinner) findViewById(R.id.sp_listPrinter);
        printerLayout = (RelativeLayout) findViewById(R.id.rl_printer);
        receiptScroll = (ScrollView) findViewById(R.id.ll_kwitansi);
        statusText = (TextView) findViewById(R.id.tv_status);
        previewText = (TextView) findViewById(R.id.tv_preview);
        invoiceScroll = (ScrollView) findViewById(R.id.sc_invoice);
        inputInvoiceLayout = (LinearLayout) findViewById(R.id.ll_inputInvoice);

        // With no receipt text passed in, the invoice-number input is shown so the text can be
        // fetched with the check button instead.
        if (TextUtils.isEmpty(receiptText)) {
            inputInvoiceLayout.setVisibility(View.VISIBLE);
        } else {
            inputInvoiceLayout.setVisibility(View.GONE);
        }

        previewText.setText(receiptText);
        printerNameText = (TextView)findViewById(R.id.tv_printerName);
        printersLayout = (RelativeLayout) findViewById(R.id.rl_printers);

        //get stored printer
        selectedPrinters = (ArrayList<BluetoothEntry>) gson.fromJson(prefs.getString("LIST_PRINTER"), new com.google.gson.reflect.TypeToken<List<BluetoothEntry>>() {
        }.getType());

        //check if has printer saved
        if (selectedPrinters != null && selectedPrinters.size() > 0) {
            // If several stored entries are marked selected, the loop keeps overwriting, so the
            // last one wins for both the device and the shown name; when Gson finds nothing
            // stored, the list is null and this block is skipped.
            for (int i = 0; i < selectedPrinters.size(); i++) {
                if (selectedPrinters.get(i).isSelected()) {
                    selectedDevice = selectedPrinters.get(i).getDevice();
                    printerNameText.setText(selectedPrinters.get(i).getName());
                }
            }
        }

        // Spinner positions follow printTypes, so the first entry is selected by default and the
        // invoice view is shown first.
        ArrayAdapter<String> printTypeAdapter = new ArrayAdapter<>(context, R.layout.list_spinner, printTypes);
        printTypeSpinner.setAdapter(printTypeAdapter);
        // amountWatcher is a field initialised with the instance, so it already exists by the time
        // onCreate attaches it here.
        amountInput.addTextChangedListener(amountWatcher);

        printerDialog.setTitle(context.getString(R.string.daftarprinter));
        printerDialog.setContentView(printerDialogView);

        // Tapping the printer row goes to PrinterActivity with request code 1, the same path the
        // print button takes when no device is chosen yet.
        printersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, PrinterActivity.class), 1);
            }
        });


        // Bluetooth discovery on Android 6 and later needs location permission at run time;
        // request code 402 has no handler in onActivityResult or elsewhere in this class.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 402);
        }


        // The anonymous subclass connects scan events to this screen's views; its callbacks touch
        // views directly, so they rely on the scanner calling them on the UI thread.
        printerConnection = new BluetoothScanner(this, "1234") {
            @Override
            public boolean onDeviceFound(BluetoothDevice printer) {
                System.out.println("Nama " + printer.getName() + "ID : " + printer.getAddress() + " Class :" + printer.getBluetoothClass());
                // Devices with no name, and devices already in the list, are skipped, so a device
                // seen on several scans or also paired is listed once.
                if (printer.getName() == null || discoveredDevices.contains(printer))
                    return false;

                // The model-name printer is inserted at index 0 so it tops the list, and the
                // others are appended in the order they are found.
                if (printer.getName().equalsIgnoreCase("SZZCS"))
                    discoveredDevices.add(0, printer);
                else
                    discoveredDevices.add(printer);

                refreshPrinterList();

                return false;
            }

            @Override
            public void onDeviceLost(BluetoothDevice printer) {
                System.out.println("Print");
            }

            @Override
            public void onScanStarted() {
                // While a scan runs, both search and print are disabled so a print cannot start
                // during discovery.
                searchPrinterText.setText(context.getString(R.string.cariprinter));
                notFoundText.setVisibility(View.GONE);
                searchPrinterText.setEnabled(false);
                showStatus(context.getString(R.string.dialog_mohon_tunggu));
                printButton.setEnabled(false);
            }

            @Override
            public void onScanFinished() {
                // Re-enables search and print and clears the status; the not-found notice depends
                // only on whether discoveredDevices is empty, which includes the paired devices
                // seeded by the search click.
                searchPrinterText.setText(context.getString(R.string.txtcariprinter));
                showStatus("");
                printButton.setEnabled(true);
                searchPrinterText.setEnabled(true);
                if (discoveredDevices.size() == 0)
                    notFoundText.setVisibility(View.VISIBLE);
                else
                    notFoundText.setVisibility(View.GONE);
            }
        };

        printerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice printer = discoveredDevices.get(position);
                printerConnection.onDeviceFound(printer);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        printTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each branch shows exactly one of the three input areas, matching the printTypes
                // order; the print button uses the same positions to decide where receiptText
                // comes from.
                if (position == 0) {
                    blankInput.setVisibility(View.GONE);
                    invoiceScroll.setVisibility(View.VISIBLE);
                    receiptScroll.setVisibility(View.GONE);
                } else if (position == 1) {
                    receiptScroll.setVisibility(View.VISIBLE);
                    blankInput.setVisibility(View.GONE);
                    invoiceScroll.setVisibility(View.GONE);
                } else if (position == 2) {
                    receiptScroll.setVisibility(View.GONE);
                    blankInput.setVisibility(View.VISIBLE);
                    invoiceScroll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The scanner is started only after its callbacks and the spinner listeners are in place;
        // onDestroy stops it.
        printerConnection.start();

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 0 leaves receiptText as it is, meaning the intent extra or the last invoice
                // lookup, while types 1 and 2 rebuild it from the form on every press.
                int selectedType = printTypeSpinner.getSelectedItemPosition();

                // Free text is taken exactly as typed, so an empty field leads to the error dialog
                // below.
                if (selectedType == 2) {
                    receiptText = blankInput.getText().toString();
                } else if (selectedType == 1) {
                    // The receipt form is stamped with the time of the press, using dateFormat,
                    // for example "05/Mar/2024 03:07" in an English locale.
                    Calendar calendar = Calendar.getInstance();
                    String date = dateFormat.format(calendar.getTime());

                    receiptText = date
                            + "\n\n"
                            + context.getString(R.string.diterimadari)
                            +"\n "
                            + receivedFromInput.getText().toString()
                            + "\n-----------------------------\n"
                            + context.getString(R.string.uangjumlah)
                            + "\n"
                            + amountInput.getText().toString()
                            + "\n-----------------------------\n"
                            + context.getString(R.string.terbilang)
                            + "\n"
                            + wordsInput.getText().toString()
                            + "\n-----------------------------\n"
                            + context.getString(R.string.upembayaran)
                            + "\n"
                            + paymentForInput.getText().toString()
                            + "\n-----------------------------\n\n"
                            + context.getString(R.string.tertanda) + "\n\n"
                            + signedByInput.getText().toString()
                            + "\n---------------\n";
                }

                // The emptiness check runs after the text is built, so it applies to all three
                // print types.
                if (TextUtils.isEmpty(receiptText)) {
                    new DialogHelper(context).showMessage("Error", context.getString(R.string.notifnoinf));
                } else {

                    // Without a printer, the user picks one in PrinterActivity first;
                    // onActivityResult stores it, and the user must press print again.
                    if (selectedDevice == null) {
                        startActivityForResult(new Intent(context, PrinterActivity.class), 1);
                    } else {

                        String prevMacAddres = prefs.getString("PREF_MAC_PRINTER");

                        // When the chosen device matches the stored MAC address, the button is
                        // disabled until PrintTask's onPrintDone re-enables it; in the other
                        // branch the same task runs with the button still enabled.
                        if (!TextUtils.isEmpty(prevMacAddres) && prevMacAddres.equalsIgnoreCase(selectedDevice.getAddress())) {
                            printButton.setEnabled(false);
                            new PrintTask().execute();
                        } else
                            new PrintTask().execute();

                    }

                }
            }
        });

        checkInvoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts failed validations; only the invoice number is checked now, and a
                // non-zero count stops the request.
                int clear = 0;

                String invoiceNo = invoiceInput.getText().toString();

                if (TextUtils.isEmpty(invoiceNo)) {
                    invoiceInput.setError(context.getString(R.string.cinno));
                    clear++;

                    invoiceInput.requestFocus();
                }

                if (clear == 0) {
                    // The login flag is read again here, so a login finished elsewhere takes
                    // effect without recreating the screen.
                    boolean isLoggedIn = prefs.getBoolean("PREF_LOGIN");
                    if (!isLoggedIn) {
                        LoginSnackbar.showLoginSnackbar(context, checkInvoiceButton);
                    } else {
                        // The callback parses the JSON, picks a receipt layout by "invtype",
                        // stores the result in receiptText and shows it in the preview.
                        invoiceChecker.checkInvoice(invoiceNo, new ApiClient.ApiCallback() {
                            @Override
                            public void onResponse(String result) {
                                String invoiceType;
                                JSONObject json;

                                // For every invtype the whole concatenation is evaluated before
                                // the assignment, so a missing key throws JSONException and leaves
                                // receiptText unchanged.
                                try {
                                    json = new JSONObject(result);
                                    invoiceType = json.getString("invtype");
                                    JSONObject info = json.getJSONObject("info");

                                    // invtype is compared case-insensitively; a type matching none
                                    // of the branches keeps the previous receiptText, which the
                                    // preview then shows again.
                                    if (invoiceType.equalsIgnoreCase("PLNTOKEN"))
                                        receiptText = "Loket Paytren-No Inv:" + invoiceNo + "\n"
                                                + info.getString("tanggal") + "\n"
                                                + "STRUK PEMBELIAN LISTRIK PRABAYAR\n"
                                                + "NO METER : " + info.getString("nomor_meter") + "\n"
                                                + "ID PEL : " + info.getString("id_pelanggan") + "\n"
                                                + "NAMA : " + info.getString("nama_pelanggan") + "\n"
                                                + "TARIF/DAYA : " + info.getString("daya") + "\n"
                                                + "JPA REF : " + info.getString("pln_refno") + "\n"
                                                + "RP STROOM : " + info.getString("power_purchase") + "\n"
                                                + "RP BAYAR : " + info.getString("amount") + "\n"
                                                + "STROOM/TOKEN : \n" + info.getString("token") + "\n"
                                                + "JML KWH : " + info.getString("jml_kwh") + "\n"
                                                + "ADMIN : " + info.getString("admin_bank") + "\n"
                                                + "MATERAI : " + info.getString("materai") + "\n"
                                                + "PPN : " + info.getString("ppn") + "\n"
                                                + "PPJ : " + info.getString("ppj") + "\n"
                                                + "ANGSURAN : " + info.getString("angsuran");
                                    else if (invoiceType.equalsIgnoreCase("PLNPASCA"))
                                        receiptText = "Loket Paytren-No Inv:" + invoiceNo + "\n"
                                                + info.getString("tanggal") + "\n"
                                                + "STRUK PEMBAYARAN TAGIHAN LISTRIK\n"
                                                + "ID PEL : " + info.getString("id_pelanggan") + "\n"
                                                + "NAMA : " + info.getString("nama_pelanggan") + "\n"
                                                + "TARIF/DAYA : " + info.getString("tipe") + "\n"
                                                + "BL/TH : " + info.getString("blth") + "\n"
                                                + "TGL BAYAR : " + info.getString("tanggal") + "\n"
                                                + "STAND METER : \n" + info.getString("stan_meter") + "\n"
                                                + "RP TAG PLN : " + info.getString("rp_tag_pln") + "\n"
                                                + "ADMIN BANK : " + info.getString("admin_bank") + "\n"
                                                + "TOTAL BAYAR : " + info.getString("total") + "\n\n"
                                                + "JPA REF : \n" + info.getString("vsi_ref");
                                    else if (invoiceType.equalsIgnoreCase("LEASING"))
                                        receiptText = "Loket Paytren-No Inv:" + invoiceNo + "\n"
                                                + info.getString("tanggal") + "\n"
                                                + "STRUK PEMBAYARAN FINANCE " + info.getString("jenis") + "\n"
                                                + "NO KONTRAK : " + info.getString("nokontrak") + "\n"
                                                + "NAMA : " + info.getString("nama") + "\n"
                                                + "TGL BAYAR : " + info.getString("tglbyr") + "\n"
                                                + "JATUH TEMPO : " + info.getString("jthtmp") + "\n"
                                                + "PT : " + info.getString("namapt") + "\n"
                                                + "NO POLISI : " + info.getString("nopol").replaceAll(" ", "") + "\n"
                                                + "SISA ANGSURAN : " + info.getInt("sisaangs") + "\n"
                                                + "DENDA : " + info.getInt("denda") + "\n"
                                                + "ADM BILLER : " + info.getString("admbank").replaceAll(" ", "") + "\n"
                                                + "LAINNYA : " + info.getInt("lainnya") + "\n"
                                                + "TOTAL TAG : " + info.getString("rptag") + "\n"
                                                + "PEMBAYARAN : " + info.getString("rpbayar") + "\n"
                                                + "ANGSURAN KE : " + info.getString("angske") + "\n"
                                                + "TENOR : " + info.getString("sisatenor");
                                    else if (invoiceType.equalsIgnoreCase("PULSA"))
                                        receiptText = "Loket Paytren-No Inv:" + invoiceNo + "\n"
                                                + info.getString("tanggal") + "\n"
                                                + "STRUK PEMBELIAN PULSA\n"
                                                + "PRODUK : " + info.getString("vtype") + "\n"
                                                + "NO TUJUAN : " + info.getString("tujuan") + "\n"
                                                + "HARGA : " + info.getString("harga") + "\n"
                                                + "VSN : \n" + info.getString("vsn");
                                    else if (invoiceType.equalsIgnoreCase("TAGIHAN"))
                                        receiptText = "Loket Paytren-No Inv:" + invoiceNo + "\n"
                                                + info.getString("tanggal") + "\n"
                                                + "STRUK TAGIHAN " + info.getString("prod") + "\n"
                                                + "NO REK : " + info.getString("nopel") + "\n"
                                                + "BLN/THN : " + info.getString("tanggal") + "\n"
                                                + "NAMA : " + info.getString("nama") + "\n"
                                                + "REFF : " + info.getString("reff") + "\n"
                                                + "RP TAG : " + info.getString("rptag") + "\n"
                                                + "RP ADMIN : " + info.getString("rpadm") + "\n"
                                                + "TOTAL BAYAR : " + info.getString("totag");
                                    else if (invoiceType.equalsIgnoreCase("PAYBPJS") || invoiceType.equalsIgnoreCase("BPJS")) {
                                        // built locally so a parse error leaves the previous receipt untouched
                                        String bpjsReceipt = "BANK MANDIRI" + "\n"
                                                + info.getString("kodeloket") + "\n"
                                                + info.getString("namaloket") + "\n\n";

                                        bpjsReceipt = bpjsReceipt + "STRUK PEMBAYARAN IURAN BPJS KESEHATAN\n\n";

                                        String reff = "";

                                        // The reference line is printed only when "jpareff" is
                                        // present; its value is trimmed first.
                                        if (info.has("jpareff")) {
                                            reff = info.getString("jpareff").trim();
                                            bpjsReceipt = bpjsReceipt + "No Referensi : " + "\n" + reff + "\n";
                                        }

                                        String orderTime = "";

                                        // A missing "tgllunas" still prints the date label,
                                        // followed by an empty value.
                                        if(info.has("tgllunas"))
                                            orderTime = info.getString("tgllunas").trim();

                                        bpjsReceipt = bpjsReceipt + "Tanggal : " + orderTime + "\n";
                                        bpjsReceipt = bpjsReceipt + "No VA : " + info.getString("nova").trim() + "\n";
                                        bpjsReceipt = bpjsReceipt + "Nama Peserta : " + info.getString("nama").trim() + "\n";
                                        // Amounts arrive as strings and are parsed with
                                        // Double.valueOf after trimming; non-numeric text throws
                                        // NumberFormatException, which the catch below handles,
                                        // and leaves receiptText unchanged.
                                        bpjsReceipt = bpjsReceipt + "Sisa Sebelumnya : " + "Rp." + decimalFormat.format(Double.valueOf(info.getString("sisasebelumnya").trim())) + "\n";
                                        String bulan = "";
                                        // A one-digit month count is zero-padded, so "3" prints as
                                        // "03 Bulan"; longer values print as they are.
                                        if (info.getString("jbulan").length() == 1)
                                            bulan = "0" + info.getString("jbulan");
                                        else
                                            bulan = info.getString("jbulan");

                                        bpjsReceipt = bpjsReceipt + "Periode : " + bulan + " Bulan\n";

                                        bpjsReceipt = bpjsReceipt + "Jumlah Tagihan : " + "Rp." +decimalFormat.format(Double.valueOf(info.getString("biayapremi").trim())) + "\n\n";

                                        bpjsReceipt = bpjsReceipt + "BPJS KESEHATAN MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH\n\n";

                                        bpjsReceipt = bpjsReceipt + "Biaya Admin : " + "Rp." +decimalFormat.format(Double.valueOf(info.getString("biayaadmin").trim())) + "\n";

                                        bpjsReceipt = bpjsReceipt + "Total Bayar : " + "Rp." +decimalFormat.format(Double.valueOf(info.getString("rptotal").trim())) + "\n\n";
                                        bpjsReceipt = bpjsReceipt + info.getString("pesanbiller");

                                        // A "print" count above 1 adds a copy marker, for example
                                        // a count of 2 appends "CU(2)" on its own line; a count of
                                        // 1 or less adds nothing.
                                        if (json.getInt("print") > 1)
                                            bpjsReceipt = bpjsReceipt + "\nCU(" + json.getString("print") + ")";

                                        receiptText = bpjsReceipt;
                                    }
                                    // The preview is refreshed after every parsed response,
                                    // whether or not a branch matched.
                                    previewText.setText(receiptText);

                                } catch (JSONException e) {
                                    // Both parse failures are only logged, so the user sees no
                                    // error and the preview keeps its old text.
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    void refreshPrinterList() {
    }

    /**
     * Inflates the menu whose settings item onOptionsItemSelected uses to open the print history.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cetak_struk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item opens HistoriStrukActivity, the up arrow finishes this screen, and the
        // super call still runs for both.
        if (id == R.id.action_settings) {
            startActivity(new Intent(context, HistoriStrukActivity.class));
        } else if (id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on PrintTask's worker thread, so the Bluetooth connect and the writes block that thread
     * and not the UI; all view updates go through showStatus.
     */
    private void printReceipt(BluetoothDevice printer) {
        // Reset on every call so a failure from an earlier print does not hide this print's
        // success toast.
        printSucceeded = true;
        showStatus("Connecting device " + printerNameText.getText().toString());
        escPosPrinter = new com.bluetooth.BluetoothPrinter();

        // The print type is read here, at print time, so changing the spinner between pressing
        // print and the task running changes whether the header and footer are added.
        int typeIndex = printTypeSpinner.getSelectedItemPosition();

        // When connect returns false, nothing is written and the status shows the connection
        // failure.
        if (escPosPrinter.connect(printer)) {

            try {
                showStatus("Print.....");
                escPosPrinter.init();


                // Only the invoice type gets the centred, double-size title and, when isOfficial
                // is set, the company address block.
                if (typeIndex == 0) {
                    escPosPrinter.write(com.bluetooth.PrinterCommands.ALIGN_CENTER);
                    escPosPrinter.write(com.bluetooth.PrinterCommands.ALIGN_CENTER);
                    escPosPrinter.write(com.bluetooth.PrinterCommands.TEXT_DOUBLE);
                    escPosPrinter.print("PayTren");
                    escPosPrinter.write(com.bluetooth.PrinterCommands.TEXT_NORMAL);
                    if(isOfficial){
                        // A "PREF_IDSOURCE" value of "50" selects the first address block, and any
                        // other value selects the second; the comparison ignores case.
                        if(prefs.getString("PREF_IDSOURCE").equalsIgnoreCase("50"))
                            escPosPrinter.print("PT.CONTOH LAYANAN DIGITAL\nSample Mall Lot 1, Unit A-01 Sample Tower, Sample CitySample Road 1/1, 00000"+"================================");
                        else
                            escPosPrinter.print("PT.CONTOH LAYANAN DIGITAL\nSample Office Center, \nTower A Unit 1.\nSample Road No. 1\nSample City\n================================");
                    }
                }

                // Left alignment and normal text size are set again before the body, so the
                // header's centred, double-size style does not carry into the receipt text.
                escPosPrinter.write(com.bluetooth.PrinterCommands.ALIGN_LEFT);
                escPosPrinter.write(com.bluetooth.PrinterCommands.TEXT_NORMAL);
                escPosPrinter.print(receiptText);

                // footer for general print
                if (typeIndex == 0) {
                    // The invoice footer follows the body: with source "50" it prints only a
                    // thank-you string, otherwise the slogan and contact lines print only when
                    // isOfficial is set.
                    escPosPrinter.print("================================");
                    escPosPrinter.write(com.bluetooth.PrinterCommands.ALIGN_CENTER);
                    escPosPrinter.write(com.bluetooth.PrinterCommands.TEXT_NORMAL);

                    if(prefs.getString("PREF_IDSOURCE").equalsIgnoreCase("50"))
                        escPosPrinter.print(context.getString(R.string.terima_kasih));
                    else if(isOfficial){
                        escPosPrinter.print("Terima Kasih."+"\n"+"Inget Bayar, Inget Paytren."+"\n"+"Temen setia bayar - bayar");
                        escPosPrinter.print("================================"+"\n"+"Call Centre :"+"\n"+"+620000000000 (Hunting) 24 Jam"+"\n"+"Email :"+"\n"+"care@helpdesk.example");
                    }
                }

                // Sets alignment and size, then feeds and cuts the paper; flush sends the buffered
                // bytes before disconnect closes the link.
                escPosPrinter.write(com.bluetooth.PrinterCommands.ALIGN_LEFT);
                escPosPrinter.write(com.bluetooth.PrinterCommands.ALIGN_CENTER);
                escPosPrinter.write(com.bluetooth.PrinterCommands.TEXT_DOUBLE);
                escPosPrinter.write(com.bluetooth.PrinterCommands.FEED_AND_CUT);
                escPosPrinter.flush();
                showStatus("Printed");
                escPosPrinter.disconnect();
                escPosPrinter = null;

                // History is written only after a successful print, since an exception in any step
                // above jumps to the catch and skips this line.
                prefs.addPrintHistory(receiptText);

            } catch (Exception e) {
                // Any exception from the writes ends up here; the catch sets the failure flag and
                // status but does not call disconnect.
                Log.d("BTPrinter", "Print failed!", e);
                printSucceeded = false;
                showStatus("Print failed");
            }
        } else {
            showStatus("Connection failed!");
            printSucceeded = false;
        }


    }

    /**
     * Posts the text update to the UI thread so printReceipt can call it from PrintTask's
     * background thread.
     */
    private void showStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the scan started in onCreate before the activity goes away.
        printerConnection.stop();
        super.onDestroy();
    }

    /**
     * Runs printReceipt with the current selectedDevice on a background thread and then finishes
     * on the UI thread; the String result is always null.
     */
    public class PrintTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // selectedDevice is read when the task runs, not when it was created, so a printer
            // chosen in between is the one used.
            printReceipt(selectedDevice);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onPrintDone(result);
        }

        /**
         * Called from onPostExecute on the UI thread; it re-enables the print button whether or
         * not the print worked, and shows the toast only when printSucceeded is true.
         */
        protected void onPrintDone(String result) {
            super.onPostExecute(result);
            printButton.setEnabled(true);
            if (printSucceeded) {
                Toast.makeText(context, context.getString(R.string.tercetak), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps the amount field grouped with dots and fills wordsInput with the amount in words each
     * time the amount changes.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Dots are removed to get the plain digits, so typing a digit after "1.250" gives
            // "12505", which is turned into words and grouped again.
            String amount = s.toString().replaceAll("\\.", "");
            String terbilang = AppUtils.toWords(amount);

            if (amount.length() > 0)
                wordsInput.setText(terbilang + " rupiah");
            else
                wordsInput.setText("");

            // The watcher is removed while setText runs, because setText would otherwise call
            // afterTextChanged again and recurse.
            amountInput.removeTextChangedListener(this);
            amountInput.setText(AppUtils.formatThousands(amount));
            amountInput.addTextChangedListener(this);
            // Moves the cursor to the end, since replacing the text with a regrouped string would
            // otherwise reset the cursor position.
            amountInput.setSelection(amountInput.getText().length());
        }
    };


    /**
     * Handles the two requests this screen starts: 1 for PrinterActivity and 300 for
     * LoginActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // PrinterActivity returns the printer as JSON in "device", and the "official"
                // extra defaults to true when it is absent; the chosen device and name take effect
                // on the next print press.
                BluetoothEntry printerItem = new Gson().fromJson(data.getStringExtra("device"), BluetoothEntry.class);
                isOfficial = data.getBooleanExtra("official", true);
                selectedDevice = printerItem.getDevice();
                printerNameText.setText(printerItem.getName());

            }
        } else if (requestCode == 300) {
            // After login returns, the screen is restarted with the same intent so onCreate
            // re-reads the login flag and keeps any "data" extra.
            startActivity(getIntent());
            finish();
        }
    }
}
