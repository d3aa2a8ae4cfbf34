/*
 * Collects a destination number and an optional note, and on the continue button stores one
 * RecentNumber through PrefsManager.addCustomer. A single shared click listener routes by view id:
 * add-note shows the note panel, hide collapses it, and continue checks whether the panel is
 * visible. That visibility decides whether the note text and which decoded label go into the
 * stored record.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.RecentNumber;

import java.util.ArrayList;

public class InputPelanggganActivity extends AppCompatActivity {

    EditText destinationEditText;
    Button continueButton;
    EditText noteEditText;
    Button hideNoteButton;
    Button addNoteButton;
    RelativeLayout noteLayout;
    Context context;
    Button contactButton;
    PrefsManager sessionHelper;
    ArrayList<RecentNumber> pendingItems = new ArrayList<RecentNumber>();
    /**
     * One listener serves every button and branches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_tambahcatatan) {
                noteLayout.setVisibility(View.VISIBLE);

            } else if (view.getId() == R.id.btn_hide) {
                noteLayout.setVisibility(View.GONE);

            } else if (view.getId() == R.id.btn_lanjutkan) {
                // A visible note panel stores the note text with the ActionKeys label; a hidden
                // panel stores an empty note and the DepositItem label, even if the note field
                // still holds text.
                if (noteLayout.getVisibility() == View.VISIBLE) {
                    sessionHelper.addCustomer(new RecentNumber("",
                            destinationEditText.getText().toString(),
                            "",
                            ActionKeys.decode(""),
                            noteEditText.getText().toString()));
                } else
                    sessionHelper.addCustomer(new RecentNumber("",
                            destinationEditText.getText().toString(),
                            "",
                            DepositItem.decode(""),
                            ""));
            } else if (view.getId() == R.id.btn_contact) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Created before any click can reach addCustomer.
        sessionHelper = new PrefsManager(context);
        setContentView(R.layout.activity_input_pelangggan);
        destinationEditText = (EditText) findViewById(R.id.et_notujuan);
        noteEditText = (EditText) findViewById(R.id.et_catatan);
        contactButton = (Button) findViewById(R.id.btn_contact);
        continueButton = (Button) findViewById(R.id.btn_lanjutkan);
        addNoteButton = (Button) findViewById(R.id.btn_tambahcatatan);
        hideNoteButton = (Button) findViewById(R.id.btn_hide);
        noteLayout = (RelativeLayout) findViewById(R.id.ll_catatan);

        // Listeners are attached only after every view is looked up, because the shared listener
        // reads noteLayout and both text fields.
        addNoteButton.setOnClickListener(clickListener);
        contactButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
        hideNoteButton.setOnClickListener(clickListener);
        addNoteButton.setOnClickListener(clickListener);

    }

}
