/*
 * Donation screen. If a preference flag is false, onCreateView returns a login prompt view and
 * sets up nothing else. Otherwise it wires a type spinner, an amount spinner and a free-amount
 * field, and onViewCreated fills the type spinner and a history list from two asynchronous
 * ApiClient loads. Picking a type sets selectedOption and rebuilds the amount choices; choosing
 * the R.string.msdhl amount entry reveals the free-amount field. The button runs submitSedekah,
 * which validates the choice, asks for confirmation and a PIN, sends the donation, and calls
 * MainActivity.onTransactionFinished once the server's message is acknowledged.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.adapter.SedekahHistoryAdapter;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.ActivityTags;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.BookingKeys;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.Label;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.RouteRecord;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder24;
import com.prilarel.paytren.Utility.XorDecoder32Alt;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SedekahFragment extends Fragment {
	LinearLayout llInput;
	EditText etSedekah;
	Spinner spJenis, spNominal;
	private String param1;
	private String param2;
	Button btnSedekah;
	ApiClient apiClient;
	PrefsManager prefs;
	Context context;
	ViewGroup container;
	ListView lvHistory;
	ScrollView scrollView;
	View rootView;
	TextView tvKeterangan;
	/**
	 * Filled by the history load and handed to SedekahHistoryAdapter.
	 */
	ArrayList<NamedCodeItem> historyList = new ArrayList<>();
	/**
	 * Donation types from the options load. Index i here matches position i + 1 in jenisItems,
	 * whose first entry is the R.string.msdhp placeholder.
	 */
	ArrayList<ActivityTags> optionList = new ArrayList<>();
	DialogHelper dialogHelper;
	/**
	 * Backing list of the amount spinner, rebuilt in place on each type change. Its first entry is
	 * the placeholder and its last is the R.string.msdhl entry that opens the free-amount field.
	 */
	List<String> nominalItems = new ArrayList<>();
	List<String> jenisItems = new ArrayList<>();
	/**
	 * Null until the user picks a type other than the placeholder; submitSedekah refuses to
	 * proceed while it is null.
	 */
	ActivityTags selectedOption;

	public SedekahFragment() {
		//Required empty constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.container = container;
		context = getActivity();
		prefs = new PrefsManager(context);
		apiClient = new ApiClient(context);
		dialogHelper = new DialogHelper(context);

		// When the flag is false, the returned view is the login prompt, and rootView and every
		// widget field stay null; onViewCreated checks the same flag before touching them.
		if (!prefs.getBoolean2("")) {
			return ViewFactory.createLoginPrompt(context, inflater, container);
		} else {
			rootView = inflater.inflate(R.layout.fragment_sedekah, container, false);
			spNominal = (Spinner) rootView.findViewById(R.id.sp_nominal);
			scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
			lvHistory = (ListView) rootView.findViewById(R.id.lv_historysedekah);
			llInput = (LinearLayout) rootView.findViewById(R.id.ll_inputsedekah);
			tvKeterangan = (TextView) rootView.findViewById(R.id.tv_keterangansedekah);
			spJenis = (Spinner) rootView.findViewById(R.id.sp_jenisSedekah);
			spJenis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is the placeholder, so the option index is one less, e.g. spinner
					// position 2 maps to optionList.get(1). Selecting the placeholder only clears
					// the description and leaves selectedOption and the amounts as they were.
					if (position > 0) {
						selectedOption = optionList.get(position - 1);
						tvKeterangan.setText(selectedOption.getDescription());

						// load nominal pilihan
						nominalItems.clear();
						nominalItems.add(context.getString(R.string.msdhp));

						// The option's choices come as one string split on the RouteRecord.decode
						// separator. Empty pieces become the option's multiple, or the
						// StringXorDecoder value when the multiple is empty too.
						String[] nominal = selectedOption.getOptions().split(RouteRecord.decode(""));
						// When this preference matches, the option's own list is ignored and a
						// fixed set of three entries is used instead.
						if (prefs.getString2("").equalsIgnoreCase(StringXorDecoder.decode(""))) {
							nominalItems.add(RouteRecord.decode(""));
							nominalItems.add(StringXorDecoder.decode(""));
							nominalItems.add(RouteRecord.decode(""));
							nominalItems.add(context.getString(R.string.msdhl));
						} else {
							for (String item : nominal) {
								if (item.equalsIgnoreCase("")) {
									if (selectedOption.getMultiple().equalsIgnoreCase("")) {
										nominalItems.add(StringXorDecoder.decode(""));
									} else {
										nominalItems.add(selectedOption.getMultiple());
									}
								} else {
									nominalItems.add(item);
								}
							}
							nominalItems.add(context.getString(R.string.msdhl));
						}
						ArrayAdapter<String> nominalAdapter = new ArrayAdapter<String>(context, R.layout.list_spinner, nominalItems);
						spNominal.setAdapter(nominalAdapter);
					} else {
						tvKeterangan.setText("");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			etSedekah = (EditText) rootView.findViewById(R.id.et_sedekah);
			etSedekah.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Caps the free amount at 5000000 and regroups it German-style, e.g. typing
					// 7000000 leaves "5.000.000" in the field and 250000 becomes "250.000". The
					// Session.decode pattern is stripped first so that parseInt sees only digits.
					if (s.length() > 0) {
						String originalString = s.toString().replaceAll(Session.decode(""), "");
						DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

						String formatuang = "";
						if (Integer.parseInt(originalString) > 5000000) {
							formatuang = formatter.format(5000000);
						} else {
							formatuang = formatter.format(Integer.parseInt(originalString));
						}

						// set string and placement
						etSedekah.removeTextChangedListener(this);
						// Detaching the watcher around setText keeps this rewrite from triggering
						// afterTextChanged again; the cursor then moves to the end.
						etSedekah.setText(formatuang);
						etSedekah.addTextChangedListener(this);
						etSedekah.setSelection(etSedekah.getText().length());
					}
				}
			});

			btnSedekah = (Button) rootView.findViewById(R.id.btn_sedekah);
			btnSedekah.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitSedekah();
				}
			});

			// Initial amount choices, shown before any type is picked: the placeholder, three
			// fixed entries whose order depends on the preference, then the free-amount entry.
			nominalItems.clear();
			nominalItems.add(context.getString(R.string.msdhp));
			if (prefs.getString2("").equalsIgnoreCase(XorDecoder24.decode(""))) {
				nominalItems.add(AqiqahPackage.decode(""));
				nominalItems.add(XorDecoder24.decode(""));
				nominalItems.add(AqiqahPackage.decode(""));
				nominalItems.add(context.getString(R.string.msdhl));
			} else {
				nominalItems.add(XorDecoder24.decode(""));
				nominalItems.add(AqiqahPackage.decode(""));
				nominalItems.add(XorDecoder24.decode(""));
				nominalItems.add(context.getString(R.string.msdhl));
			}
			ArrayAdapter<String> nominalAdapter = new ArrayAdapter<String>(context, R.layout.list_spinner, nominalItems);
			spNominal.setAdapter(nominalAdapter);

			spNominal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Only the R.string.msdhl entry shows the free-amount field. Any other choice
					// hides it, which also makes submitSedekah read the spinner instead.
					if (nominalItems.get(position).contentEquals(context.getString(R.string.msdhl))) {
						llInput.setVisibility(View.VISIBLE);
						etSedekah.setError(null);
					} else {
						llInput.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param1 = getArguments().getString("");
			param2 = getArguments().getString("");
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Same login flag as onCreateView: without it the widgets were never created, so nothing
		// is loaded.
		if (prefs.getBoolean2("")) {
			if (v != null) {
				apiClient.loadOptions(new ApiClient.ResponseCallback() {
					@Override
					public void onResponse(String response) {
						// Both lists are cleared and the placeholder is re-added first, so
						// repeated loads do not duplicate entries and the offset of one between
						// the spinner and optionList holds.
						jenisItems.clear();
						optionList.clear();
						jenisItems.add(context.getString(R.string.msdhp));
						try {
							JSONObject json = new JSONObject(response);
							JSONArray jOptions = json.getJSONArray(BandaraJsonKeys.decode(""));
							for (int i = 0; i < jOptions.length(); i++) {
								JSONObject joption = jOptions.getJSONObject(i);
								// When this preference matches, only options whose field equals
								// the BandaraJsonKeys.decode value are kept; otherwise every
								// option is added. Each kept option goes into optionList and its
								// label into jenisItems in the same step, keeping the two lists in
								// line.
								if (prefs.getString2("").contentEquals(Label.decode(""))) {
									if (joption.getString("").equalsIgnoreCase(BandaraJsonKeys.decode(""))) {
										optionList.add(new ActivityTags(joption.getString(""), joption.getString(Label.decode("")), joption.getString(BandaraJsonKeys.decode("")), joption.getString(Label.decode("")), joption.getString(BandaraJsonKeys.decode("")), joption.getString(Label.decode("")), joption.getString(BandaraJsonKeys.decode("")), joption.getString(Label.decode("")), joption.getString(BandaraJsonKeys.decode("")), joption.getString(Label.decode(""))));
										jenisItems.add(joption.getString(BandaraJsonKeys.decode("")));
									}
								} else {
									optionList.add(new ActivityTags(joption.getString(""), joption.getString(Label.decode("")), joption.getString(BandaraJsonKeys.decode("")), joption.getString(Label.decode("")), joption.getString(BandaraJsonKeys.decode("")), joption.getString(Label.decode("")), joption.getString(BandaraJsonKeys.decode("")), joption.getString(Label.decode("")), joption.getString(BandaraJsonKeys.decode("")), joption.getString(Label.decode(""))));
									jenisItems.add(joption.getString(BandaraJsonKeys.decode("")));
								}
							}

							ArrayAdapter<String> jenisAdapter = new ArrayAdapter<String>(context, R.layout.list_spinner, jenisItems);
							spJenis.setAdapter(jenisAdapter);
						} catch (JSONException e) {
							// On a parse failure the type spinner keeps whatever adapter it had.
							e.printStackTrace();
						}
					}
				});

				// load donation history
				apiClient.loadHistory(new ApiClient.ResponseCallback() {
					@Override
					public void onResponse(String response) {
						// Each history entry becomes a NamedCodeItem built from three fields of
						// the response array.
						historyList.clear();
						try {
							JSONObject json = new JSONObject(response);
							JSONArray arraySedekah = json.getJSONArray(XorDecoder32Alt.decode(""));
							for (int i = 0; i < arraySedekah.length(); i++) {
								JSONObject jSedekah = arraySedekah.getJSONObject(i);
								historyList.add(new NamedCodeItem(jSedekah.getString(Label.decode("")), jSedekah.getString(XorDecoder32Alt.decode("")), jSedekah.getString(Label.decode(""))));
							}

							SedekahHistoryAdapter historyAdapter = new SedekahHistoryAdapter(context, R.layout.list_histori_sedekah, historyList);
							lvHistory.setAdapter(historyAdapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	void submitSedekah() {
		etSedekah.setError(null);
		String nominal = "";

		// The amount comes from the free field when it is visible, otherwise from the spinner's
		// selected text, which may still be the placeholder.
		if (llInput.getVisibility() == View.VISIBLE) {
			nominal = etSedekah.getText().toString();
		} else {
			nominal = spNominal.getSelectedItem().toString();
		}
		final String amount = nominal;
		boolean cancel = false;
		List<String> list = new ArrayList<>();

		// validasi isi
		int nomdonasi = 0;

		// nomdonasi stays 0 for an empty amount or the placeholder. Those cases are rejected by
		// the checks below, and 0 would pass the multiple test anyway, since 0 % m is 0.
		if (!TextUtils.isEmpty(nominal) && !nominal.equalsIgnoreCase(context.getString(R.string.msdhp))) {
			nomdonasi = Integer.parseInt(nominal.replaceAll(AqiqahPackage.decode(""), ""));
		}

		if (nominal.equalsIgnoreCase(context.getString(R.string.msdhp))) {
			list.add(context.getString(R.string.msdhpn));
			cancel = true;
		}

		if (TextUtils.isEmpty(nominal) && llInput.getVisibility() == View.VISIBLE) {
			etSedekah.setError(context.getString(R.string.msdi));
			list.add(context.getString(R.string.msdhpnm));
			cancel = true;
		}

		if (selectedOption == null) {
			list.add(context.getString(R.string.msj));
			cancel = true;
		} else {
			// A non-zero multiple requires the amount to divide evenly. For example, with a
			// multiple of 10000, 25000 leaves 5000 and is refused, while 30000 passes.
			if (Integer.parseInt(selectedOption.getMultiple().replaceAll(XorDecoder24.decode(""), "")) != 0) {

				int multiple = nomdonasi % Integer.parseInt(selectedOption.getMultiple().replaceAll(AqiqahPackage.decode(""), ""));
				if (multiple > 0) {
					etSedekah.setError(context.getString(R.string.msdhk) + XorDecoder24.decode("") + selectedOption.getMultiple());
					list.add(context.getString(R.string.msdhk) + AqiqahPackage.decode("") + selectedOption.getMultiple());
					cancel = true;
				}
			}
		}

		// Several checks can fail at once; only the first collected message is shown.
		if (cancel) {
			new DialogHelper(context).showTextDialog(AqiqahPackage.decode(""), list.get(0));
		} else {
			final DialogHelper helper = new DialogHelper(context);
			// The confirmation text combines the amount and the option's summary. Continuing opens
			// a masked numeric PIN dialog.
			helper.showNegativeConfirmDialog(
					context.getString(R.string.msdhkn),
					context.getString(R.string.msdhkni)
							+ XorDecoder24.decode("")
							+ nominal + AqiqahPackage.decode("")
							+ context.getString(R.string.msdhku)
							+ XorDecoder24.decode("")
							+ selectedOption.getSummary(),

					context.getString(R.string.lanjutkan),
					context.getString(R.string.batal), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final EditText pinInput = new EditText(context);
							pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
							pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
							helper.showInputDialog(context.getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PrefsManager prefs = new PrefsManager(context);
									ApiClient apiClient = new ApiClient(context);
									// Sends the option id, the PIN, and the amount captured when
									// submitSedekah ran, with the BookingKeys.decode pattern
									// removed.
									apiClient.submitDonation(selectedOption.getId(), amount.replaceAll(BookingKeys.decode(""), ""), pinInput.getText().toString(), new ApiClient.ResponseCallback() {
										@Override
										public void onResponse(String response) {
											try {
												JSONObject json = new JSONObject(response);
												// Shows the response's message. Acknowledging it
												// calls onTransactionFinished, so context must be a
												// MainActivity.
												helper.showConfirmDialog(context.getString(R.string.sedekah), json.getString(BankKeys.decode("")), IndexedLabel.decode(""), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														((MainActivity) context).onTransactionFinished();
													}
												});
											} catch (JSONException e) {
												// A response that cannot be parsed is only logged;
												// no dialog is shown.
												e.printStackTrace();
											}
										}
									});
								}
							});
						}
					});
		}
	}

	/**
	 * Adds nothing to the base class. Options and history load in onViewCreated, not on each
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
