/*
 * Lists the member's qurban entries and pays one instalment at a time. For guests, onCreateView
 * shows a login prompt. Otherwise it inflates the list and calls loadQurban, which rebuilds items
 * from the server reply and attaches a fresh QuizHistoryAdapter. onDetailClick asks for the PIN,
 * sends the payment, shows the server's message and reloads the list, so the instalment counts
 * shown follow each payment. items is the one list shared by every load.
 */
package com.prilarel.paytren.donation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.QuizHistoryAdapter;
import com.prilarel.paytren.model.TitledCodeRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qurban: the member's qurban savings, each with its package and the instalments left; Bayar on a
 * row pays the next instalment after the PIN (this fragment is the rows' listener). The server's
 * list is under "info", each with id, nama, paket and sisa.
 */
public class DetailListener extends Fragment {

    Context context;
    ApiClient apiClient;
    DialogHelper dialogHelper;
    ListView listView;
    /**
     * Reused across loads and cleared at the start of each reply, so old rows never mix with new
     * ones.
     */
    ArrayList<TitledCodeRecord> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        // Guests never reach loadQurban, so listView stays unset for them.
        if (!new PrefsManager(context).getBoolean2("PREF_LOGIN")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }
        View view = inflater.inflate(R.layout.fragment_qurban, container, false);
        listView = (ListView) view.findViewById(R.id.lv_qurban);
        // The empty view shows whenever items ends up empty, including after a failed parse.
        listView.setEmptyView(view.findViewById(R.id.tv_qurban_empty));
        loadQurban();
        return view;
    }

    void loadQurban() {
        apiClient.fetchQurban(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Because the list is cleared before parsing, a reply that cannot be parsed leaves
                // it empty. If one entry lacks a field, the entries read before it are kept and
                // the rest are dropped.
                items.clear();
                try {
                    JSONArray list = new JSONObject(response).getJSONArray("info");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject qurban = list.getJSONObject(i);
                        // Field mapping: value holds id, code holds nama, label holds paket, and
                        // title holds sisa.
                        TitledCodeRecord item = new TitledCodeRecord();
                        item.setValue(qurban.getString("id"));
                        item.setCode(qurban.getString("nama"));
                        item.setLabel(qurban.getString("paket"));
                        item.setTitle(qurban.getString("sisa"));
                        items.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is set on every reply rather than refreshing the old one.
                listView.setAdapter(new QuizHistoryAdapter(context, R.layout.list_histori_quis, items, DetailListener.this));
            }
        });
    }

    /** Pays the next instalment of the qurban with this id. */
    public void onDetailClick(final String id) {
        // A number-only field whose characters are masked like a password, used for the PIN.
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The PIN is read only when the user confirms, and it goes to the server with the
                // row's id.
                apiClient.payQurban(id, input.getText().toString(), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply's info text is shown in a dialog titled with
                            // R.string.qurban.
                            dialogHelper.showTextDialog(context.getString(R.string.qurban), new JSONObject(response).getString("info"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The reload runs even if the reply cannot be parsed, so the list is
                        // refreshed after every answered payment attempt.
                        loadQurban();
                    }
                });
            }
        });
    }
}
