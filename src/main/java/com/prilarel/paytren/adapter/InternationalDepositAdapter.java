/*
 * Builds deposit rows of list_depointernational from PaymentReceipt objects, caching eleven
 * TextViews in a ViewHolder on first inflation. Several getters are shown behind decoded label
 * prefixes, and two getters decide texts and visibilities. The amount is parsed as an int and
 * grouped with German number formatting. Receipt getter names differ from the view ids they fill,
 * so the mapping is set by the code below.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.model.PaymentReceipt;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class InternationalDepositAdapter extends ArrayAdapter<PaymentReceipt> {
    public InternationalDepositAdapter(Context context, int textViewResourceId, List<PaymentReceipt> items) {
        super(context, textViewResourceId, items);
    }

    private class ViewHolder {
        TextView ticketView;
        TextView transferDateView;
        TextView transferTimeView;
        TextView accountView;
        TextView amountView;
        TextView fromAccountView;
        TextView bankView;
        TextView statusView;
        TextView waitingView;
        TextView accountNameView;
        TextView depositTypeView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        PaymentReceipt item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(AltXorStringDecoder.decode(""));
            convertView = inflater.inflate(R.layout.list_depointernational, null);

            viewHolder = new ViewHolder();
            viewHolder.ticketView = (TextView)convertView.findViewById(R.id.tx_tiket);
            viewHolder.amountView = (TextView)convertView.findViewById(R.id.tx_nom);
            viewHolder.transferDateView = (TextView)convertView.findViewById(R.id.tx_datetrf);
            viewHolder.transferTimeView = (TextView)convertView.findViewById(R.id.tx_jamtrf);
            viewHolder.accountView = (TextView)convertView.findViewById(R.id.tx_account);
            viewHolder.fromAccountView = (TextView)convertView.findViewById(R.id.tx_fromaccount);
            viewHolder.bankView = (TextView)convertView.findViewById(R.id.tx_bank);
            viewHolder.statusView = (TextView)convertView.findViewById(R.id.tx_status);
            viewHolder.waitingView = (TextView)convertView.findViewById(R.id.tx_waiting);
            viewHolder.accountNameView = (TextView)convertView.findViewById(R.id.tx_atasnama);
            viewHolder.depositTypeView = (TextView)convertView.findViewById(R.id.tx_jenisdepo);

            convertView.setTag(viewHolder);
        }

        // German formatting groups thousands with dots: 1500000 becomes "1.500.000".
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.GERMAN);
        viewHolder = (ViewHolder)convertView.getTag();

        // Merchant id, trace number, amount and card number go to the ticket, account,
        // from-account and bank views behind decoded labels. Terminal code and batch number go to
        // the date and time views unlabelled.
        viewHolder.ticketView.setText(DialogHelper.decrypt("") + item.getMerchantId());
        viewHolder.transferDateView.setText(item.getTerminalCode());
        viewHolder.transferTimeView.setText(item.getBatchNumber());

        viewHolder.accountView.setText(AltXorStringDecoder.decode("") + item.getTraceNumber());
        viewHolder.fromAccountView.setText(DialogHelper.decrypt("") + item.getAmount());
        viewHolder.bankView.setText(AltXorStringDecoder.decode("") + item.getCardNumber());

        // An empty response code selects one decoded deposit-type label and anything else selects
        // another.
        if (item.getResponseCode().toString().contentEquals("")) {
            viewHolder.depositTypeView.setText(DialogHelper.decrypt(""));
        } else {
            viewHolder.depositTypeView.setText(AltXorStringDecoder.decode(""));
        }

        // An empty currency shows the waiting text and hides the status view; otherwise status is
        // shown and waiting hidden. statusView's text is not set in this method, so it shows what
        // the layout defines.
        if (item.getCurrency().toString().contentEquals("")) {
            viewHolder.waitingView.setVisibility(View.VISIBLE);
            viewHolder.waitingView.setText(DialogHelper.decrypt(""));

            viewHolder.statusView.setVisibility(View.GONE);
        } else {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.waitingView.setVisibility(View.GONE);
        }

        viewHolder.accountNameView.setText(item.getReferenceNumber());
        // getMerchantName must hold a plain integer within int range (up to 2147483647); otherwise
        // parseInt throws NumberFormatException out of getView. For "250000" the view shows a
        // decoded prefix, "250.000" and a decoded suffix.
        viewHolder.amountView.setText(AltXorStringDecoder.decode("") +
                formatter.format(Integer.parseInt(item.getMerchantName()))
                + DialogHelper.decrypt(""));

        return convertView;
    }
}
