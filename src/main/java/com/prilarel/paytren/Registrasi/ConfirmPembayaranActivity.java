/*
 * Collects a payment complaint (deposit, transaction or feedback), checks the fields for the
 * chosen type, and posts it with an optional proof-of-transfer image to a complaint endpoint.
 * onCreate binds the views and adds spinner listeners that switch the visible section, the
 * destination account list and a label. Tapping the proof field picks or captures an image, and
 * onActivityResult routes that result through cropping before the final file path lands in the
 * proof field. submit reads that path, formats the form into one detail string and sends it with
 * the user id and token from preferences. photoUri is kept across activity recreation so a camera
 * result can still find its output file.
 */
package com.prilarel.paytren.Registrasi;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.PrefsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in the views themselves; the fields below mostly carry image URIs and paths
 * between the picker, camera, crop and submit steps.
 */
public class ConfirmPembayaranActivity extends AppCompatActivity {

    Context context;
    ApiClient prefHelper;
    PrefsManager userPrefs;
    DialogHelper dialogHelper;
    ProgressDialog progressDialog;

    /**
     * photoUri holds the camera output file and later the library crop output; cropUri is built
     * before a crop but only the external crop intent receives it as its destination.
     */
    Uri photoUri, cropUri;
    /**
     * Path of the picked or captured image; case 3 of onActivityResult copies it into the proof
     * field, and submit uploads whatever path that field holds.
     */
    String filePath;

    LinearLayout layoutKritikSaran, layoutTransaksi, layoutDeposit;
    EditText editBank, editNorek, editAtasNama, editTujuanTransfer, editTanggalTransfer, editJamTransfer, editNominalTransfer,
            editBuktiTransfer, editCatatan, editKritikSaran, editNoTujuan, editTanggalTransaksi, editKeteranganTrx,
            editNoResi, editKeteranganDeposit;
    Spinner spinnerJenisPengaduan, spinnerJenisTransaksi, spinnerJenisDeposit, spinnerRekeningTujuan, spinnerProblemSummary;
    Button buttonSubmit;
    TextView labelNomorTujuan;

    /**
     * Compared with List.contains against the text after the last dot, so only these exact
     * lowercase spellings pass the gallery check in case 0.
     */
    ArrayList<String> allowedExtensions = new ArrayList<>();
    ArrayList<String> listJenisPengaduan = new ArrayList<>();
    ArrayList<String> listRekeningTujuan = new ArrayList<>();
    ArrayList<String> listJenisDeposit = new ArrayList<>();
    ArrayList<String> listJenisTransaksi = new ArrayList<>();
    ArrayList<String> listProblemSummary = new ArrayList<>();
    ArrayList<String> listReserved = new ArrayList<>();
    /**
     * The two account lists are swapped into spinnerRekeningTujuan by the deposit-type listener;
     * both begin with the same prompt and end with the "lainnya" entry that reveals free-text
     * input.
     */
    ArrayList<String> listRekeningEpin = new ArrayList<>();
    ArrayList<String> listRekeningDefault = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pembayaran);

        context = this;
        // Restores the camera output URI when the activity is rebuilt while the camera app is in
        // front, so case 100 can still read the captured file.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        prefHelper = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        userPrefs = new PrefsManager(context);

        editBank = (EditText) findViewById(R.id.et_bank);
        editNorek = (EditText) findViewById(R.id.et_norek);
        editAtasNama = (EditText) findViewById(R.id.et_atasnama);

        editTujuanTransfer = (EditText) findViewById(R.id.et_tujuan_transfer);
        editNoTujuan = (EditText) findViewById(R.id.et_notujuan);

        editKeteranganDeposit = (EditText) findViewById(R.id.et_keterangandep);
        editKeteranganTrx = (EditText) findViewById(R.id.et_keterangantrx);
        editNoResi = (EditText) findViewById(R.id.et_noresi);
        editBuktiTransfer = (EditText) findViewById(R.id.et_buktitransfer);
        editCatatan = (EditText) findViewById(R.id.et_catatan);
        editKritikSaran = (EditText) findViewById(R.id.et_kritiksaran);
        editTanggalTransaksi = (EditText) findViewById(R.id.et_tanggaltransaksi);
        spinnerJenisPengaduan = (Spinner) findViewById(R.id.sp_jenispengaduan);
        spinnerJenisTransaksi = (Spinner) findViewById(R.id.sp_jenistransaksi);
        spinnerJenisDeposit = (Spinner) findViewById(R.id.sp_jenisdeposit);
        spinnerProblemSummary = (Spinner) findViewById(R.id.sp_problemsummary);
        labelNomorTujuan = (TextView) findViewById(R.id.tv_nomortujuan);
        layoutDeposit = (LinearLayout) findViewById(R.id.ll_deposit);
        layoutTransaksi = (LinearLayout) findViewById(R.id.ll_transaksi);
        layoutKritikSaran = (LinearLayout) findViewById(R.id.ll_kritiksaran);


        spinnerRekeningTujuan = (Spinner) findViewById(R.id.sp_rekeningtujuan);
        // Choosing the "lainnya" entry clears and shows the free-text destination field; any other
        // entry is copied into that field while it stays hidden, so validateForm and submit only
        // ever read the destination from editTujuanTransfer.
        spinnerRekeningTujuan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(context.getString(R.string.lainnya))) {
                    editTujuanTransfer.setText("");
                    editTujuanTransfer.setVisibility(View.VISIBLE);
                } else {
                    editTujuanTransfer.setVisibility(View.GONE);
                    editTujuanTransfer.setText(adapterView.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        editTanggalTransfer = (EditText) findViewById(R.id.et_tanggaltransfer);
        editTanggalTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date is written as text in DialogHelper's input format; submit
                // converts it with AppUtils.convertDateFormat before sending.
                dialogHelper.showDatePicker(editTanggalTransfer);
            }
        });


        editJamTransfer = (EditText) findViewById(R.id.et_jamtransfer);
        editJamTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showTimePicker(editJamTransfer);
            }
        });


        // Allowed image types for files chosen through request code 0.
        allowedExtensions.add("jpg");
        allowedExtensions.add("jpeg");
        allowedExtensions.add("png");
        editNominalTransfer = (EditText) findViewById(R.id.et_nominal_transfer);
        buttonSubmit = (Button) findViewById(R.id.btn_submit);

        // Must run before the adapters below are made, because each adapter wraps one of these
        // same list objects.
        populateLists();

        spinnerJenisPengaduan.setAdapter(new ArrayAdapter<>(context, R.layout.list_spinner, listJenisPengaduan));

        spinnerJenisTransaksi.setAdapter(new ArrayAdapter<>(context, R.layout.list_spinner, listJenisTransaksi));
        // Starts with listRekeningTujuan, which holds only the prompt; the deposit-type listener
        // replaces this adapter with the e-PIN or default account list.
        spinnerRekeningTujuan.setAdapter(new ArrayAdapter<>(context, R.layout.list_spinner, listRekeningTujuan));

        spinnerJenisTransaksi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Ticket items relabel the destination field as an order ID; validateForm picks
                // its error text with the same two comparisons, so changing one place means
                // changing both.
                if ((adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(getString(R.string.tiket_pesawat)))
                        || (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(getString(R.string.tiket_kereta_api)))) {
                    labelNomorTujuan.setText(R.string.order_id);
                } else {
                    labelNomorTujuan.setText(getString(R.string.nomor_tujuan_id_pelanggan));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinnerJenisDeposit.setAdapter(new ArrayAdapter<>(context, R.layout.list_spinner, listJenisDeposit));
        spinnerJenisDeposit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the e-PIN deposit type gets the e-PIN accounts; every other position, the
                // prompt at position 0 included, gets the default account list.
                if (listJenisDeposit.get(position).equalsIgnoreCase(getString(R.string.deposit_epin))) {
                    spinnerRekeningTujuan.setAdapter(new ArrayAdapter<>(context, R.layout.list_spinner, listRekeningEpin));
                } else{
                    spinnerRekeningTujuan.setAdapter(new ArrayAdapter<>(context, R.layout.list_spinner, listRekeningDefault));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinnerProblemSummary.setAdapter(new ArrayAdapter<>(context, R.layout.list_spinner, listProblemSummary));

        spinnerJenisPengaduan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Shows exactly one of the three sections for a matching item; an item that
                // matches none of them, such as the prompt, leaves visibility as it was.
                String item = spinnerJenisPengaduan.getSelectedItem().toString();
                if (item.equalsIgnoreCase(getString(R.string.deposit))) {
                    layoutDeposit.setVisibility(View.VISIBLE);
                    layoutKritikSaran.setVisibility(View.GONE);
                    layoutTransaksi.setVisibility(View.GONE);
                } else if (item.equalsIgnoreCase(getString(R.string.transaksi))) {
                    layoutTransaksi.setVisibility(View.VISIBLE);
                    layoutKritikSaran.setVisibility(View.GONE);
                    layoutDeposit.setVisibility(View.GONE);
                } else if (item.equalsIgnoreCase(getString(R.string.kritik_dan_saran))) {
                    layoutKritikSaran.setVisibility(View.VISIBLE);
                    layoutDeposit.setVisibility(View.GONE);
                    layoutTransaksi.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        editBuktiTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the read-storage permission is checked at run time; when it is
                // missing, both branches request it with code 401 and the image chooser does not
                // open on this tap, so the user taps again once it is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 401);
                        } else {
                            android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 401);
                        }
                    } else {
                        // Gallery goes through Crop.pickImage and returns under Crop.REQUEST_PICK;
                        // camera returns under request code 100.
                        dialogHelper.showOptionDialog(getString(R.string.bukti_transfer), getString(R.string.ambil_foto_dari), getString(R.string.galeri), getString(R.string.kamera),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pickImageFromGallery();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // openCamera replaces this URI with its own timestamped
                                        // file before starting the camera.
                                        photoUri = AppUtils.getOutputMediaFileUri(1);
                                        openCamera();
                                    }
                                });
                    }
                } else {
                    // Below API 23 no run-time permission is needed, so the chooser opens
                    // directly.
                    dialogHelper.showOptionDialog(getString(R.string.bukti_transfer), getString(R.string.ambil_foto_dari), getString(R.string.galeri), getString(R.string.kamera),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pickImageFromGallery();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    photoUri = AppUtils.getOutputMediaFileUri(1);
                                    openCamera();
                                }
                            });
                }
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit runs only when every check for the chosen complaint type passes.
                if (validateForm()) {
                    submit();
                }
            }
        });
    }

    /**
     * Builds the complaint text from the deposit section fields and posts it as a multipart
     * request with the proof image when its file exists.
     */
    void submit() {
        String jam = "", nomorResi = "", keterangan = "";

        // Date converted from the picker's format to the output format, then the time text
        // appended after one space, giving "date time".
        jam = AppUtils.convertDateFormat(AppUtils.DATE_FORMAT_INPUT, AppUtils.DATE_FORMAT_OUTPUT, editTanggalTransfer.getText().toString());

        jam += " " + editJamTransfer.getText().toString();

        // The receipt line ends with a newline so the description, when present, starts on the
        // next line.
        if (!TextUtils.isEmpty(editNoResi.getText().toString()))
            nomorResi = context.getString(R.string.nomor_resi_) + editNoResi.getText().toString() + "\n";

        // keterangan is the receipt line plus the labelled description; with no description it is
        // just the receipt line, and with neither it is empty.
        if (!TextUtils.isEmpty(editKeteranganDeposit.getText().toString()))
            keterangan = nomorResi + context.getString(R.string.keterangan_) + editKeteranganDeposit.getText().toString();
        else
            keterangan = nomorResi;

        // Nine positional arguments fill list_komplain in this order: deposit type, "bank -
        // account number", account holder, destination, date-time, amount, note, keterangan and
        // problem summary; reordering them moves values into other slots of the resource string.
        String listKomplain = String.format(getString(R.string.list_komplain), spinnerJenisDeposit.getSelectedItem().toString(),
                editBank.getText().toString() + " - " + editNorek.getText().toString(), editAtasNama.getText().toString(),
                editTujuanTransfer.getText().toString(), jam, editNominalTransfer.getText().toString(), editCatatan.getText().toString(),
                keterangan, spinnerProblemSummary.getSelectedItem().toString());

        // Fixed routing values identify the ticket type and team; uid and token come from the
        // stored session preferences.
        RequestParams params = new RequestParams();

        params.put("method", "create");
        params.put("uid", userPrefs.getString("PREF_USERID"));
        params.put("token", userPrefs.getString("PREF_TOKEN"));
        params.put("via", "apk");
        params.put("assign", "OPERASIONAL");
        params.put("tikettipe", "KELUHAN");
        params.put("jenis", "Pendaftaran");
        params.put("detailproblem", listKomplain);

        // The file is attached only when the path in the proof field exists on disk; otherwise the
        // request goes without it, and a FileNotFoundException is only printed, so the post still
        // proceeds.
        File file = new File(editBuktiTransfer.getText().toString());
        if (file.exists()) {
            try {
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The handler's onStart shows a blocking progress dialog and onFinish dismisses it, on
        // success or failure alike.
        ApiClient2.post(context, "https://api.example/android/api/complain.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Shows the server's "info" text; if the response has no "info" key, getString
                    // throws, the exception is only printed and no dialog appears.
                    dialogHelper.showInfoWithButton(getString(R.string.info), response.getString("info"), "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK pops the fragment back stack immediately.
                            getFragmentManager().popBackStackImmediate();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Kept in a field so onFinish, a separate callback, can dismiss the same dialog.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getString(R.string.dialog_mohon_tunggu));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Position 0 of every list is a prompt string, and validateForm treats position 0 as "nothing
     * chosen"; the order of the add calls therefore matters.
     */
    void populateLists() {

        //listJenisPengaduan
        listJenisPengaduan.add(getString(R.string.err_pilih_jenisPengaduan));
        listJenisPengaduan.add(getString(R.string.deposit));
        listJenisPengaduan.add(getString(R.string.transaksi));

        //listRekeningTujuan
        listRekeningTujuan.add(getString(R.string.pilih_tujuan_transfer));
        listRekeningEpin.add(getString(R.string.pilih_tujuan_transfer));
        // The account entries appear verbatim as spinner text and are sent as the destination text
        // when chosen.
        listRekeningEpin.add("BCA - 0000000001");
        listRekeningEpin.add("BNI - 0000000002");
        listRekeningEpin.add("Mandiri - 0000000000003");
        listRekeningEpin.add("BRI - 000000000000004");
        // Must equal the string the destination listener compares against, ignoring case, to
        // reveal the free-text field.
        listRekeningEpin.add(context.getString(R.string.lainnya));

        listRekeningDefault.add(getString(R.string.pilih_tujuan_transfer));
        listRekeningDefault.add("BCA - 0000000005");
        listRekeningDefault.add("BNI - 0000000006");
        listRekeningDefault.add("Mandiri - 0000000000007");
        listRekeningDefault.add("BRI - 000000000000008");
        listRekeningDefault.add(context.getString(R.string.lainnya));

        //ListJenisDeposit
        listJenisDeposit.add(getString(R.string.err_pilih_jenisDeposit));
        // deposit_epin must match the string tested in the deposit-type listener for the e-PIN
        // accounts to appear.
        listJenisDeposit.add(getString(R.string.deposit_transaksi));
        listJenisDeposit.add(getString(R.string.deposit_epin));

        //ListJenisTransaksi
        listJenisTransaksi.add(context.getString(R.string.pilih_jenis_transaksi));
        listJenisTransaksi.add(context.getString(R.string.pulsa));
        listJenisTransaksi.add(context.getString(R.string.tagihan));
        listJenisTransaksi.add(context.getString(R.string.tiket_pesawat));
        listJenisTransaksi.add(context.getString(R.string.tiket_kereta_api));

        //ListProblemSummary
        listProblemSummary.add(context.getString(R.string.pilih_problem_summary));
        listProblemSummary.add(context.getString(R.string.tidak_sesuai_kode_unik));
        listProblemSummary.add(context.getString(R.string.transfer_tanpa_kode_unik));
        listProblemSummary.add(context.getString(R.string.salah_rekening_tujuan));
        listProblemSummary.add(context.getString(R.string.kode_unik_kadaluarsa));
        listProblemSummary.add(context.getString(R.string.transfer_sesuai_tapi_belum_masuk));
        listProblemSummary.add(context.getString(R.string.lain2_input_keterangan));

    }

    /**
     * Returns false at the first missing input and reports only that one: spinner problems appear
     * as an info dialog, text problems as an error on the field, which also takes focus. Nested
     * else-if means later fields are not checked until earlier ones are filled.
     */
    boolean validateForm() {
        boolean valid = true;

        if (spinnerJenisPengaduan.getSelectedItemPosition() == 0) {
            valid = false;
            dialogHelper.showInfo(getString(R.string.info), getString(R.string.err_pilih_jenisPengaduan));
        } else {
            String item = spinnerJenisPengaduan.getSelectedItem().toString();

            if (item.equalsIgnoreCase(getString(R.string.deposit))) {
                // Deposit checks run in this order: deposit type, problem summary, bank name,
                // account holder, destination, date, time, amount, proof.
                if (spinnerJenisDeposit.getSelectedItemPosition() == 0) {
                    valid = false;
                    dialogHelper.showInfo(getString(R.string.info), getString(R.string.err_pilih_jenisDeposit));
                } else {
                    if (spinnerProblemSummary.getSelectedItemPosition() == 0) {
                        valid = false;
                        dialogHelper.showInfo(getString(R.string.info), getString(R.string.pilih_problem_summary));
                    } else {
                        if (editBank.getText().length() == 0) {
                            valid = false;
                            editBank.setError(getString(R.string.err_input_nama_bank));
                            editBank.requestFocus();
                        } else if (editAtasNama.getText().length() == 0) {
                            valid = false;
                            editAtasNama.setError(getString(R.string.err_input_nama_rek));
                            editAtasNama.requestFocus();
                        } else if (editTujuanTransfer.getText().length() == 0) {
                            valid = false;
                            dialogHelper.showInfo(getString(R.string.info), getString(R.string.pilih_tujuan_transfer));
                        } else if (editTanggalTransfer.getText().length() == 0) {
                            valid = false;
                            editTanggalTransfer.setError(getString(R.string.masukkan_tanggal_transfer));
                            editTanggalTransfer.requestFocus();
                        } else if (editJamTransfer.getText().length() == 0) {
                            valid = false;
                            editJamTransfer.setError(getString(R.string.masukkan_jam_transfer));
                            editJamTransfer.requestFocus();
                        } else if (editNominalTransfer.getText().length() == 0) {
                            valid = false;
                            editNominalTransfer.setError(getString(R.string.masukkan_nominal_transfer));
                            editNominalTransfer.requestFocus();
                        } else if (editBuktiTransfer.getText().length() == 0) {
                            valid = false;
                            editBuktiTransfer.setError(getString(R.string.lampirkan_bukti_transfer));
                            editBuktiTransfer.requestFocus();
                        }

                    }
                }
            } else if (item.equalsIgnoreCase(getString(R.string.transaksi))) {
                // Transaction checks: type, then destination or order ID, then transaction date.
                if (spinnerJenisTransaksi.getSelectedItemPosition() == 0) {
                    valid = false;
                    dialogHelper.showInfo("", "Pilih jenis transaksi");
                } else if (TextUtils.isEmpty(editNoTujuan.getText().toString())) {
                    valid = false;
                    // Error text follows the same ticket test as the label listener, asking for an
                    // order ID on flight or train tickets and a destination or customer number
                    // otherwise.
                    if ((spinnerJenisTransaksi.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.tiket_pesawat)))
                            || (spinnerJenisTransaksi.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.tiket_kereta_api)))) {
                        editNoTujuan.setError(context.getString(R.string.isi_order_id));
                    } else {
                        editNoTujuan.setError(context.getString(R.string.isi_nomor_tujuan_atau_nomor_pelanggan));
                    }
                    editNoTujuan.requestFocus();
                } else if (TextUtils.isEmpty(editTanggalTransaksi.getText().toString())) {
                    valid = false;
                    editTanggalTransaksi.setError(context.getString(R.string.isi_tanggal_transaksi));
                    editTanggalTransaksi.requestFocus();
                }

            } else if (item.equalsIgnoreCase(getString(R.string.kritik_saran))) {
                // Feedback needs only non-empty text.
                if (editKritikSaran.getText().length() == 0) {
                    valid = false;
                    editKritikSaran.setError(getString(R.string.masukkan_kritik_saran));
                    editKritikSaran.requestFocus();
                }
            }
        }

        return valid;
    }


    /**
     * Saves the camera output URI so it survives the activity being destroyed while the camera app
     * runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * The library picker's result arrives in onActivityResult as Crop.REQUEST_PICK.
     */
    public void pickImageFromGallery() {
        Crop.pickImage(ConfirmPembayaranActivity.this);
    }

    /**
     * The camera writes the full-size image to the file passed in EXTRA_OUTPUT, so case 100 reads
     * photoUri rather than the returned intent; request code 100 ties the result to that case.
     */
    public void openCamera() {
        if (AppUtils.isCameraSupported(context)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoUri = getOutputFileUri(1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 100);
        } else {
            dialogHelper.showInfo("Not Supported", "Perangkat tidak mendukung.");
        }
    }

    public Uri getOutputFileUri(int type) {
        return Uri.fromFile(createOutputFile(type));
    }

    /**
     * Makes a file under the public Pictures folder in an "Example Camera" subfolder, creating
     * that folder when needed and returning null if mkdirs fails. Type 1 gives
     * IMG_<yyyyMMdd_HHmmss>.jpg, type 2 VID_<same>.mp4, type 9 the fixed IMG_PP.jpg, and any other
     * type null. Names resolve only to the second, so two type 1 calls in the same second share a
     * file.
     */
    private static File createOutputFile(int type) {

        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Example Camera");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Upload Foto Profile ", "Oops! Failed create " + "Example Camera" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // Type 9 always names the same file, so each library crop overwrites the previous one.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else if (type == 9) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_PP.jpg");
        } else {
            return null;
        }

        return mediaFile;
    }


    //for custom external app crop in action
    void startCropIntent(Uri source, Uri destination) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            int size;
            size = 512;

            cropIntent.setDataAndType(source, "image/*");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", size);
            cropIntent.putExtra("outputY", size);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, 3);

        } catch (ActivityNotFoundException anfe) {
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    //for library crop in action
    private void cropImage(Uri source) {
        System.out.println("Cropping is begin");
        Crop.of(source, getOutputFileUri(9)).asSquare().start(ConfirmPembayaranActivity.this);
    }

    /**
     * On success the crop output becomes photoUri and its path goes into the proof field, where
     * submit will read it; on a library error the error message is toasted, and a cancel changes
     * nothing.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            photoUri = Crop.getOutput(result);
            filePath = photoUri.getPath();
            editBuktiTransfer.setText(filePath);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(context, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routes by request code: 0 for a chosen file, 3 for the external crop, 100 for the
        // camera, and the library's codes for its picker and crop.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    System.out.println("data " + intent);
                    Uri selectedUri = intent.getData();
                    Log.d("File Chooser", "File Uri: " + selectedUri.toString());
                    String selectedFilePath = "";
                    String extension = "";

                    // Media URIs whose last segment contains "image:" on API 19 and up are
                    // resolved through the media helper; others go through the generic path
                    // lookup. If that lookup throws, the path stays empty and the extension check
                    // below fails.
                    if (selectedUri.getLastPathSegment().contains("image:") && Build.VERSION.SDK_INT >= 19) {
                        selectedFilePath = AppUtils.getPathFromMediaUri(context, selectedUri);
                    } else {
                        try {
                            selectedFilePath = AppUtils.getPath(context, selectedUri);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d("File Chooser", "File Path: " + selectedFilePath + " Ext : " + selectedUri.getLastPathSegment());

                    // Extension is the text after the last dot, e.g. "/sdcard/a.png" gives "png";
                    // i > 0 skips names that start with their only dot, leaving the extension
                    // empty.
                    int i = selectedFilePath.lastIndexOf('.');
                    if (i > 0) {
                        extension = selectedFilePath.substring(i + 1);
                    }
                    if (allowedExtensions.contains(extension)) {
                        filePath = selectedFilePath;

                        //for custom external app crop
                        //create crop destination path
                        cropUri = AppUtils.getOutputMediaFileUri(3);
                        startCropIntent(selectedUri, cropUri);

                    } else {
                        dialogHelper.showInfo("Format Salah", "Format gambar harus berupa jpg,jpeg, atau png");
                    }


                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    editBuktiTransfer.setText(filePath);
                } else {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        Toast toast = Toast.makeText(context, "User cancelled image crop", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(context, "Sorry! Failed to croping image", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;

            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // Records the captured file path, then hands the photo to the library crop,
                    // whose result sets the final proof path.
                    filePath = photoUri.getPath();

                    cropUri = AppUtils.getOutputMediaFileUri(3);

                    //for library crop
                    cropImage(photoUri);

                } else {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        Toast toast = Toast.makeText(context, "User cancelled image capture", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(context, "Sorry! Failed to capture image", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;

            case 300:
                if( resultCode == Activity.RESULT_OK){
                    ((MainActivity) context ).openLastFragment();

                }
                break;

            // Results of the library crop, started from cropImage.
            case Crop.REQUEST_CROP:
                handleCropResult(resultCode, intent);
                break;

            // A library-picked image goes straight to cropping without the extension check of case
            // 0.
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    cropImage(intent.getData());
                }
                break;

            default:
                break;
        }
        // Called after local handling so the superclass still receives every result, whatever its
        // request code.
        super.onActivityResult(requestCode, resultCode, intent);


    }
}
