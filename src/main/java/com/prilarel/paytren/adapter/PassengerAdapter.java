/*
 * Shows one list row per passenger, turning each Passenger into a number, a name line, a hint and
 * up to six optional detail lines. Each constructor fills a list of country key/value pairs from
 * JSON once, and getView later reads that list to turn the passenger's citizenship and
 * issuing-country codes into display names. Rows are recycled through a ViewHolder stored as the
 * view tag, so each call first hides all optional lines and then shows only those whose source
 * value is non-empty. The passenger type given to the four-argument constructor picks the label
 * for the document number.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.Quota;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backed by the list passed to the superclass constructor; a passenger's position in that list
 * decides its row number.
 */
public class PassengerAdapter extends ArrayAdapter<Passenger> {
    /**
     * Compared case-insensitively in getView to choose between the identity-number and passport
     * labels; the three-argument constructor leaves it at this initial value.
     */
    String passengerType = "";
    /**
     * Key/value pairs parsed from JSON and searched by key in getView; each adapter instance
     * parses and holds its own list.
     */
    ArrayList<KeyValue> countries = new ArrayList<KeyValue>();

    /**
     * Same as the three-argument form but also records the passenger type that later chooses the
     * document-number label.
     */
    public PassengerAdapter(Context context, int resource, List<Passenger> passenger, String passengerType) {
        super(context, resource, passenger);
        this.passengerType = passengerType;

        countries.clear();

        // Load the country list used to resolve country codes to names
        try {
            // A JSONException stops parsing at that point; pairs added before the failure stay,
            // and the adapter still works with a shorter or empty country list, which leaves
            // looked-up country names blank.
            JSONObject jsonObject = new JSONObject("");
            JSONArray array = jsonObject.getJSONArray(ApiFieldKeys.decode(""));


            // Each array element must hold both string fields; a missing field throws and ends the
            // loop early.
            for(int i = 0; i < array.length(); i++){
                JSONObject rec = array.getJSONObject(i);
                countries.add(new KeyValue(rec.getString(Quota.decode("")), rec.getString(ApiFieldKeys.decode(""))));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves passengerType at its initial value, so the document number is labelled according to
     * that value.
     */
    public PassengerAdapter(Context context, int resource, List<Passenger> passenger) {
        super(context, resource, passenger);

        countries.clear();

        // Load the country list used to resolve country codes to names
        try {
            JSONObject jsonObject = new JSONObject("");
            JSONArray array = jsonObject.getJSONArray(Quota.decode(""));


            for(int i = 0; i < array.length(); i++){
                JSONObject rec = array.getJSONObject(i);
                countries.add(new KeyValue(rec.getString(ApiFieldKeys.decode("")), rec.getString(Quota.decode(""))));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates the layout and binds the nine TextViews only for a fresh row; recycled rows
        // reuse the holder kept in their tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(ApiFieldKeys.decode(""));
            convertView = vi.inflate(R.layout.list_passenger, null);
            holder = new ViewHolder();
            holder.number = (TextView) convertView.findViewById(R.id.tv_no);
            holder.name = (TextView) convertView.findViewById(R.id.tv_nama);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.birthDate = (TextView) convertView.findViewById(R.id.tv_tanggalLahir);
            holder.citizenship = (TextView) convertView.findViewById(R.id.tv_kewarganegaraan);
            holder.passportNo = (TextView) convertView.findViewById(R.id.tv_nopassport);
            holder.issuingCountry = (TextView) convertView.findViewById(R.id.tv_negaraPenerbit);
            holder.passportExpiry = (TextView) convertView.findViewById(R.id.tv_kadaluarsa);
            holder.hint = (TextView) convertView.findViewById(R.id.tv_fillpassenger);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        Passenger _passenger = this.getItem(position);
        // Hides every optional line first because a recycled view may still show lines from the
        // passenger it displayed before.
        holder.birthDate.setVisibility(View.GONE);
        holder.citizenship.setVisibility(View.GONE);
        holder.passportNo.setVisibility(View.GONE);
        holder.issuingCountry.setVisibility(View.GONE);
        holder.passportExpiry.setVisibility(View.GONE);
        holder.phone.setVisibility(View.GONE);
        // Rows are numbered from one: position 0 shows 1, position 4 shows 5.
        holder.number.setText((position+1) + Quota.decode(""));
        // An empty surname marks a passenger not yet filled in; the name line then shows a prompt
        // chosen by the passenger's own type, and all optional lines stay hidden.
        if(_passenger.getSurname().isEmpty()) {
            if(_passenger.getPassengerType().equalsIgnoreCase(""))
                holder.name.setText(R.string.isi_data_penumpang_dewasa);
            else if(_passenger.getPassengerType().equalsIgnoreCase(""))
                holder.name.setText(R.string.isi_data_penumpang_anak);
            else if(_passenger.getPassengerType().equalsIgnoreCase(""))
                holder.name.setText(R.string.isi_data_penumpang_bayi);

            holder.hint.setText(getContext().getString(R.string.isi));

        } else {
            // The name line joins first name, surname and suffix, and the hint switches to the
            // change text instead of the fill-in text.
            holder.name.setText(_passenger.getFirstName() + ApiFieldKeys.decode("") + _passenger.getSurname() + Quota.decode("") + _passenger.getSuffix());
            holder.hint.setText(getContext().getString(R.string.ganti));

            // Each detail below is shown only when its value is non-empty, with a label resource
            // prefixed to the value.
            if(!_passenger.getPhone().isEmpty()) {
                holder.phone.setText(new StringBuilder().insert(0, getContext().getString(R.string.nomor_hp)).append(ApiFieldKeys.decode("")).append(_passenger.getPhone()).toString());
                holder.phone.setVisibility(View.VISIBLE);
            }

            if(!_passenger.getBirthDate().isEmpty()) {
                holder.birthDate.setText(new StringBuilder().insert(0, getContext().getString(R.string.tanggal_lahir)).append(Quota.decode("")).append(_passenger.getBirthDate()).toString());
                holder.birthDate.setVisibility(View.VISIBLE);
            }

            if(!_passenger.getPassportExpiry().isEmpty()) {
                holder.passportExpiry.setText(new StringBuilder().insert(0, getContext().getString(R.string.tanggal_berakhir_passport)).append(ApiFieldKeys.decode("")).append(_passenger.getPassportExpiry()).toString());
                holder.passportExpiry.setVisibility(View.VISIBLE);
            }

            if(!_passenger.getPassportNo().isEmpty()) {
                // The passenger type set on the adapter, not the passenger's own type, decides
                // whether the number is labelled as an identity number or as a passport number.
                if(passengerType.equalsIgnoreCase(Quota.decode("")) || passengerType.equalsIgnoreCase(ApiFieldKeys.decode(""))) {
                    holder.passportNo.setText(new StringBuilder().insert(0, getContext().getString(R.string.nomor_identitas)).append(Quota.decode("")).append(_passenger.getPassportNo()).toString());
                } else {
                    holder.passportNo.setText(new StringBuilder().insert(0, getContext().getString(R.string.no_passport)).append(ApiFieldKeys.decode("")).append(_passenger.getPassportNo()).toString());
                }
                holder.passportNo.setVisibility(View.VISIBLE);
            }

            if(!_passenger.getIssuingCountry().isEmpty()) {
                String countryName = "";
                // Scans the whole list without stopping, so if several keys match
                // case-insensitively the last one wins; with no match the line shows the label
                // followed by an empty name.
                for(KeyValue country : countries) {
                    if(country.getKey().equalsIgnoreCase(_passenger.getIssuingCountry())) {
                        countryName = country.getValue();
                    }
                }
                holder.issuingCountry.setText(new StringBuilder().insert(0, getContext().getString(R.string.negara_asal_passport)).append(Quota.decode("")).append(countryName).toString());
                holder.issuingCountry.setVisibility(View.VISIBLE);
            }

            // Same lookup as for the issuing country, applied to the citizenship code.
            if(!_passenger.getCitizenship().isEmpty()) {
                String countryName = "";
                for(KeyValue country : countries) {
                    if(country.getKey().equalsIgnoreCase(_passenger.getCitizenship())) {
                        countryName = country.getValue();
                    }
                }
                holder.citizenship.setText(new StringBuilder().insert(0, getContext().getString(R.string.kewarganegaraan)).append(ApiFieldKeys.decode("")).append(countryName).toString());
                holder.citizenship.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's TextViews so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView number;
        TextView name;
        TextView phone;
        TextView birthDate;
        TextView citizenship;
        TextView passportNo;
        TextView issuingCountry;
        TextView passportExpiry;
        TextView hint;
    }

}
