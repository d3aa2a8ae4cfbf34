/*
 * Lets a logged-in user buy e-pin serials by picking a serial type, a package and a quantity, then
 * an agency from DaftarAgensiActivity, and confirming with a PIN. Each onResume runs
 * loadAgensiList, which fills allAgensi from the server. Choosing a serial type runs
 * filterAgensiByType, which copies the matching entries into agensiOptions and packageSpinner
 * behind a placeholder, so spinner position minus one indexes agensiOptions. The picker's result
 * sets unitPrice and selectedAgensi, which confirmPurchase turns into a total and a buyEpin call.
 */
package com.prilarel.paytren.Transaksi.Epin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.adapter.SpinnerAdapter2;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.ArticleFieldKeys;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.City;
import com.prilarel.paytren.model.DigitSeparator;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.RssItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeliEpinNonAgensiFragment extends Fragment {
	View rootView;
	ApiClient apiClient;
	Context context;
	PrefsManager sessionManager;
	Spinner packageSpinner, serialTypeSpinner, jumlahSpinner;
	EditText jumlahField, agensiField;
	Button submitButton;
	ProgressBar progressBar;
	/**
	 * Labels shown in packageSpinner, rebuilt by filterAgensiByType with the placeholder label
	 * first.
	 */
	List<String> serialTypeLabels = new ArrayList<String>();
	/**
	 * Agencies matching the selected serial type, in the same order as serialTypeLabels minus its
	 * placeholder, so packageSpinner position p maps to index p - 1.
	 */
	ArrayList<LicenseInfo> agensiOptions = new ArrayList<LicenseInfo>();
	List<String> jumlahLabels = new ArrayList<String>();
	List<String> serialTypeNames = new ArrayList<String>();
	JSONArray responseArray;
	DialogHelper dialogHelper;

	ArrayList<KeyValue> serialTypeOptions = new ArrayList<KeyValue>();
	/**
	 * Every package loaded by loadAgensiList; filterAgensiByType picks the matching entries from
	 * it.
	 */
	ArrayList<LicenseInfo> allAgensi = new ArrayList<LicenseInfo>();
	/**
	 * Set only by a successful result from DaftarAgensiActivity; confirmPurchase parses unitPrice
	 * as an integer and passes selectedAgensi to buyEpin.
	 */
	String unitPrice = "", selectedAgensi = "";
	ArrayList<LicenseInfo> pendingAgensi = new ArrayList<LicenseInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity(); // Mendapatkan konteks aplikasi
		apiClient = new ApiClient(context); // Inisialisasi ApiClient untuk panggilan API
		responseArray = new JSONArray(); // Inisialisasi JSONArray
		dialogHelper = new DialogHelper(context); // Inisialisasi DialogHelper untuk menampilkan dialog
		sessionManager = new PrefsManager(context); // Mendapatkan manager sesi pengguna

		// Jika pengguna belum login, tampilkan layout login
		if (!sessionManager.getBoolean2("PREF_LOGIN")) {
			return ViewFactory.createLoginPrompt(context, inflater, container);
		}

		// Inflate layout untuk fragment ini
		rootView = inflater.inflate(R.layout.fragment_beli_epin_non_agensi,
				container, false);

		progressBar = (ProgressBar) rootView
				.findViewById(R.id.progressBar); // Mendapatkan referensi ProgressBar
		progressBar.setVisibility(View.GONE); // Sembunyikan ProgressBar secara default

		packageSpinner = (Spinner) rootView.findViewById(R.id.sp_paket); // Spinner untuk memilih paket
		serialTypeSpinner = (Spinner) rootView
				.findViewById(R.id.sp_jenisSerial); // Spinner untuk memilih jenis serial
		jumlahSpinner = (Spinner) rootView.findViewById(R.id.sp_jumlah); // Spinner untuk memilih jumlah

		jumlahField = (EditText) rootView.findViewById(R.id.et_jumlah); // Field input jumlah
		agensiField = (EditText) rootView.findViewById(R.id.et_pilihAgensi); // Field input pilihan agensi

		// Listener untuk field pilih agensi
		agensiField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int errorFound = 0;
				String jumlahSerial;
				LicenseInfo selectedAgensi;
				jumlahField.setError(null);
				List<String> errors = new ArrayList<String>();
				// Every failing check is collected in this order, but only the first message is
				// shown, so a missing serial type hides the other errors.
				if (serialTypeSpinner.getSelectedItemPosition() == 0) {
					errors.add(context.getString(R.string.pilihjenisserial));
					errorFound = 1;
				}
				if (packageSpinner.getSelectedItemPosition() == 0) {
					errors.add(context.getString(R.string.pilihpaketserial));
					errorFound = 1;
				}
				// The typed quantity only counts while the field is visible, which the quantity
				// spinner's manual-entry option controls.
				if (jumlahField.getVisibility() == View.VISIBLE
						&& TextUtils.isEmpty(jumlahField.getText().toString())) {
					errors.add(context
							.getString(R.string.masukanjumlahserial));
					jumlahField.setError(context
							.getString(R.string.masukanjumlahserial));
					errorFound = 1;
				}
				if (errorFound == 1) {
					dialogHelper.showAlert(context
							.getString(R.string.datakuranglengkap), errors
							.get(0));
					return;
				}
				// Quantity comes from the typed field when visible, otherwise from the selected
				// spinner label.
				if (jumlahField.getVisibility() == View.VISIBLE) {
					jumlahSerial = jumlahField.getText().toString();
				} else {
					jumlahSerial = jumlahSpinner.getSelectedItem()
							.toString();
				}
				// Position 0 of packageSpinner is the placeholder rejected above, so position - 1
				// indexes agensiOptions; e.g. position 2 picks agensiOptions index 1.
				selectedAgensi = agensiOptions.get(packageSpinner
						.getSelectedItemPosition() - 1);
				// The picker gets the package's type id, its id and the quantity, and answers
				// through onActivityResult with request code 301.
				Intent intent = new Intent(context,
						DaftarAgensiActivity.class);
				intent.putExtra(ApiPath.decode(""),
						selectedAgensi.getTypeId());
				intent.putExtra(City.decode(""),
						selectedAgensi.getId());
				intent.putExtra(ApiPath.decode(""), jumlahSerial);
				startActivityForResult(intent, 301);

			}
		});

		submitButton = (Button) rootView.findViewById(R.id.btn_lanjutkan);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				confirmPurchase();

			}
		});

		// The first label is empty so the hidden-field check in confirmPurchase rejects it; the
		// last label is the option that reveals manual entry through the listener below.
		jumlahLabels.add("");
		jumlahLabels.add(DigitSeparator.decode(""));
		jumlahLabels.add(GifDecoder.decodeString(""));
		jumlahLabels.add(DigitSeparator.decode(""));
		jumlahLabels.add(GifDecoder.decodeString(""));
		jumlahLabels.add(DigitSeparator.decode(""));
		jumlahLabels.add(context.getString(R.string.msdhl));

		// The serial-type options depend on the stored source id; position 0 is the placeholder
		// rejected by validation.
		if (sessionManager.getString2("PREF_IDSOURCE").contentEquals(
				GifDecoder.decodeString(""))) {

			serialTypeOptions.add(new KeyValue("",
					context.getString(R.string.pilihjenisserialtitik)));
			serialTypeOptions.add(new KeyValue("",
					context.getString(R.string.lisensi)));
			serialTypeNames.add(context.getString(R.string.pilihjenisserialtitik));
			serialTypeNames.add(context.getString(R.string.lisensi));

		} else {
			serialTypeOptions.add(new KeyValue("",
					context.getString(R.string.pilihjenisserialtitik)));
			serialTypeOptions.add(new KeyValue("",
					context.getString(R.string.ukp)));
			serialTypeOptions.add(new KeyValue(
					DigitSeparator.decode(""), context
							.getString(R.string.ulisensi)));
			serialTypeNames.add(context.getString(R.string.pilihjenisserialtitik));
			serialTypeNames.add(context.getString(R.string.ukp));
			serialTypeNames.add(context.getString(R.string.ulisensi));

		}

		SpinnerAdapter2 serialTypeAdapter = new SpinnerAdapter2(
				context, R.layout.list_spinner, serialTypeOptions);
		serialTypeSpinner.setAdapter(serialTypeAdapter);

		serialTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int arg2, long arg3) {
						// The agency was picked for the previous type, so it is cleared and
						// confirmPurchase will demand a new pick.
						agensiField.setText("");
						// When the stored source id matches, the filter type is fixed at 3
						// whatever option is selected; otherwise the selected option's key is
						// parsed as the type.
						if (sessionManager.getString2("PREF_IDSOURCE")
								.contentEquals(Category.decode(""))) {
							filterAgensiByType(3);
						} else {
							filterAgensiByType(Integer
									.parseInt(serialTypeOptions.get(arg2)
											.getKey()));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		ArrayAdapter<String> jumlahAdapter = new ArrayAdapter<String>(context,
				R.layout.list_spinner, jumlahLabels);
		jumlahSpinner.setAdapter(jumlahAdapter);

		jumlahSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int arg2, long arg3) {
						agensiField.setText("");
						// Compares with the same string resource added last to jumlahLabels, so
						// only that option shows the manual quantity field.
						if (jumlahLabels.get(arg2).contentEquals(
								context.getString(R.string.msdhl))) {
							jumlahField.setVisibility(View.VISIBLE);
						} else {
							jumlahField.setVisibility(View.GONE);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		packageSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int arg2, long arg3) {
						// A different package makes the chosen agency stale, so it is cleared.
						agensiField.setText("");

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		jumlahField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Any edit to the typed quantity also clears the agency, since the picker was
				// opened with the old quantity.
				agensiField.setText("");
			}
		});

		return rootView;
	}

	/**
	 * Validates the form, computes the bill and chains three dialogs: a summary confirmation, PIN
	 * entry, then the buyEpin request, whose result dialog leads back to EpinMenuFragment. Unlike
	 * the agency-field check, it also requires a non-empty spinner quantity and a chosen agency.
	 */
	void confirmPurchase() {
		int errorFound = 0;
		String jumlahSerial;
		jumlahField.setError(null);
		List<String> errors = new ArrayList<String>();
		if (serialTypeSpinner.getSelectedItemPosition() == 0) {
			errors.add(context.getString(R.string.pilihjenisserial));
			errorFound = 1;
		}
		if (packageSpinner.getSelectedItemPosition() == 0) {
			errors.add(context.getString(R.string.pilihpaketserial));
			errorFound = 1;
		}
		if (jumlahField.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(jumlahField.getText().toString())) {
			errors.add(context.getString(R.string.masukanjumlahserial));
			jumlahField.setError(context
					.getString(R.string.masukanjumlahserial));
			errorFound = 1;
		}
		if (jumlahField.getVisibility() != View.VISIBLE
				&& TextUtils.isEmpty(jumlahSpinner.getSelectedItem().toString())) {
			errors.add(context.getString(R.string.masukanjumlahserial));
			errorFound = 1;
		}
		// agensiField is filled by onActivityResult, the same step that sets unitPrice and
		// selectedAgensi.
		if (TextUtils.isEmpty(agensiField.getText().toString())) {
			errors.add(context.getString(R.string.pilihagensi));
			agensiField.setError(context.getString(R.string.pilihagensi));
			errorFound = 1;
		}
		if (errorFound == 1) {
			dialogHelper.showAlert(context
					.getString(R.string.datakuranglengkap), errors
					.get(0));
			return;
		}
		if (jumlahField.getVisibility() == View.VISIBLE) {
			jumlahSerial = jumlahField.getText().toString();
		} else {
			jumlahSerial = jumlahSpinner.getSelectedItem()
					.toString();
		}
		// Copied into a final local so the dialog callbacks below can read it.
		final String amount = jumlahSerial;
		// Both strings must parse as integers; e.g. unitPrice "10000" and amount "5" give
		// totalBill "50000". The product is int arithmetic, so it wraps past Integer.MAX_VALUE.
		int intUnitPrice = Integer.parseInt(unitPrice);
		int intAmount = Integer.parseInt(amount);
		String totalBill = Integer.toString(intAmount * intUnitPrice);

		dialogHelper
				.showConfirmDialog(context
								.getString(R.string.beliepin),
						context.getString(R.string.qbeliepin)
								+ GifDecoder.decodeString("")
								+ ((KeyValue) serialTypeSpinner
								.getSelectedItem()).getValue()
								+ DigitSeparator.decode("")
								+ context.getString(R.string.paket)
								+ GifDecoder.decodeString("")
								+ packageSpinner
								.getSelectedItem()
								.toString()
								+ DigitSeparator.decode("")
								+ context
								.getString(R.string.isijumlahserial)
								+ GifDecoder.decodeString("")
								+ amount
								+ DigitSeparator.decode("")
								+ context.getString(R.string.total)
								+ GifDecoder.decodeString("")
								+ totalBill
								+ DigitSeparator.decode("")
								+ context
								.getString(R.string.nlanjut),
						context.getString(R.string.lanjutkan), context
								.getString(R.string.batal),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Numeric input masked as a password; its text is read only when
								// the PIN dialog's positive button fires.
								final EditText pinField = new EditText(
										context);
								pinField.setInputType(InputType.TYPE_CLASS_NUMBER);
								pinField.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
								dialogHelper
										.showInputDialog(context
														.getString(R.string.dialog_input_pin),
												pinField,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog,
																		int which) {

														// Looked up again from the current package position;
														// the local name shadows the selectedAgensi field,
														// hence the explicit outer reference below for the
														// agency string returned by the picker.
														LicenseInfo selectedAgensi = agensiOptions.get(packageSpinner
																.getSelectedItemPosition() - 1);
														apiClient
																.buyEpin(sessionManager
																				.getString2("PREF_USERID"),
																		selectedAgensi
																				.getTypeId(),
																		selectedAgensi
																				.getId(),
																		amount,
																		BeliEpinNonAgensiFragment.this.selectedAgensi,
																		pinField.getText()
																				.toString(),
																		sessionManager
																				.getString2("PREF_TOKEN"),
																		new ApiClient.ResponseCallback() {

																			@Override
																			public void onResponse(String response) {
																				// A response that is not JSON or lacks the message
																				// key is only logged, and no dialog appears.
																				try {

																					JSONObject jsonObject = new JSONObject(
																							response);
																					dialogHelper
																							.showResultDialog(XorStringCodec
																											.xorString(""),
																									jsonObject
																											.getString(ArticleFieldKeys
																													.decode("")),
																									false,
																									XorStringCodec
																											.xorString(""),
																									new DialogInterface.OnClickListener() {

																										@Override
																										public void onClick(
																												DialogInterface dialog,
																												int which) {
																											((MainActivity) context)
																													.replaceFragment(new EpinMenuFragment());
																										}
																									});
																				} catch (JSONException e) {
																					e.printStackTrace();
																				}

																			}
																		});
													}
												});

							}
						});

	}

	/**
	 * Rebuilds packageSpinner from allAgensi, keeping entries whose type id equals type as a
	 * string, ignoring case; e.g. type 3 keeps entries with type id "3". Both lists are cleared
	 * first so repeated calls do not accumulate.
	 */
	void filterAgensiByType(int type) {
		serialTypeLabels.clear();
		agensiOptions.clear();
		serialTypeLabels.add(context.getString(R.string.pilihjenisserialtitik));
		for (int i = 0; i < allAgensi.size(); i++) {
			LicenseInfo currentAgensi = allAgensi.get(i);
			if (currentAgensi.getTypeId().equalsIgnoreCase(
					Integer.toString(type))) {
				serialTypeLabels.add(currentAgensi.getName());
				agensiOptions.add(currentAgensi);
			}
		}

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(context,
				R.layout.list_spinner, serialTypeLabels);
		packageSpinner.setAdapter(typeAdapter);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the agency picker's request code is handled.
		if (requestCode == 301) {
			System.out.println(GifDecoder.decodeString("")
					+ requestCode);
			Activity actv = (Activity) context;
			// A cancelled picker leaves the previous agency and price untouched.
			if (resultCode == Activity.RESULT_OK) {
				selectedAgensi = data
						.getStringExtra(DigitSeparator.decode(""));
				agensiField.setText(selectedAgensi);
				unitPrice = data
						.getStringExtra(GifDecoder.decodeString(""));
			}
			actv = (Activity) context;
		}
	}

	public void loadAgensiList() {

		// rootView is null when onCreateView returned the login prompt.
		if (sessionManager.getBoolean2("PREF_LOGIN") && rootView != null) {
			apiClient.getEpinPackages(sessionManager.getString2("PREF_USERID"),
					sessionManager.getString2("PREF_TOKEN"),
					new ApiClient.ApiCompletionListener() {

						@Override
						public void onStart() {
						}
					}, new ApiClient.ResponseCallback() {

						@Override
						public void onResponse(String response) {
							try {
								// If an entry lacks a field, loading stops there with only a log,
								// keeping the entries already added.
								JSONArray jsonArray = new JSONObject(response)
										.getJSONArray(ArticleFieldKeys.decode(""));

								// Daftar dimuat ulang pada setiap onResume
								allAgensi.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);

									// The spinners are not refreshed here; new data reaches
									// packageSpinner on the next filterAgensiByType call.
									allAgensi
											.add(new LicenseInfo(
													jsonObject
															.getString(RssItem.decode("")),
													jsonObject
															.getString(ArticleFieldKeys
																	.decode("")),
													jsonObject
															.getString(RssItem.decode("")),
													"",
													jsonObject
															.getString(ArticleFieldKeys
																	.decode("")),
													jsonObject
															.getString(RssItem
																	.decode(""))));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads packages every time the fragment resumes, including on return from the agency
		// picker.
		loadAgensiList();
	}
}
