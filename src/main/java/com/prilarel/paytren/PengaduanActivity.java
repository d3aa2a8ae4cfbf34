/*
 * Shows a complaint form whose type spinner switches between a deposit section and a feedback
 * section, and checks the visible fields before building a submission. onCreate wires all views
 * and fills both spinners through populateSpinners before their adapters are attached. The type
 * listener toggles the two layouts. The submit button runs validateInput, then submit. Both
 * methods read the current spinner selection, so they stay consistent with whichever section the
 * listener made visible.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.IndexedLabel;

import java.util.ArrayList;

public class PengaduanActivity extends AppCompatActivity {

    Context context;
    ApiClient apiClient;
    DialogHelper dialogHelper;

    Spinner spJenisPengaduan;
    LinearLayout llDeposit;
    LinearLayout llKritikSaran;
    RadioGroup rgJenisDeposit;
    EditText etBank;
    EditText etNorek;
    EditText etAtasNama;
    Spinner spRekeningTujuan;
    EditText etTanggalTransfer;
    EditText etJamTransfer;
    EditText etNominalTransfer;
    EditText etBrowse;
    EditText etKritikSaran;
    Button btnCapture;
    Button btnSubmit;

    /**
     * The first entry is a prompt, so position 0 means nothing has been chosen yet; validateInput
     * rejects that position.
     */
    ArrayList<String> jenisPengaduanItems = new ArrayList<>();
    /**
     * The first entry is likewise a prompt, and validateInput treats position 0 as no destination
     * chosen.
     */
    ArrayList<String> tujuanItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengaduan);

        context = this;
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);

        spJenisPengaduan = (Spinner) findViewById(R.id.sp_jenispengaduan);
        llDeposit = (LinearLayout) findViewById(R.id.ll_deposit);
        llKritikSaran = (LinearLayout) findViewById(R.id.ll_kritiksaran);
        rgJenisDeposit = (RadioGroup) findViewById(R.id.rg_jenisdeposit);
        etBank = (EditText) findViewById(R.id.et_bank);
        etNorek = (EditText) findViewById(R.id.et_norek);
        etAtasNama = (EditText) findViewById(R.id.et_atasnama);
        spRekeningTujuan = (Spinner) findViewById(R.id.sp_rekeningtujuan);
        etTanggalTransfer = (EditText) findViewById(R.id.et_tanggaltransfer);
        etJamTransfer = (EditText) findViewById(R.id.et_jamtransfer);
        etNominalTransfer = (EditText) findViewById(R.id.et_nominaltransfer);
        etBrowse = (EditText) findViewById(R.id.et_browse);
        etKritikSaran = (EditText) findViewById(R.id.et_kritiksaran);
        btnCapture = (Button) findViewById(R.id.btn_capture);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // The lists are filled before the adapters below wrap them, so both spinners show their
        // entries as soon as they are laid out.
        populateSpinners();
        ArrayAdapter<String> jenisPengaduanAdapter = new ArrayAdapter<String>(context,
                R.layout.list_spinner, jenisPengaduanItems);
        spJenisPengaduan.setAdapter(jenisPengaduanAdapter);

        ArrayAdapter<String> tujuanAdapter = new ArrayAdapter<String>(context,
                R.layout.list_spinner, tujuanItems);
        spRekeningTujuan.setAdapter(tujuanAdapter);

        spJenisPengaduan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = spJenisPengaduan.getSelectedItem().toString();
                if (selected.equalsIgnoreCase(Airport.decode(""))) {
                    llDeposit.setVisibility(View.VISIBLE);
                    llKritikSaran.setVisibility(View.GONE);
                } else if (selected.equalsIgnoreCase(IndexedLabel.decode(""))) {
                    llKritikSaran.setVisibility(View.VISIBLE);
                    llDeposit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submit is reached only when every check for the chosen type passes.
                if (validateInput())
                    submit();
            }
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one error is shown per
     * tap. Spinner and radio problems open a dialog, while text problems set an inline error and
     * move focus to that field. "Empty" means length 0, so text made only of spaces passes. A type
     * that matches neither branch passes once the prompt position is ruled out.
     */
    boolean validateInput(){
        if(spJenisPengaduan.getSelectedItemPosition() == 0){
            dialogHelper.showDialog(getString(R.string.info), getString(R.string.err_pilih_jenisPengaduan));
            return false;
        }

        String selected = spJenisPengaduan.getSelectedItem().toString();

        if(selected.equalsIgnoreCase(getString(R.string.deposit))) {

            // getCheckedRadioButtonId returns -1 when no button in the group is checked.
            if(rgJenisDeposit.getCheckedRadioButtonId() == -1){
                dialogHelper.showDialog(getString(R.string.info), getString(R.string.err_pilih_jenisDeposit));
                return false;
            }

            if(etBank.getText().length() == 0){
                etBank.setError(getString(R.string.err_input_nama_bank));
                etBank.requestFocus();
                return false;
            }

            if(etNorek.getText().length() == 0){
                etNorek.setError(getString(R.string.err_input_norek));
                etNorek.requestFocus();
                return false;
            }

            if(etAtasNama.getText().length() == 0){
                etAtasNama.setError(getString(R.string.err_input_nama_rek));
                etAtasNama.requestFocus();
                return false;
            }

            // Position 0 is the prompt added first in populateSpinners, so a real destination is
            // at position 1 or later.
            if(spRekeningTujuan.getSelectedItemPosition() == 0){
                dialogHelper.showDialog(getString(R.string.info), getString(R.string.pilih_tujuan_transfer));
                return false;
            }

            if(etTanggalTransfer.getText().length() == 0){
                etTanggalTransfer.setError(getString(R.string.masukkan_tanggal_transfer));
                etTanggalTransfer.requestFocus();
                return false;
            }

            if(etJamTransfer.getText().length() == 0){
                etJamTransfer.setError(getString(R.string.masukkan_jam_transfer));
                etJamTransfer.requestFocus();
                return false;
            }

            if(etNominalTransfer.getText().length() == 0){
                etNominalTransfer.setError(getString(R.string.masukkan_nominal_transfer));
                etNominalTransfer.requestFocus();
                return false;
            }

            // The attachment field is checked like the other text fields: any non-empty text
            // passes.
            if(etBrowse.getText().length() == 0){
                etBrowse.setError(getString(R.string.lampirkan_bukti_transfer));
                etBrowse.requestFocus();
                return false;
            }

        } else if(selected.equalsIgnoreCase(getString(R.string.kritik_saran))) {
            if(etKritikSaran.getText().length() == 0){
                etKritikSaran.setError(getString(R.string.masukkan_kritik_saran));
                etKritikSaran.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Appends rather than replaces, so a second call would duplicate every entry; onCreate calls
     * it once.
     */
    void populateSpinners(){
        jenisPengaduanItems.add(getString(R.string.err_pilih_jenisPengaduan));
        jenisPengaduanItems.add(getString(R.string.deposit));
        jenisPengaduanItems.add(getString(R.string.transaksi));

        tujuanItems.add(getString(R.string.pilih_tujuan_transfer));
        tujuanItems.add(Category.decode(""));
        tujuanItems.add(Delimiter.decode(""));
    }

    /**
     * Acts only when the deposit type is selected. It concatenates the fields into one string in a
     * fixed order: a leading value, the deposit kind, bank, account number, account holder,
     * destination, transfer date, time and amount. Between consecutive fields it alternates the
     * values from Category.decode and Delimiter.decode. The field order here is the layout of the
     * string, so reordering these lines changes it.
     */
    void submit() {
        String selected = spJenisPengaduan.getSelectedItem().toString();
        if(selected.equalsIgnoreCase(getString(R.string.deposit))) {
            String jenisDeposit = "";
            // Validation has already ensured some button is checked. rb_depotransasksi picks the
            // Category value, and any other checked button picks the Delimiter value.
            if(rgJenisDeposit.getCheckedRadioButtonId() == R.id.rb_depotransasksi) {
                jenisDeposit = Category.decode("");
            } else {
                jenisDeposit = Delimiter.decode("");
            }
            String data = "";
            data += Category.decode("");
            data += jenisDeposit;
            data += Delimiter.decode("");
            data += etBank.getText().toString();
            data += Category.decode("");
            data += etNorek.getText().toString();
            data += Delimiter.decode("");
            data += etAtasNama.getText().toString();
            data += Category.decode("");
            data += spRekeningTujuan.getSelectedItem().toString();
            data += Delimiter.decode("");
            data += etTanggalTransfer.getText().toString();
            data += Category.decode("");
            data += etJamTransfer.getText().toString();
            data += Delimiter.decode("");
            data += etNominalTransfer.getText().toString();
        }
    }
}
