/*
 * Shows Invoice records as rows with serial, pin, package, type, a row number, a date, a status
 * toggle and a hidden checkbox. Tapping the toggle sends the new state through
 * ApiClient.changeEpinStatus. On response, the callback updates the invoice's status, clears its
 * processed flag, refreshes the list and shows an action message on the MainActivity host.
 * Listeners are attached once per inflated view and find their invoice through the view's tag,
 * which every bind resets, so recycled rows act on their current item.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prilarel.paytren.ExtraNames;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.ActivityTags;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.PaymentDetail;
import com.prilarel.paytren.model.Product;

import java.util.Comparator;
import java.util.List;

public class EpinSelectAdapter extends ArrayAdapter<Invoice> {

    private List<Invoice> items;
    private int layoutRes;
    private Context context;
    private Fragment fragment;
    /**
     * Created once per adapter and shared by every toggle click in every row.
     */
    ApiClient apiClient;
    PrefsManager session;

    public EpinSelectAdapter(Context context, List<Invoice> items, int layoutRes, Fragment fragment) {
        super(context, layoutRes, items);
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.fragment = fragment;

        apiClient = new ApiClient(context);
        session = new PrefsManager(context);
    }

    @Override
    public void sort(Comparator<? super Invoice> comparator) {
        super.sort(comparator);
        // Refreshes after sorting so visible rows rebind in the new order.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row numbers start at one: position 0 shows 1.
        int no = position +1;
        EpinHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(ActivityTags.decode(""));
            convertView = inflater.inflate(R.layout.list_pilih_epin, null);

            holder = new EpinHolder();
            holder.serial= (TextView) convertView.findViewById(R.id.tv_serial);
            holder.pin = (TextView) convertView.findViewById(R.id.tv_pin);
            holder.packageName = (TextView) convertView.findViewById(R.id.tv_paket);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.licenseType = (TextView) convertView.findViewById(R.id.tv_jenisLisensi);
            holder.number = (TextView) convertView.findViewById(R.id.tv_nomor);
            holder.date = (TextView) convertView.findViewById(R.id.tv_tanggal);
            holder.statusToggle = (ToggleButton) convertView.findViewById(R.id.tb_status);
            holder.pinCheckBox = (CheckBox) convertView.findViewById(R.id.chek_pin);

            convertView.setTag(holder);
            holder.statusToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ToggleButton flips its checked state before calling the click listener, so
                    // isChecked here is the state the request asks for.
                    final ToggleButton toggle = (ToggleButton) v;
                    final Invoice invoice = (Invoice) toggle.getTag();
                    System.out.println(ExtraNames.decode("") + invoice.getTitle());

                    apiClient.changeEpinStatus(session.getString2(""), invoice.getTitle(), toggle.isChecked() ? "" : "", session.getString2(""), new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            // Mengubah status epin pada client dan list epin
                            invoice.setStatus(toggle.isChecked() ? Product.decode("") : "");
                            // Clearing the flag unticks the row's checkbox on the next bind.
                            invoice.setProcessed(false);
                            notifyDataSetChanged();

                            // Memberi pesan notifikasi
                            String message = "";
                            if (toggle.isChecked()){
                                message = PaymentDetail.decode("");
                            } else {
                                message = Product.decode("");
                            }
                            ((MainActivity) context).showActionMessage(PaymentDetail.decode("") + invoice.getTitle() + Product.decode("") + message,
                                    PaymentDetail.decode(""), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The action always opens a dialog built from the two status
                                    // string resources, and opens a second one only when the
                                    // stored preference value matches.
                                    final DialogHelper dialog = new DialogHelper(context);
                                    dialog.showTextDialog(context.getString(R.string.informasi_status_epin), context.getString(R.string.deksripsi_status_epin));
                                    if (session.getString2("").contentEquals(FlightBookingDetails.xorDecode(""))){
                                        dialog.showTextDialog(ActionKeys2.decode(""), FlightBookingDetails.xorDecode(""));
                                    }
                                }
                            });
                        }
                    });
                }
            });

            holder.pinCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox pinCheckBox = (CheckBox) v;
                    Invoice invoice = (Invoice) pinCheckBox.getTag();
                    // Only the model changes here; the checkbox state is set again from
                    // getProcessed on the next bind.
                    invoice.setProcessed(pinCheckBox.isChecked());
                }
            });

        } else {
            holder = (EpinHolder) convertView.getTag();
        }

        Invoice epin = items.get(position);
        holder.serial.setText(epin.getTitle());
        holder.pin.setText(epin.getDescription());
        holder.pinCheckBox.setChecked(epin.getProcessed());

        holder.packageName.setText(context.getString(R.string.paket_) + epin.getReference());
        holder.licenseType.setText(context.getString(R.string.type_) + epin.getTypeLabel());

        holder.number.setText(Integer.toString(no));
        holder.date.setText(epin.getCode());

        // Tagging the toggle with the current invoice lets the listener attached at inflation act
        // on this row's item after recycling.
        holder.statusToggle.setTag(epin);

        // The status must be a numeric string, otherwise parseInt throws NumberFormatException.
        int statusCode = Integer.parseInt(epin.getStatus());
        String status = "";
        // Re-enabled before the switch because codes 1 and 3 disable it, and a recycled toggle
        // would otherwise stay disabled.
        holder.statusToggle.setEnabled(true);
        // For a code outside 1 to 4, the label keeps its initial value and the toggle keeps the
        // checked state left by the previous bind.
        switch (statusCode){
            case 1: holder.statusToggle.setEnabled(false);
                if (session.getString2("").contentEquals(XorText.xorTransform(""))){
                    status = ActivityTags.decode("");
                } else {
                    status = context.getString(R.string.terpakai);
                }
                break;
            // Codes 2 and 4 differ only in the toggle's checked state: off for 2, on for 4.
            case 2: status = XorText.xorTransform(""); holder.statusToggle.setChecked(false);
                break;
            case 3: status = ActivityTags.decode(""); holder.statusToggle.setEnabled(false);
                break;
            case 4: status = XorText.xorTransform(""); holder.statusToggle.setChecked(true);
                break;
        }
        // Hidden on every bind, yet still tagged and set, so it keeps tracking the current
        // invoice.
        holder.pinCheckBox.setVisibility(View.INVISIBLE);
        holder.pinCheckBox.setTag(epin);
        holder.statusText.setText(ActivityTags.decode("") + status);
        holder.statusToggle.setText(status);

        return convertView;
    }

    private class EpinHolder {
        TextView serial;
        TextView pin;
        TextView packageName;
        TextView number;
        TextView date;
        TextView statusText;
        TextView licenseType;
        CheckBox pinCheckBox;
        ToggleButton statusToggle;
    }

}
