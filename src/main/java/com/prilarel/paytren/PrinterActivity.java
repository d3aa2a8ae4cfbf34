/*
 * Lets the user pick a Bluetooth printer from a saved list, from newly discovered devices, or from
 * the phone's bonded devices. The saved list is read from PrefsManager as JSON into printers,
 * which backs the main list's adapter. A BluetoothScanner then reports devices. Each new named
 * address is sent once through ApiClient2, and a matching reply appends a numbered BluetoothEntry.
 * The list is written back when a scan finishes or a saved printer is tapped. Tapping either list
 * puts the chosen entry as JSON into the result Intent and finishes the activity. printerAddresses
 * is shared between loading and scanning to prevent duplicate lookups.
 */
package com.prilarel.paytren;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bluetooth.BluetoothScanner;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorStringDecoder;
import com.prilarel.paytren.adapter.BluetoothDeviceAdapter;
import com.prilarel.paytren.adapter.PrinterAdapter;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.BluetoothEntry;
import com.prilarel.paytren.model.DigitSeparator;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.RecentNumber;
import com.prilarel.paytren.model.XorStrings;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterActivity extends AppCompatActivity {

    Context context;
    ApiClient apiClient;
    Gson gson;
    DialogHelper dialogHelper;
    PrefsManager printerPrefs;
    PrinterAdapter printerAdapter;
    /**
     * Holds addresses already listed or already sent for lookup; the scan callback checks it
     * before making a request.
     */
    ArrayList<String> printerAddresses = new ArrayList<>();
    ArrayList<BluetoothDevice> pairedDevices = new ArrayList<>();
    /**
     * Backs printerAdapter. The network callback appends to it and then calls
     * notifyDataSetChanged.
     */
    ArrayList<BluetoothEntry> printers = new ArrayList<>();


    ToggleButton pairedToggle;
    BluetoothAdapter bluetoothAdapter;
    TextView infoText, notFoundText;
    ListView printerList, pairedList;

    /**
     * Created in onCreate, started at the end of onCreate and stopped in onDestroy.
     */
    private BluetoothScanner scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);

        context = this;
        gson = new Gson();
        dialogHelper = new DialogHelper(context);
        printerList = (ListView) findViewById(R.id.lv_printers);
        apiClient = new ApiClient(context);
        printerPrefs = new PrefsManager(context);
        infoText = (TextView) findViewById(R.id.tv_info);
        notFoundText = (TextView) findViewById(R.id.tv_notfound);
        pairedList = (ListView) findViewById(R.id.lv_paired);
        pairedToggle = (ToggleButton) findViewById(R.id.tb_showpaired);

        pairedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each check rebuilds the list from the bonded devices and attaches a new adapter.
                // Clearing the list on uncheck keeps a later check from adding the same devices
                // twice.
                if(isChecked) {
                    PrinterActivity.this.pairedList.setVisibility(View.VISIBLE);
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    for(BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                        pairedDevices.add(device);
                    }

                    BluetoothDeviceAdapter pairedAdapter = new BluetoothDeviceAdapter(context,
                            R.layout.list_bluetooth, pairedDevices);
                    PrinterActivity.this.pairedList.setAdapter(pairedAdapter);
                } else {
                    pairedDevices.clear();
                    PrinterActivity.this.pairedList.setVisibility(View.GONE);
                }
            }
        });
        pairedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes pairedDevices, the same list the paired adapter displays.
                BluetoothDevice selectedDevice = pairedDevices.get(position);
                connectDevice(selectedDevice);

                BluetoothEntry entry =
                        new BluetoothEntry(selectedDevice.getName(), selectedDevice);
                Intent data = new Intent();
                data.putExtra(ApiPath.decode(""), gson.toJson(entry));
                // This boolean extra is false for a bonded device and true for a saved printer, so
                // the caller can tell the two sources apart.
                data.putExtra(RecentNumber.decode(""), false);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });



        // Malformed JSON drops the stored preference and leaves printers as the empty list it was
        // initialised with.
        if (!printerPrefs.getString2("").isEmpty())
            try {
                printers = gson.fromJson(printerPrefs.getString2(""),
                        new TypeToken<List<BluetoothEntry>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                printerPrefs.removePref("");
            }
        // Gson yields null for a stored JSON null. A single entry without a device discards the
        // whole list and its preference.
        if (printers != null)
            for (int i = 0; i < printers.size(); i++) {
                if (printers.get(i).getDevice() == null) {
                    printers.clear();
                    printerPrefs.removePref("");
                    break;
                }
                printerAddresses.add(printers.get(i).getDevice().getAddress());
            }

        printerAdapter = new PrinterAdapter(context, R.layout.list_printer, printers);
        printerList.setAdapter(printerAdapter);

        scanner = new BluetoothScanner(this, XorStringDecoder.decode("")) {
            @Override
            public boolean onDeviceFound(final BluetoothDevice device) {
                // Devices that report no name are ignored entirely.
                if (device.getName() != null && !device.getName().equalsIgnoreCase(null)) {
                    System.out.println(LocationRecord.decode("") + device.getName() + ApiPath.decode("") + device.getAddress() + LocationRecord.decode("") + device.getBluetoothClass());
                    // The address is recorded before the request is sent, so rediscovering the
                    // device while the reply is pending does not send it again.
                    if (!printerAddresses.contains(device.getAddress())) {
                        printerAddresses.add(device.getAddress());

                        RequestParams params = new RequestParams();
                        params.put(ApiPath.decode(""), LocationRecord.decode(""));
                        params.put(ApiPath.decode(""), device.getAddress());

                        ApiClient2.send(context, "", params, new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    System.out.println(response.toString());
                                    // Only a reply whose field matches adds the device. Other
                                    // replies just refresh the not-found label and the list.
                                    if (response.getString(Product.decode("")).equalsIgnoreCase("")) {
                                        // Numbering counts existing entries whose names contain
                                        // the marker. For example, with two such entries n is 2,
                                        // so the new name gets suffix 3; with none, the base name
                                        // is used unchanged.
                                        int n = 0;
                                        String name = PrefsManager.xorString("");
                                        for (int i = 0; i < printers.size(); i++)
                                            if (printers.get(i).getName().contains(Product.decode("")))
                                                n++;
                                        if (n > 0)
                                            name = name + PrefsManager.xorString("") + (++n) + Product.decode("");
                                        printers.add(new BluetoothEntry(name, device));
                                    }
                                    if (printers.size() > 0)
                                        notFoundText.setVisibility(View.GONE);
                                    else
                                        notFoundText.setVisibility(View.VISIBLE);

                                    printerAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                                super.onProgress(bytesWritten, totalSize);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                            }
                        });
                    }
                }
                return false;
            }

            @Override
            public void onDeviceLost(BluetoothDevice device) {
                System.out.println(LocationRecord.decode(""));
            }

            @Override
            public void onScanFinished() {
                // Saves printers in the same JSON shape that onCreate parses at start-up.
                printerPrefs.setString("", gson.toJson(printers));
                infoText.setText("");

            }

            @Override
            public void onScanStarted() {
                infoText.setText(context.getString(R.string.cariprinter));
            }
        };

        // With nothing saved, a scan starts straight away. Scan ignores the view it is passed.
        if (printers.size() > 0) {
            notFoundText.setVisibility(View.GONE);
        } else {
            notFoundText.setVisibility(View.VISIBLE);
            Scan(findViewById(R.id.btn_scan));
        }

        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped entry stays selected. Saving immediately keeps that choice for
                // the next launch of this screen.
                for (BluetoothEntry entry : printers)
                    entry.setSelected(false);
                printers.get(position).setSelected(true);
                printerPrefs.setString("", gson.toJson(printers));

                Intent data = new Intent();
                // The result carries the whole entry as JSON, and the boolean extra marks it as
                // coming from the saved list.
                data.putExtra(DigitSeparator.decode(""), gson.toJson(printers.get(position)));
                data.putExtra(LocationRecord.decode(""), true);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        scanner.start();
    }

    // Invokes a parameterless BluetoothDevice method looked up by name via reflection.
    private void connectDevice(BluetoothDevice device) {
        Method method;
        try {
            // Any failure, including the method not existing, is caught and printed, so selecting
            // a paired device still returns a result.
            method = device.getClass().getMethod(XorStrings.decode(""));
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it fits the click-handler signature; the view itself is unused.
     */
    public void Scan(View v) {
        System.out.println(XorStrings.decode(""));
        scanner.startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scanner so its callbacks no longer run against this finished activity.
        scanner.stop();
    }
}
