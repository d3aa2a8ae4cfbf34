/*
 * Shows DepositItem records as list rows of date, amount, bank and deposit type, backed directly
 * by BaseAdapter. The list passed in is held by reference, so getCount and getView see later
 * changes to it, although the list view only redraws when it is notified. Rows are recycled, but
 * their text views are looked up again on every call.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewUtil;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.NamedCodeItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class DepositHistoryAdapter extends BaseAdapter {
    Locale locale;
    private Context context;
    /**
     * The German number format groups thousands with dots, so an amount of 1500000 prints as
     * 1.500.000. The DecimalFormat cast relies on getNumberInstance returning a DecimalFormat for
     * this locale.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
    private List<DepositItem> deposits;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepositItem deposit = deposits.get(position);
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(NamedCodeItem.decode(""));
            convertView = inflater.inflate(R.layout.list_history_deposit, null);
        }

        TextView tanggalView = (TextView) convertView.findViewById(R.id.tv_tanggal);
        TextView jumlahView = (TextView) convertView.findViewById(R.id.tv_jumlah);
        TextView bankView = (TextView) convertView.findViewById(R.id.tv_bank);
        TextView jenisDeposit = (TextView) convertView.findViewById(R.id.tv_jenisDeposit);
        // The type is matched against two literals in order and mapped to a decoded label; any
        // other type leaves the initial value.
        String deposittype="";
        if (deposit.getType().equalsIgnoreCase(""))
            deposittype = ViewUtil.xorDecode("");
        else if(deposit.getType().equalsIgnoreCase(""))
            deposittype = NamedCodeItem.decode("");

        tanggalView.setText(deposit.getDate());
        // The amount string must parse as an int. Non-numeric text, or a value outside int range,
        // throws NumberFormatException from here.
        jumlahView.setText(ViewUtil.xorDecode("") + decimalFormat.format(Integer.valueOf(deposit.getAmount())));
        // A bank matching the decoded label is shown with the tiket string resource instead of its
        // own name.
        if(deposit.getBank().equalsIgnoreCase(NamedCodeItem.decode("")))
            bankView.setText(context.getString(R.string.tiket));
        else
            bankView.setText(deposit.getBank());
        jenisDeposit.setText(deposittype);
        return convertView;
    }

    public DepositHistoryAdapter(Context context,List<DepositItem> depositH) {
        this.context = context;
        this.deposits = depositH;
        locale = context.getResources().getConfiguration().locale;
    }

    /**
     * Returns the position itself rather than the DepositItem stored at it.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return deposits.size();
    }
}
