/*
 * Inflates the ticket tab and starts CheckInFerryActivity when its search button is tapped;
 * nothing is read or sent here.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prilarel.paytren.R;

/** Ticket-purchase tab of MenuFerryFragment: opens the ferry search form. */
public class FerryTicketFragment extends Fragment {
    Context context;
    Button searchButton;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one is
     * needed.
     */
    public FerryTicketFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_ferry_ticket, container, false);
        searchButton = (Button) view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is the host activity saved in onCreateView, and the new screen is
                // started from it.
                startActivity(new Intent(context, CheckInFerryActivity.class));
            }
        });
        return view;
    }
}
