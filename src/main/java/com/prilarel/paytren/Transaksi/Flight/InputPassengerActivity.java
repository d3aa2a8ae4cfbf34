/*
 * On a first start this creates FlightPassengerFragment from the intent extras; after a
 * re-creation it finds the fragment again. The activity then acts as the fragment's
 * PassengerSelectListener. Each selection opens PassengerForm, a dialog built anew for that index.
 * Its save button either writes the contact to stored preferences or replaces the passenger in the
 * list, then hands the list back through refreshPassengers. The activity keeps no passenger list
 * of its own: the fragment's list is edited in place and returned.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.Passenger;

import java.util.ArrayList;

/**
 * Passenger data of a flight or train order (GetFareActivity, TrainDetailActivity): hosts
 * FlightPassengerFragment with this screen's extras as its arguments. A tapped passenger, or the
 * contact person (index -1), is edited in the passenger form.
 */
public class InputPassengerActivity extends AppCompatActivity implements FlightPassengerFragment.PassengerSelectListener {
    FlightPassengerFragment passengerFragment;
    PassengerForm passengerForm;
    PrefsManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_passenger);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new PrefsManager(this);
        passengerForm = new PassengerForm();
        // A new fragment is added only on a fresh start. After re-creation the FragmentManager has
        // already restored the old one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            passengerFragment = FlightPassengerFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, passengerFragment).commit();
        } else {
            passengerFragment = (FlightPassengerFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        }
    }

    /**
     * Gives other code the form, for example to call showIncomplete on the dialog opened last.
     */
    public PassengerForm getPassengerForm() {
        return passengerForm;
    }

    @Override
    public void onPassengerSelected(ArrayList<Passenger> passengers, int index) {
        // Forwards the fragment's list and index unchanged; the form reads this list and writes
        // back into it.
        passengerForm.show(passengers, index);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /** The form of one passenger, or of the contact person when the index is -1. */
    public class PassengerForm {
        /**
         * Views of the dialog opened last. Each show replaces them, so showIncomplete and the save
         * handler always work on the current dialog.
         */
        Dialog dialog;
        Spinner titleSpinner;
        EditText firstNameInput, lastNameInput, idNumberInput, birthDateInput, phoneInput, emailInput,
                nationalityInput, passportNumberInput, passportExpiryInput, passportCountryInput;
        String[] titles;

        void show(final ArrayList<Passenger> passengers, final int index) {
            dialog = new Dialog(InputPassengerActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_passenger_form);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleSpinner = (Spinner) dialog.findViewById(R.id.sp_title);
            firstNameInput = (EditText) dialog.findViewById(R.id.et_firstname);
            lastNameInput = (EditText) dialog.findViewById(R.id.et_lastname);
            idNumberInput = (EditText) dialog.findViewById(R.id.et_idnumber);
            birthDateInput = (EditText) dialog.findViewById(R.id.et_birthdate);
            phoneInput = (EditText) dialog.findViewById(R.id.et_phone);
            emailInput = (EditText) dialog.findViewById(R.id.et_email);
            nationalityInput = (EditText) dialog.findViewById(R.id.et_nationality);
            passportNumberInput = (EditText) dialog.findViewById(R.id.et_passportno);
            passportExpiryInput = (EditText) dialog.findViewById(R.id.et_passportexpiry);
            passportCountryInput = (EditText) dialog.findViewById(R.id.et_passportcountry);
            // Titles come from string resources, so a stored or passenger title must match the
            // shown text, ignoring case, to be preselected.
            titles = new String[]{getString(R.string.tuan), getString(R.string.nyonya), getString(R.string.nona)};
            titleSpinner.setAdapter(new ArrayAdapter<String>(InputPassengerActivity.this, R.layout.list_spinner, titles));

            final DialogHelper dialogHelper = new DialogHelper(InputPassengerActivity.this);
            View.OnClickListener datePicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both date fields share one listener, which fills the tapped field in
                    // yyyy-MM-dd form, for example 1990-05-21.
                    dialogHelper.showDatePickerWithFormat((EditText) v, "yyyy-MM-dd");
                }
            };
            birthDateInput.setOnClickListener(datePicker);
            passportExpiryInput.setOnClickListener(datePicker);

            // For the contact (a negative index) the form is filled from the stored CON_* values
            // and the ll_passenger block is hidden. For a passenger, its own fields are filled and
            // the email field is hidden instead.
            if (index < 0) {
                selectTitle(session.getString2("CON_SALUTATION"));
                firstNameInput.setText(session.getString2("CON_FIRST_NAME"));
                lastNameInput.setText(session.getString2("CON_LAST_NAME"));
                phoneInput.setText(session.getString2("CON_PHONE"));
                emailInput.setText(session.getString2("CON_EMAIL"));
                dialog.findViewById(R.id.ll_passenger).setVisibility(View.GONE);
            } else {
                Passenger passenger = passengers.get(index);
                selectTitle(passenger.getSalutation());
                firstNameInput.setText(passenger.getFirstName());
                lastNameInput.setText(passenger.getLastName());
                idNumberInput.setText(passenger.getIdNumber());
                birthDateInput.setText(passenger.getBirthDate());
                phoneInput.setText(passenger.getPhone());
                nationalityInput.setText(passenger.getNationality());
                passportNumberInput.setText(passenger.getPassportNumber());
                passportExpiryInput.setText(passenger.getPassportExpiry());
                passportCountryInput.setText(passenger.getPassportCountry());
                emailInput.setVisibility(View.GONE);
            }

            Button saveButton = (Button) dialog.findViewById(R.id.btn_simpan);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = titleSpinner.getSelectedItem().toString();
                    // The same negative test decides where the save goes. Contact values go to
                    // stored preferences, the same keys ContactInfoActivity uses; a passenger
                    // becomes a new Passenger in place of the old one.
                    if (index < 0) {
                        session.setString("CON_SALUTATION", title);
                        session.setString("CON_FIRST_NAME", firstNameInput.getText().toString());
                        session.setString("CON_LAST_NAME", lastNameInput.getText().toString());
                        session.setString("CON_PHONE", phoneInput.getText().toString());
                        session.setString("CON_EMAIL", emailInput.getText().toString());
                    } else {
                        // Type and index are kept from the old entry; every other field comes from
                        // the form, blank ones included. The constructor takes birth date before
                        // ID number.
                        Passenger old = passengers.get(index);
                        passengers.set(index, new Passenger(old.getPassengerType(), old.getIndex(), title,
                                firstNameInput.getText().toString(), lastNameInput.getText().toString(),
                                birthDateInput.getText().toString(), idNumberInput.getText().toString(),
                                phoneInput.getText().toString(), nationalityInput.getText().toString(),
                                passportNumberInput.getText().toString(), passportExpiryInput.getText().toString(),
                                passportCountryInput.getText().toString()));
                    }
                    // Called in both cases with the same list, so the fragment redraws even when
                    // only the contact changed.
                    passengerFragment.refreshPassengers(passengers);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Every title is checked and each match is selected, so the last match wins. With no
         * match, for example a null or unknown title, the spinner keeps its first entry.
         */
        void selectTitle(String title) {
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].equalsIgnoreCase(title)) {
                    titleSpinner.setSelection(i);
                }
            }
        }

        /** Marks the empty fields of the open form. */
        public void showIncomplete() {
            // Before any form has been shown the views are unset, so there is nothing to check.
            if (dialog == null) {
                return;
            }
            EditText[] inputs = {firstNameInput, lastNameInput, idNumberInput, birthDateInput, phoneInput, emailInput,
                    nationalityInput, passportNumberInput, passportExpiryInput, passportCountryInput};
            for (EditText input : inputs) {
                // isShown skips the fields hidden in the contact or passenger case, and every
                // field once the dialog is closed. This only marks fields; it doesn't stop a save.
                if (input.isShown() && input.getText().toString().isEmpty()) {
                    input.setError(getString(R.string.tidak_boleh_kosong));
                }
            }
        }
    }
}
