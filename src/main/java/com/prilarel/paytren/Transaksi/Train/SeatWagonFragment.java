/*
 * Draws the seat map of one train wagon from a JSON description and lets the user assign or
 * release seats for passengers. newInstance packs the JSON and wagon number into the arguments,
 * onCreate reads them back, and onCreateView parses the JSON, builds one header row plus one row
 * per seat row, then enables, disables or shows each seat the JSON names. Each free seat carries a
 * SelectedSeat under its view-id key and a click listener. That listener reads and writes the host
 * TrainSeatActivity's shared state: the current passenger index, the per-passenger seats array,
 * the seatHistory stack and the selected seat. The host must also implement SeatSelectionListener,
 * or attaching fails.
 */
package com.prilarel.paytren.Transaksi.Train;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.StringDecoder;
import com.prilarel.paytren.model.LogTagDecoder;
import com.prilarel.paytren.model.ModelStringDecoder;
import com.prilarel.paytren.model.SelectedSeat;
import com.prilarel.paytren.model.TextDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatWagonFragment extends Fragment {
    private static final String ARG_SEAT_JSON = "";
    private static final String ARG_WAGON = "";

    /**
     * Becomes true the first time a seat in this wagon is checked; nothing in this class resets
     * it.
     */
    boolean seatChanged = false;

    /**
     * Raw wagon JSON read from the arguments in onCreate; onCreateView parses it, so it must be
     * set before the view is built.
     */
    private String seatJson;
    /**
     * Wagon number copied into every SelectedSeat this fragment creates.
     */
    int wagonNumber;

    private SeatSelectionListener listener;
    View rootView;
    /**
     * Host activity, cast to TrainSeatActivity in the click handler, so the host must be that
     * class or the cast throws.
     */
    Context context;

    /**
     * Each child's index equals its seat row number, because the header row is added first at
     * index 0.
     */
    TableLayout seatTable;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SeatWagonFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_seat_wagon, container, false);
        seatTable = (TableLayout) rootView.findViewById(R.id.tableLayout);

        try {
            JSONObject seatData = new JSONObject(seatJson);
            // maxRow sets how many seat rows are built and maxCol which row layout and header
            // buttons are used.
            int maxRow = seatData.getInt(StringDecoder.decode(""));
            int maxCol = seatData.getInt(ModelStringDecoder.decode(""));


            TableRow tr;
            int rowLayout = R.layout.seat_row;

            // Five and six columns both use the six-column row layout; four or fewer use the
            // default one.
            if (maxCol > 4) {
                rowLayout = R.layout.seat_row_6col;
            }

            // Row 0 is the column header, the following rows are numbered seat rows
            for (int i = 0; i < maxRow + 1; i++) {
                // Rows are inflated without a parent and then added to the table, so for maxRow 10
                // the loop adds 11 rows: the header at index 0 and seat rows 1 to 10.
                tr = (TableRow) LayoutInflater.from(context).inflate(rowLayout, null);
                // The header row reuses seat buttons as column labels, shown, unchecked and
                // disabled so they cannot be toggled.
                if (i == 0) {
                    ((ToggleButton) tr.findViewById(R.id.a)).setTextOff(StringDecoder.decode(""));
                    ((ToggleButton) tr.findViewById(R.id.b)).setTextOff(ModelStringDecoder.decode(""));
                    ((ToggleButton) tr.findViewById(R.id.c)).setTextOff(StringDecoder.decode(""));
                    ((ToggleButton) tr.findViewById(R.id.d)).setTextOff(ModelStringDecoder.decode(""));


                    ((ToggleButton) tr.findViewById(R.id.a)).setVisibility(View.VISIBLE);
                    ((ToggleButton) tr.findViewById(R.id.b)).setVisibility(View.VISIBLE);
                    ((ToggleButton) tr.findViewById(R.id.c)).setVisibility(View.VISIBLE);
                    ((ToggleButton) tr.findViewById(R.id.d)).setVisibility(View.VISIBLE);

                    ((ToggleButton) tr.findViewById(R.id.a)).setChecked(false);
                    ((ToggleButton) tr.findViewById(R.id.b)).setChecked(false);
                    ((ToggleButton) tr.findViewById(R.id.c)).setChecked(false);
                    ((ToggleButton) tr.findViewById(R.id.d)).setChecked(false);
                    ((ToggleButton) tr.findViewById(R.id.a)).setEnabled(false);
                    ((ToggleButton) tr.findViewById(R.id.b)).setEnabled(false);
                    ((ToggleButton) tr.findViewById(R.id.c)).setEnabled(false);
                    ((ToggleButton) tr.findViewById(R.id.d)).setEnabled(false);
                    // Column e gets a header label only when maxCol is exactly 5, and e and f only
                    // when it is exactly 6.
                    if (maxCol == 5) {
                        ((ToggleButton) tr.findViewById(R.id.e)).setTextOff(StringDecoder.decode(""));

                        ((ToggleButton) tr.findViewById(R.id.e)).setVisibility(View.VISIBLE);

                        ((ToggleButton) tr.findViewById(R.id.e)).setChecked(false);
                        ((ToggleButton) tr.findViewById(R.id.e)).setEnabled(false);
                    } else if (maxCol == 6) {
                        ((ToggleButton) tr.findViewById(R.id.e)).setTextOff(ModelStringDecoder.decode(""));
                        ((ToggleButton) tr.findViewById(R.id.f)).setTextOff(StringDecoder.decode(""));

                        ((ToggleButton) tr.findViewById(R.id.e)).setVisibility(View.VISIBLE);
                        ((ToggleButton) tr.findViewById(R.id.f)).setVisibility(View.VISIBLE);

                        ((ToggleButton) tr.findViewById(R.id.e)).setChecked(false);
                        ((ToggleButton) tr.findViewById(R.id.f)).setChecked(false);
                        ((ToggleButton) tr.findViewById(R.id.e)).setEnabled(false);
                        ((ToggleButton) tr.findViewById(R.id.f)).setEnabled(false);
                    }
                } else {
                    ((TextView) tr.findViewById(R.id.tv_no)).setText(String.format("%s", i));
                }
                seatTable.addView(tr);
                if (i > 0) {
                    // Logs the zero-based index of each seat row just added.
                    Log.d(ModelStringDecoder.decode(""), StringDecoder.decode("") + (i - 1));
                }
            }

            // These two strings are joined with the row number and column tag to build each free
            // seat's seatNumber.
            String colLayout = seatData.getString(ModelStringDecoder.decode(""));
            String rowLayout2 = seatData.getString(StringDecoder.decode(""));

            // Each entry is an array read as: index 0 the row number, index 1 a column tag
            // matching a button's tag, index 3 the status; index 2 is not read here.
            JSONArray emptySeats = seatData.getJSONArray(ModelStringDecoder.decode(""));

            for (int i = 0; i < emptySeats.length(); i++) {
                JSONArray row = emptySeats.getJSONArray(i);
                final int row_i = row.getInt(0);
                // The row number is used directly as the table child index, then the column string
                // finds the button by its plain tag; when no button has that tag the entry is only
                // logged.
                ToggleButton seat = (ToggleButton) seatTable.getChildAt(row.getInt(0)).findViewWithTag(row.getString(1));
                if (seat != null) {
                    // Status 0 marks a free seat that becomes clickable and status 1 a taken seat
                    // that stays disabled; any other value only makes the button visible.
                    if (row.getInt(3) == 0) {
                        seat.setEnabled(true);
                        seat.setBackgroundResource(R.drawable.train_seat);

                        final ToggleButton toggle = seat;
                        // For row 3 and a column tag such as B, the label ends with 3B after the
                        // two strings and their separators.
                        final String seatNumber = colLayout + StringDecoder.decode("") + rowLayout2 + ModelStringDecoder.decode("") + row.getInt(0) + row.getString(1);
                        // The keyed tag holds a SelectedSeat with passenger index 0, while the
                        // plain tag keeps the column string that later getTag() calls still
                        // return.
                        seat.setTag(seat.getId(), new SelectedSeat(0, wagonNumber, row_i, seat.getTag().toString(), seatNumber));

                        seat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                // Checked means the user picked this seat for the passenger at
                                // selectedIndex; unchecked means the seat is given back.
                                if (toggle.isChecked()) {
                                    seatChanged = true;
                                    // The on-text shows the one-based passenger number, so
                                    // selectedIndex 2 gives a label ending in 3, and it is taken
                                    // before selectedIndex may change below; setChecked with the
                                    // same state then refreshes the shown text.
                                    toggle.setTextOn(new StringBuilder().insert(0, TextDecoder.decode("")).append(((TrainSeatActivity) context).selectedIndex + 1).toString());
                                    toggle.setChecked(toggle.isChecked());
                                    // A non-empty seatHistory lists passengers whose seats were
                                    // released: the new seat goes to the current one, that index
                                    // is popped, and the previous entry, if any, becomes current.
                                    if (((TrainSeatActivity) context).seatHistory.size() > 0) {
                                        // If the current passenger already holds a seat, the
                                        // host's resetSeatToggle runs before that entry is
                                        // overwritten.
                                        if (((TrainSeatActivity) context).seats[((TrainSeatActivity) context).selectedIndex] != null) {
                                            ((TrainSeatActivity) context).resetSeatToggle();
                                        }
                                        ((TrainSeatActivity) context).seats[((TrainSeatActivity) context).selectedIndex] = new SelectedSeat(((TrainSeatActivity) context).selectedIndex, wagonNumber, row_i, toggle.getTag().toString(), seatNumber);

                                        // The tag object is updated in place with the passenger
                                        // index so a later uncheck knows whose seat to free.
                                        SelectedSeat newSeat = (SelectedSeat) toggle.getTag(toggle.getId());
                                        newSeat.setPassengerIndex(((TrainSeatActivity) context).selectedIndex);
                                        toggle.setTag(toggle.getId(), newSeat);

                                        ((TrainSeatActivity) context).seatHistory.remove(((TrainSeatActivity) context).seatHistory.size() - 1);
                                        if (((TrainSeatActivity) context).seatHistory.size() > 0) {
                                            ((TrainSeatActivity) context).selectedIndex = ((TrainSeatActivity) context).seatHistory.get(((TrainSeatActivity) context).seatHistory.size() - 1);
                                        }
                                        ((TrainSeatActivity) context).selectedSeat = new SelectedSeat(((TrainSeatActivity) context).selectedIndex, wagonNumber, row_i, toggle.getTag().toString(), seatNumber);

                                    } else {
                                        // With no released passengers queued, the current
                                        // passenger's existing seat is replaced: its number is
                                        // logged, resetSeatToggle runs, and this seat's tag
                                        // becomes both selectedSeat and that passenger's entry in
                                        // seats.
                                        String dummy = ((TrainSeatActivity) context).seats[((TrainSeatActivity) context).selectedIndex].getSeatNumber();

                                        Log.d(LogTagDecoder.decode(""), "" + ((TrainSeatActivity) context).selectedSeat + TextDecoder.decode("") + dummy);

                                        ((TrainSeatActivity) context).resetSeatToggle();

                                        SelectedSeat newSeat = (SelectedSeat) toggle.getTag(toggle.getId());
                                        newSeat.setPassengerIndex(((TrainSeatActivity) context).selectedIndex);
                                        ((TrainSeatActivity) context).selectedSeat = newSeat;
                                        ((TrainSeatActivity) context).seats[((TrainSeatActivity) context).selectedIndex] = newSeat;
                                    }
                                    ((TrainSeatActivity) context).selectPassenger(((TrainSeatActivity) context).selectedIndex);
                                    ((TrainSeatActivity) context).markSeat((SelectedSeat) toggle.getTag(toggle.getId()));

                                } else {
                                    // Unchecking uses the passenger index stored in the tag to
                                    // free the seat and make that passenger active.
                                    SelectedSeat seatTag = (SelectedSeat) toggle.getTag(toggle.getId());
                                    // markSeat receives a copy with the same passenger, wagon, row
                                    // and column but without the seat number.
                                    SelectedSeat releasedSeat = new SelectedSeat(seatTag.getPassengerIndex(), seatTag.getWagon(), seatTag.getRow(), seatTag.getColumn(), "");
                                    ((TrainSeatActivity) context).markSeat(releasedSeat);
                                    ((TrainSeatActivity) context).selectPassenger(seatTag.getPassengerIndex());
                                    // Only a passenger who still held a seat is cleared, made
                                    // current and pushed onto seatHistory, so the next checked
                                    // seat is assigned back to them.
                                    if (((TrainSeatActivity) context).seats[seatTag.getPassengerIndex()] != null) {
                                        ((TrainSeatActivity) context).seats[seatTag.getPassengerIndex()] = null;
                                        ((TrainSeatActivity) context).selectedIndex = seatTag.getPassengerIndex();
                                        ((TrainSeatActivity) context).seatHistory.add(seatTag.getPassengerIndex());
                                    }
                                }


                            }
                        });

                    } else if (row.getInt(3) == 1) {
                        seat.setEnabled(false);
                        seat.setBackgroundResource(R.drawable.train_seat_taken);
                    }
                }
                Log.d(StringDecoder.decode(""), row.get(0).toString() + ModelStringDecoder.decode("") + row.getString(1));
                if (seat != null) {
                    // Every seat the JSON names is made visible whatever its status; buttons it
                    // does not name keep the visibility their layout gives them.
                    seat.setVisibility(View.VISIBLE);
                }
            }


        } catch (JSONException e) {
            // On malformed JSON the stack trace is printed and the view is returned with whatever
            // rows were already built.
            e.printStackTrace();
        }

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, seatJson stays null and wagonNumber 0, so the fragment should be
        // created through newInstance.
        if (getArguments() != null) {
            seatJson = getArguments().getString(ARG_SEAT_JSON);
            wagonNumber = getArguments().getInt(ARG_WAGON);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param seatJson seat layout of the wagon as JSON.
     * @param wagon    wagon number.
     * @return A new instance of fragment SeatWagonFragment.
     */
    public static SeatWagonFragment newInstance(String seatJson, int wagon) {
        SeatWagonFragment fragment = new SeatWagonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEAT_JSON, seatJson);
        args.putInt(ARG_WAGON, wagon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SeatSelectionListener; otherwise attaching throws a
        // RuntimeException whose message starts with the host's toString.
        if (context instanceof SeatSelectionListener) {
            listener = (SeatSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + StringDecoder.decode(""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to a host it has left.
        listener = null;
    }

    /**
     * Has no methods; it only marks the hosts this fragment accepts in onAttach.
     */
    public interface SeatSelectionListener {
    }
}
