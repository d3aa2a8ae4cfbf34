/*
 * Fills the form from the CON_* values in PrefsManager, the same values InputPassengerActivity's
 * contact form edits. The next button checks all four text fields and stores the form back. It
 * then starts the next screen with the incoming extras plus the contact extras. This screen isn't
 * finished, so going back returns to the saved form.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.PrefsManager;

/**
 * Contact person of a ticket order (title, name, e-mail, phone), filled from and saved to the
 * stored contact. Passes the trip extras on with the contact: a flight (extra "berangkat") to
 * OrderActivity, a train to the passenger form KAAddOrderActivity.
 */
public class ContactInfoActivity extends AppCompatActivity {
    Spinner titleSpinner;
    EditText firstNameInput, lastNameInput, emailInput, phoneInput;
    Button nextButton;
    PrefsManager session;
    String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new PrefsManager(this);

        titleSpinner = (Spinner) findViewById(R.id.sp_title);
        firstNameInput = (EditText) findViewById(R.id.et_firstname);
        lastNameInput = (EditText) findViewById(R.id.et_lastname);
        emailInput = (EditText) findViewById(R.id.et_email);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        nextButton = (Button) findViewById(R.id.btn_lanjutkan);

        // A stored title must equal one of these resource texts, ignoring case, to be preselected.
        // The last match wins, and with no match the first title stays.
        titles = new String[]{getString(R.string.tuan), getString(R.string.nyonya), getString(R.string.nona)};
        titleSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.list_spinner, titles));
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(session.getString2("CON_SALUTATION"))) {
                titleSpinner.setSelection(i);
            }
        }
        firstNameInput.setText(session.getString2("CON_FIRST_NAME"));
        lastNameInput.setText(session.getString2("CON_LAST_NAME"));
        emailInput.setText(session.getString2("CON_EMAIL"));
        phoneInput.setText(session.getString2("CON_PHONE"));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are checked before giving up, so every empty one is marked in
                // one press. trim makes a field of only spaces count as empty.
                boolean complete = true;
                EditText[] inputs = {firstNameInput, lastNameInput, emailInput, phoneInput};
                for (EditText input : inputs) {
                    if (input.getText().toString().trim().isEmpty()) {
                        input.setError(getString(R.string.tidak_boleh_kosong));
                        complete = false;
                    }
                }
                if (!complete) {
                    return;
                }
                // Values are saved only once all fields pass, and they are saved untrimmed: " Ann
                // " keeps its spaces.
                String title = titleSpinner.getSelectedItem().toString();
                session.setString("CON_SALUTATION", title);
                session.setString("CON_FIRST_NAME", firstNameInput.getText().toString());
                session.setString("CON_LAST_NAME", lastNameInput.getText().toString());
                session.setString("CON_EMAIL", emailInput.getText().toString());
                session.setString("CON_PHONE", phoneInput.getText().toString());

                // The target depends only on whether the incoming intent has a "berangkat" extra,
                // whatever its value.
                Intent intent = new Intent(ContactInfoActivity.this,
                        getIntent().hasExtra("berangkat") ? OrderActivity.class : KAAddOrderActivity.class);
                if (getIntent().getExtras() != null) {
                    // The incoming extras are copied first, so the contact extras put after them
                    // override any incoming extra with the same key.
                    intent.putExtras(getIntent().getExtras());
                }
                intent.putExtra("title", title);
                intent.putExtra("first_name", firstNameInput.getText().toString());
                intent.putExtra("last_name", lastNameInput.getText().toString());
                intent.putExtra("email", emailInput.getText().toString());
                intent.putExtra("phone", phoneInput.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
