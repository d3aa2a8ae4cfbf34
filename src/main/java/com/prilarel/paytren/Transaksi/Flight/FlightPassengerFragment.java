/*
 * Collects passenger details for a booking. It builds one empty entry per adult, child and infant
 * counted in its arguments, lists them, and shows the contact person saved in preferences. Tapping
 * a row or the change-contact button hands the list and an index to the host through
 * PassengerSelectListener; refreshPassengers redraws the list. The continue button checks every
 * entry under rules picked by the arguments and flags. When all pass, it serialises the list with
 * Gson into the arguments bundle and starts either TrainSeatActivity or CheckOutFlightActivity.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Train.TrainSeatActivity;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.PassengerAdapter;
import com.prilarel.paytren.adapter.XorText;
import com.prilarel.paytren.model.ActivityTags;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.FieldKeys;
import com.prilarel.paytren.model.Passenger;

import java.util.ArrayList;

public class FlightPassengerFragment extends Fragment {
    TextView cpEmail;
    TextView cpName;
    TextView cpPhone;
    /**
     * The same list object is handed to the listener and later serialised. Its order (adults, then
     * children, then infants) is the order the host and the next screen receive.
     */
    ArrayList<Passenger> listPassenger = new ArrayList<>();
    ListView lv_penumpang;
    private PassengerSelectListener mListener;
    PassengerAdapter pa;
    PrefsManager session;
    Button btn_lanjutkan;
    Button btn_changePemesan;

    /**
     * These counts are set from the arguments in onCreate and must be in place before
     * onCreateView, which creates one entry per unit.
     */
    int valueAdult = 0;
    int valueChild = 0;
    int valueInfant = 0;
    /**
     * international and autoFillData choose which fields the continue button requires. orderType
     * also changes how the checkbox fills names, and refreshPassengers passes it to the adapter.
     */
    boolean international = false;
    String orderType = "flight";
    boolean autoFillData = false;
    Context context;

    /* Reads the passenger counts and booking options from the arguments. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The counts are stored as Strings in a nested bundle. parseInt throws
            // NumberFormatException on null or non-numeric text, and getBundle returns null when
            // the key is absent, so both must be present whenever arguments are set.
            this.valueAdult = Integer.parseInt(getArguments().getBundle(FieldKeys.decode(""))
                    .getString(ApiFieldKeys.decode("")));
            this.valueChild = Integer.parseInt(getArguments().getBundle(FieldKeys.decode(""))
                    .getString(ApiFieldKeys.decode("")));
            this.valueInfant = Integer.parseInt(getArguments().getBundle(FieldKeys.decode(""))
                    .getString(ApiFieldKeys.decode("")));
            this.orderType = getArguments().getBundle(FieldKeys.decode("")).getString(ApiFieldKeys.decode(""));
            // A missing flag reads as false.
            this.international = getArguments().getBundle(FieldKeys.decode("")).getBoolean("international", false);
            // && binds tighter than ||, so this is two separate null-checked comparisons.
            // autoFillData becomes true if either one matches.
            if (getArguments().getBundle(ApiFieldKeys.decode("")).getString(FieldKeys.decode("")) != null
                    && getArguments().getBundle(ApiFieldKeys.decode("")).getString(FieldKeys.decode(""))
                    .equalsIgnoreCase("") || getArguments().getBundle(ApiFieldKeys.decode(""))
                    .getString(FieldKeys.decode("")) != null && getArguments()
                    .getBundle(ApiFieldKeys.decode("")).getString(FieldKeys.decode("")).equalsIgnoreCase("")) {
                this.autoFillData = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_passenger, container, false);
        this.context = getActivity();
        this.lv_penumpang = (ListView) view.findViewById(R.id.lv_penumpang);
        // PrefsManager supplies the contact person values read under the CON_ keys below.
        this.session = new PrefsManager(this.context);
        this.cpName = (TextView) view.findViewById(R.id.tv_cpName);
        this.cpEmail = (TextView) view.findViewById(R.id.tv_cpEmail);
        this.cpPhone = (TextView) view.findViewById(R.id.tv_cpPhone);
        this.btn_changePemesan = (Button) view.findViewById(R.id.btn_changePemesan);
        this.btn_changePemesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The -1 index tells the listener that no passenger row was picked, as opposed to
                // a row position.
                if (FlightPassengerFragment.this.mListener != null) {
                    FlightPassengerFragment.this.mListener.onPassengerSelected(FlightPassengerFragment.this.listPassenger, -1);
                }
            }
        });
        this.btn_lanjutkan = (Button) view.findViewById(R.id.btn_lanjutkan);
        // Entries are created in order, with first constructor argument "1" per adult, "2" per
        // child and "3" per infant: the type codes the continue button checks. Each is numbered
        // from 1 within its type. With 2 adults, 1 child and 0 infants, the list is 1/1, 1/2, 2/1
        // at positions 0 to 2.
        for (int i = 0; i < this.valueAdult; i++) {
            Passenger mP = new Passenger("1", Integer.toString(i + 1), "", "", "", "", "", "", "", "", "", "");
            this.listPassenger.add(mP);
        }
        for (int i2 = 0; i2 < this.valueChild; i2++) {
            Passenger mP2 = new Passenger("2", Integer.toString(i2 + 1), "", "", "", "", "", "", "", "", "", "");
            this.listPassenger.add(mP2);
        }
        for (int i3 = 0; i3 < this.valueInfant; i3++) {
            Passenger mP3 = new Passenger("3", Integer.toString(i3 + 1), "", "", "", "", "", "", "", "", "", "");
            this.listPassenger.add(mP3);
        }
        this.pa = new PassengerAdapter(this.context, R.layout.list_passenger, this.listPassenger);
        this.lv_penumpang.setAdapter(this.pa);
        this.lv_penumpang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the index into listPassenger because the adapter was built
                // from that list.
                FlightPassengerFragment.this.mListener.onPassengerSelected(FlightPassengerFragment.this.listPassenger, position);
            }
        });
        this.btn_lanjutkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays false until an entry fails. The loop then reports that entry's index to
                // the listener and breaks, so only the first incomplete passenger is flagged.
                boolean isInComplete = false;
                for (int i = 0; i < FlightPassengerFragment.this.listPassenger.size(); i++) {
                    Passenger passenger = FlightPassengerFragment.this.listPassenger.get(i);
                    // When this argument check matches, type 1 needs salutation, first name, ID
                    // number and birth date, while types 2 and 3 need only salutation and first
                    // name. The same check later sends the list to TrainSeatActivity instead of
                    // checkout.
                    if (FlightPassengerFragment.this.getArguments().getBundle(DepositItem.decode("")).getString(BankAccount.decode("")).equalsIgnoreCase(DepositItem.decode(""))
                            || FlightPassengerFragment.this.getArguments().getBundle(BankAccount.decode("")).getString(DepositItem.decode("")).equalsIgnoreCase(BankAccount.decode(""))) {
                        if (FlightPassengerFragment.this.listPassenger.get(i).getPassengerType().equalsIgnoreCase("1")
                                && (passenger.getSalutation().isEmpty() || passenger.getFirstName().isEmpty() || passenger.getIdNumber().isEmpty() || passenger.getBirthDate().isEmpty())) {
                            isInComplete = true;
                        }
                        if (FlightPassengerFragment.this.listPassenger.get(i).getPassengerType().equalsIgnoreCase("3") || FlightPassengerFragment.this.listPassenger.get(i).getPassengerType().equalsIgnoreCase("2")) {
                            if (passenger.getSalutation().isEmpty() || passenger.getFirstName().isEmpty()) {
                                isInComplete = true;
                            }
                        }
                        if (isInComplete) {
                            FlightPassengerFragment.this.mListener.onPassengerSelected(FlightPassengerFragment.this.listPassenger, i);
                            ((InputPassengerActivity) FlightPassengerFragment.this.context).getPassengerForm().showIncomplete();
                            break;
                        }
                    } else {
                        // International: every entry needs salutation, first and last name,
                        // nationality, passport expiry, birth date and passport number. Type 1
                        // entries also need an ID number.
                        if (FlightPassengerFragment.this.international) {
                            if (passenger.getSalutation().isEmpty() || passenger.getFirstName().isEmpty() || passenger.getLastName().isEmpty() || passenger.getNationality().isEmpty()
                                    || passenger.getPassportExpiry().isEmpty() || passenger.getBirthDate().isEmpty() || passenger.getPassportNumber().isEmpty() || passenger.getPassportNumber().isEmpty()) {
                                isInComplete = true;
                            }
                            if (FlightPassengerFragment.this.listPassenger.get(i).getIdNumber().isEmpty() && FlightPassengerFragment.this.listPassenger.get(i).getPassengerType().equalsIgnoreCase("1")) {
                                isInComplete = true;
                            }
                            if (isInComplete) {
                                FlightPassengerFragment.this.mListener.onPassengerSelected(FlightPassengerFragment.this.listPassenger, i);
                                ((InputPassengerActivity) FlightPassengerFragment.this.context).getPassengerForm().showIncomplete();
                                break;
                            }
                        } else if (FlightPassengerFragment.this.autoFillData) {
                            if (FlightPassengerFragment.this.listPassenger.get(i).getSalutation().isEmpty() || FlightPassengerFragment.this.listPassenger.get(i).getFirstName().isEmpty() || FlightPassengerFragment.this.listPassenger.get(i).getLastName().isEmpty() || FlightPassengerFragment.this.listPassenger.get(i).getBirthDate().isEmpty()
                                    || FlightPassengerFragment.this.listPassenger.get(i).getNationality().isEmpty() || FlightPassengerFragment.this.listPassenger.get(i).getPassportNumber().isEmpty()
                                    || FlightPassengerFragment.this.listPassenger.get(i).getPassportExpiry().isEmpty() || FlightPassengerFragment.this.listPassenger.get(i).getPassportCountry().isEmpty()) {
                                isInComplete = true;
                            }
                            if (isInComplete) {
                                FlightPassengerFragment.this.mListener.onPassengerSelected(FlightPassengerFragment.this.listPassenger, i);
                                break;
                            }
                        } else {
                            // Otherwise only salutation, first name and last name are checked.
                            if (FlightPassengerFragment.this.listPassenger.get(i).getSalutation().isEmpty() || FlightPassengerFragment.this.listPassenger.get(i).getFirstName().isEmpty() || FlightPassengerFragment.this.listPassenger.get(i).getLastName().isEmpty()) {
                                isInComplete = true;
                            }
                            if (isInComplete) {
                                FlightPassengerFragment.this.mListener.onPassengerSelected(FlightPassengerFragment.this.listPassenger, i);
                                break;
                            }
                        }
                    }
                }
                // isInComplete is still false only when every entry passed, which includes an
                // empty list.
                if (!isInComplete) {
                    if (FlightPassengerFragment.this.getArguments().getBundle(DepositItem.decode("")).getString(BankAccount.decode("")).equalsIgnoreCase(DepositItem.decode("")) || FlightPassengerFragment.this.getArguments().getBundle(BankAccount.decode("")).getString(DepositItem.decode("")).equalsIgnoreCase(BankAccount.decode(""))) {
                        Gson gson = new Gson();
                        Intent seatIntent = new Intent(FlightPassengerFragment.this.context, TrainSeatActivity.class);
                        // The arguments bundle itself is extended and forwarded, so the JSON list
                        // also stays in this fragment's arguments.
                        Bundle bun = FlightPassengerFragment.this.getArguments();
                        bun.putString(DepositItem.decode(""), gson.toJson(FlightPassengerFragment.this.listPassenger));
                        seatIntent.putExtras(bun);
                        FlightPassengerFragment.this.startActivity(seatIntent);
                        // Returning here keeps the checkout route below from starting as well.
                        return;
                    }
                    Gson gson2 = new Gson();
                    Intent checkoutIntent = new Intent(FlightPassengerFragment.this.context, CheckOutFlightActivity.class);
                    Bundle bun2 = FlightPassengerFragment.this.getArguments();
                    bun2.putString(BankAccount.decode(""), gson2.toJson(FlightPassengerFragment.this.listPassenger));
                    checkoutIntent.putExtras(bun2);
                    // Prints the outgoing bundle to standard output.
                    System.out.println(DepositItem.decode("") + bun2.toString());
                    FlightPassengerFragment.this.startActivity(checkoutIntent);
                }
            }
        });
        setListViewHeight(this.lv_penumpang);
        // The contact name joins salutation, first and last name with separators. It is hidden
        // when any of the three is empty, while phone and email hide independently.
        this.cpName.setText(new StringBuilder().insert(0, this.session.getString2("CON_SALUTATION")).append(ApiFieldKeys.decode("")).append(this.session.getString2("CON_FIRST_NAME")).append(FieldKeys.decode("")).append(this.session.getString2("CON_LAST_NAME")).toString());
        this.cpPhone.setText(this.session.getString2("CON_PHONE"));
        this.cpEmail.setText(this.session.getString2("CON_EMAIL"));
        if (this.session.getString2("CON_SALUTATION").isEmpty() || this.session.getString2("CON_FIRST_NAME").isEmpty() || this.session.getString2("CON_LAST_NAME").isEmpty()) {
            this.cpName.setVisibility(View.GONE);
        } else {
            this.cpName.setVisibility(View.VISIBLE);
        }
        if (this.session.getString2("CON_PHONE").isEmpty()) {
            this.cpPhone.setVisibility(View.GONE);
        } else {
            this.cpPhone.setVisibility(View.VISIBLE);
        }
        if (this.session.getString2("CON_EMAIL").isEmpty()) {
            this.cpEmail.setVisibility(View.GONE);
        } else {
            this.cpEmail.setVisibility(View.VISIBLE);
        }
        // The checkbox copies the contact person into entry 0. The list must hold at least one
        // entry, or get(0) throws IndexOutOfBoundsException.
        this.CheckboxAddPenumpang = (CheckBox) view.findViewById(R.id.cb_addtopassenger);
        this.CheckboxAddPenumpang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FlightPassengerFragment.this.listPassenger.get(0).setSalutation(FlightPassengerFragment.this.session.getString2("CON_SALUTATION"));
                    // For order types matching these keys, the whole contact name goes into first
                    // name and last name is cleared. Otherwise first and last names are copied
                    // separately.
                    if (FlightPassengerFragment.this.orderType.equalsIgnoreCase(ActivityTags.decode("")) || FlightPassengerFragment.this.orderType.equalsIgnoreCase(XorText.xorTransform(""))) {
                        FlightPassengerFragment.this.listPassenger.get(0).setFirstName(new StringBuilder().insert(0, FlightPassengerFragment.this.session.getString2("CON_FIRST_NAME")).append(ActivityTags.decode("")).append(FlightPassengerFragment.this.session.getString2("CON_LAST_NAME")).toString());
                        FlightPassengerFragment.this.listPassenger.get(0).setLastName("");
                    } else {
                        FlightPassengerFragment.this.listPassenger.get(0).setFirstName(FlightPassengerFragment.this.session.getString2("CON_FIRST_NAME"));
                        FlightPassengerFragment.this.listPassenger.get(0).setLastName(FlightPassengerFragment.this.session.getString2("CON_LAST_NAME"));
                    }
                    FlightPassengerFragment.this.listPassenger.get(0).setPhone(FlightPassengerFragment.this.session.getString2("CON_PHONE"));
                    // The international and autoFillData rules require fields the contact does not
                    // supply, such as birth date, so entry 0 is also passed to the listener.
                    if (FlightPassengerFragment.this.international || FlightPassengerFragment.this.autoFillData) {
                        FlightPassengerFragment.this.mListener.onPassengerSelected(FlightPassengerFragment.this.listPassenger, 0);
                    }
                } else {
                    // Unchecking clears only the four copied fields; anything else entered for
                    // entry 0 stays.
                    FlightPassengerFragment.this.listPassenger.get(0).setSalutation("");
                    FlightPassengerFragment.this.listPassenger.get(0).setFirstName("");
                    FlightPassengerFragment.this.listPassenger.get(0).setLastName("");
                    FlightPassengerFragment.this.listPassenger.get(0).setPhone("");
                }
                // Redraws both the contact card and the list so the copied or cleared name shows
                // at once.
                FlightPassengerFragment.this.refreshPassengers(FlightPassengerFragment.this.listPassenger);
            }
        });
        return view;
    }

    /**
     * The bundle must carry the nested values read in onCreate before the fragment is shown.
     */
    public static FlightPassengerFragment newInstance(Bundle bundle) {
        FlightPassengerFragment fragment = new FlightPassengerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PassengerSelectListener. Any other context throws a
        // RuntimeException whose message starts with the context's toString.
        if (context instanceof PassengerSelectListener) {
            this.mListener = (PassengerSelectListener) context;
            return;
        }
        throw new RuntimeException(new StringBuilder().insert(0, context.toString()).append(ApiFieldKeys.decode("")).toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the contact values on every resume, so values saved to preferences while the
        // fragment was paused are shown.
        this.cpName.setText(new StringBuilder().insert(0, this.session.getString2("CON_SALUTATION")).append(ApiFieldKeys.decode("")).append(this.session.getString2("CON_FIRST_NAME")).append(FieldKeys.decode("")).append(this.session.getString2("CON_LAST_NAME")).toString());
        this.cpPhone.setText(this.session.getString2("CON_PHONE"));
        this.cpEmail.setText(this.session.getString2("CON_EMAIL"));
        if (this.session.getString2("CON_SALUTATION").isEmpty() || this.session.getString2("CON_FIRST_NAME").isEmpty() || this.session.getString2("CON_LAST_NAME").isEmpty()) {
            this.cpName.setVisibility(View.GONE);
        } else {
            this.cpName.setVisibility(View.VISIBLE);
        }
        if (this.session.getString2("CON_PHONE").isEmpty()) {
            this.cpPhone.setVisibility(View.GONE);
        } else {
            this.cpPhone.setVisibility(View.VISIBLE);
        }
        if (this.session.getString2("CON_EMAIL").isEmpty()) {
            this.cpEmail.setVisibility(View.GONE);
        } else {
            this.cpEmail.setVisibility(View.VISIBLE);
        }
    }

    public void refreshPassengers(ArrayList<Passenger> listPassenger) {
        // Logs the list size before redrawing.
        Log.d(ApiFieldKeys.decode(""), new StringBuilder().insert(0, FieldKeys.decode("")).append(listPassenger.size()).toString());
        this.cpName.setText(new StringBuilder().insert(0, this.session.getString2("CON_SALUTATION")).append(ApiFieldKeys.decode("")).append(this.session.getString2("CON_FIRST_NAME")).append(FieldKeys.decode("")).append(this.session.getString2("CON_LAST_NAME")).toString());
        this.cpEmail.setText(this.session.getString2("CON_EMAIL"));
        this.cpPhone.setText(this.session.getString2("CON_PHONE"));
        if (this.session.getString2("CON_SALUTATION").isEmpty() || this.session.getString2("CON_FIRST_NAME").isEmpty() || this.session.getString2("CON_LAST_NAME").isEmpty()) {
            this.cpName.setVisibility(View.GONE);
        } else {
            this.cpName.setVisibility(View.VISIBLE);
        }
        if (this.session.getString2("CON_PHONE").isEmpty()) {
            this.cpPhone.setVisibility(View.GONE);
        } else {
            this.cpPhone.setVisibility(View.VISIBLE);
        }
        if (this.session.getString2("CON_EMAIL").isEmpty()) {
            this.cpEmail.setVisibility(View.GONE);
        } else {
            this.cpEmail.setVisibility(View.VISIBLE);
        }
        // An empty list keeps the current adapter. A non-empty list gets a new adapter that also
        // receives orderType, and the height is recomputed because row content may have changed.
        if (listPassenger.size() > 0) {
            this.pa = new PassengerAdapter(this.context, R.layout.list_passenger, listPassenger, this.orderType);
            this.pa.notifyDataSetChanged();
            this.lv_penumpang.setAdapter(this.pa);
            setListViewHeight(this.lv_penumpang);
        }
    }

    /* Sizes the list view to the total height of its rows so it does not scroll on its own. */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Mode 0 is MeasureSpec.UNSPECIFIED, so the width does not constrain rows. getWidth() is 0
        // before the first layout, as when this is called from onCreateView.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), 0);
        int height = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row back as convertView, letting the adapter reuse one view for
            // measuring.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // -2 is WRAP_CONTENT. This gives the first measured row layout params in case the
                // adapter created it without any.
                view.setLayoutParams(new ViewGroup.LayoutParams(width, -2));
            }
            view.measure(width, 0);
            height += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is the rows plus one divider between each pair: three rows of 120 px with a 2
        // px divider give 360 + 2 × 2 = 364 px.
        params.height = (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + height;
        listView.setLayoutParams(params);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host taken in onAttach.
        this.mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Assigned in onCreateView before its listener is attached.
     */
    CheckBox CheckboxAddPenumpang;

    /**
     * Receives the shared passenger list and the index to act on. The index is a tapped row
     * position, the first failing entry, 0 from the checkbox, or -1 from the change-contact
     * button.
     */
    public interface PassengerSelectListener {
        void onPassengerSelected(ArrayList<Passenger> arrayList, int i);
    }
}
