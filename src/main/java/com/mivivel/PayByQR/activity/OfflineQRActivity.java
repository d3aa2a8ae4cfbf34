/*
 * Takes a payment amount for an offline QR invoice, checks it and opens the invoice detail screen
 * with it. A text watcher keeps the field formatted as currency and mirrors the number into
 * amount. doNext runs from the button or from the keyboard's done or enter key, and checks amount
 * against zero and the SDK minimum before starting InvoiceDetailActivity for a result.
 * onActivityResult passes every result to the SDK listener, then turns codes 100 and 102 into this
 * screen's own code 100 result.
 */
package com.mivivel.PayByQR.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.LoyaltyModel;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.mivivel.PayByQR.view.DIMOButton;

public class OfflineQRActivity extends DIMOBaseActivity {

	private TextView titleView;
	private ImageView backIcon;
	private EditText amountEdit;
	private ImageButton clearButton;
	private DIMOButton nextButton;

	/**
	 * Parsed value of the field with formatting stripped, kept in step by amountWatcher. A value
	 * of 0 means nothing has been entered.
	 */
	private int amount;
	private String invoiceId;

	private PayByQRSDKListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dimo_activity_offline_qr);
		listener = PayByQRSDK.getListener();

		titleView = (TextView) findViewById(R.id.header_bar_title);
		backIcon = (ImageView) findViewById(R.id.header_bar_action_back);
		titleView.setText(getString(R.string.text_header_title_input_amount));

		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		amountEdit = (EditText) findViewById(R.id.activity_offlineQR_amount_edit);
		clearButton = (ImageButton) findViewById(R.id.activity_offlineQR_btn_clear);
		nextButton = (DIMOButton) findViewById(R.id.activity_offlineQR_btn_lanjut);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(amountEdit, InputMethodManager.SHOW_IMPLICIT);

		amountEdit.addTextChangedListener(amountWatcher);

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which turns it back into a formatted zero.
				amount = 0;
				amountEdit.setText("");
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}
		});

		amount = 0;
		amountEdit.setText("");

		// Passed on unchanged to the invoice screen, including null if the caller set no id.
		invoiceId = getIntent().getStringExtra(
				"com.mivivel.PayByQR.intent.extra.invoiceID");

		amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					doNext();
				}
				// Returning false lets the editor's default handling of the action continue after
				// doNext.
				return false;
			}
		});
	}

	/**
	 * There are three outcomes. Zero shows a short toast, and a positive value below the minimum
	 * shows an alert naming the formatted minimum. Anything else opens the invoice details with
	 * the amount as a plain digit string, so 15000 is sent as "15000".
	 */
	public void doNext() {
		if (amount > 0) {
			if(amount<PayByQRProperties.getMinimumTransaction()){
				DIMOUtils.showAlertDialog(OfflineQRActivity.this, null, getString(R.string.error_minimum_trx,
								DIMOUtils.formatAmount(Integer.toString(PayByQRProperties
										.getMinimumTransaction()))),
						getString(R.string.alertdialog_posBtn_ok),
						null, null, null);
			} else {
				openInvoiceDetail(invoiceId, Integer.toString(amount));
			}
		} else {
			Toast.makeText(OfflineQRActivity.this,
					getString(R.string.error_empty_amount), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void openInvoiceDetail(String invoiceId, String originalAmount) {
		Intent intent = new Intent(OfflineQRActivity.this,
				InvoiceDetailActivity.class);
		intent.putExtra("com.mivivel.PayByQR.intent.extra.invoiceID", invoiceId);
		intent.putExtra("com.mivivel.PayByQR.intent.extra.originalAmount", originalAmount);
		// Request code 0 is not checked below; onActivityResult acts on the result code alone.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
		// The amount screen stays on the back stack so it receives the invoice screen's result.
	}

	@Override
	protected void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(this).registerReceiver(closeSdkReceiver,
				new IntentFilter("com.mivivel.PayByQR.closeSDK"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeSdkReceiver);
	}

	@Override
	protected void onResume() {

		PayByQRProperties.setSDKContext(OfflineQRActivity.this);

		// Requests the soft keyboard on every resume, so it comes back after returning from the
		// invoice screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(amountEdit, InputMethodManager.SHOW_IMPLICIT);

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.out_to_bottom);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the host's listener first, whatever its code.
		listener.callbackActivityResult( requestCode,  resultCode,  data);
		// Code 100 is relayed upward. If a custom dialog is requested, all dialog extras are
		// copied into this screen's result; otherwise only the close flag is copied, defaulting to
		// true. Code 102, as set by NoConnectionActivity on retry, becomes code 100 with the close
		// flag false.
		if (100 == resultCode) {
			boolean isShowDialog = data.getBooleanExtra(
					"com.mivivel.PayByQR.intent.extra.isShowCustomDialog", false);
			if(isShowDialog){
				finishWithDialog(
						data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", false),
						data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", true),
						data.getIntExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", 0),
						data.getStringExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc"),
						(LoyaltyModel) data.getParcelableExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty"));
			}else {
				finishWithResult(
						data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", true));
			}
		}else if (102 == resultCode) {
			finishWithResult(false);
		}
	}

	TextWatcher amountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String values = "";
			// Builds a regex character class from the currency string plus comma, dot and
			// whitespace. Each of those characters is removed on its own, not as a word, leaving
			// the typed digits.
			values += s.toString().replaceAll(
					"["
							+ getString(R.string.text_detail_currency)
							+ ",.\\s]", "");
			StringBuilder stringBuilder = new StringBuilder(values);
			// An empty field parses as 0 rather than failing.
			if (stringBuilder.length() == 0) {
				stringBuilder.append("0");
			}

			try {
				amount = Integer.parseInt(stringBuilder.toString());
			} catch (NumberFormatException e) {
				stringBuilder = new StringBuilder(Integer.toString(amount));
			}

			// The watcher is detached while the text is rewritten. Without this, setText would
			// call afterTextChanged again and loop.
			amountEdit.removeTextChangedListener(this);

			amountEdit.setText(getString(R.string.text_detail_currency)
					+ " "
					+ DIMOUtils.formatAmount(stringBuilder.toString()));

			// Puts the cursor at the end, because rewriting the text moves it.
			android.text.Selection.setSelection(amountEdit.getText(),
					amountEdit.getText().length());

			amountEdit.addTextChangedListener(this);
		}
	};

	private void finishWithResult(boolean isCloseSdk) {
		Intent data = new Intent();
		data.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSdk);
		setResult(100, data);
		finish();
	}

	BroadcastReceiver closeSdkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finishWithResult(true);
		}
	};

	/**
	 * Copies the child's dialog request into this screen's result under code 100, so the screen
	 * before it can show the dialog and close as asked.
	 */
	private void finishWithDialog(boolean isCloseSDK, boolean isShowCustomDialog, int code, String message,
								  LoyaltyModel loyaltyModel) {
		Intent data = new Intent();
		data.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
		data.putExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", isShowCustomDialog);
		data.putExtra("com.mivivel.PayByQR.intent.extra.customDialogCode",code);
		data.putExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc",message);
		data.putExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty", loyaltyModel);

		setResult(100, data);
		finish();
	}
}
