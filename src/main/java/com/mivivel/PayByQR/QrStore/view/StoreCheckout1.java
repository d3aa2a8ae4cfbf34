/*
 * First checkout step: it collects the customer's name, phone and email, prefilled from the
 * default shared preferences, validates them, saves them back and opens StoreCheckout2 for a
 * result. On creation it also stores a transaction id from QrStoreUtil.getTransId in the same
 * preferences, so later steps can read it from there. The merchant id and header received in the
 * launching intent are passed on unchanged to the next step. Results from that step are relayed to
 * this activity's caller: code 100 is forwarded with its flags or dialog data, 102 becomes 100
 * with isCloseSDK false, and 105 just closes this step.
 */
package com.mivivel.PayByQR.QrStore.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.PayByQR.QrStore.utility.QrStoreUtil;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.activity.DIMOBaseActivity;
import com.mivivel.PayByQR.model.LoyaltyModel;
import com.mivivel.PayByQR.view.DIMOButton;
import com.mivivel.PayByQR.view.DIMOEditText;

public class StoreCheckout1 extends DIMOBaseActivity {
	private TextView titleView,subtitleView;
	private ImageView backButton;
	private String merchantId,merchantHeader;
	private EditText nameInput,emailInput,phoneInput;
	private DIMOButton nextButton;
	/**
	 * Default preferences shared with other steps; they hold the transaction id and the last
	 * accepted customer details.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dimo_activity_store_checkout_1);

		merchantId = getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.merchantid");
		merchantHeader = getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.merchantHeader");

		//set transaction id
		prefs =  PreferenceManager.getDefaultSharedPreferences(StoreCheckout1.this);
		// This runs on every onCreate, so re-creating the activity overwrites the stored
		// transaction id with a fresh getTransId result.
		prefs.edit().putString("com.mivivel.PayByQR.shared.pref.transID", QrStoreUtil.getTransId()).apply();

		titleView = (TextView) findViewById(R.id.header_bar_title);
		subtitleView = (TextView) findViewById(R.id.header_bar_subtitle);
		backButton = (ImageView) findViewById(R.id.header_bar_action_back);

		titleView.setText(getString(R.string.text_header_title_checkout_1));
		// The step number "1" fills the placeholder in the subtitle format.
		subtitleView.setText(getString(R.string.text_header_subtitle_checkout,"1"));
		subtitleView.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});

		nameInput = (DIMOEditText) findViewById(R.id.activity_store_confirm_shipping_name);
		emailInput = (DIMOEditText) findViewById(R.id.activity_store_confirm_shipping_email);
		phoneInput = (DIMOEditText) findViewById(R.id.activity_store_confirm_shipping_phone);
		nextButton = (DIMOButton)findViewById(R.id.activity_store_btn_lanjut);

		// Fields start with the last saved values, or empty when nothing has been saved yet.
		nameInput.setText(prefs.getString("com.mivivel.PayByQR.shared.pref.customerName", ""));
		emailInput.setText(prefs.getString("com.mivivel.PayByQR.shared.pref.customerEmail", ""));
		phoneInput.setText(prefs.getString("com.mivivel.PayByQR.shared.pref.customerPhone", ""));

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndNext();
			}
		});

		// Each watcher removes the error background as soon as its field is non-empty again.
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0)
					nameInput.setBackgroundResource(R.drawable.background_store_edittext);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0)
					phoneInput.setBackgroundResource(R.drawable.background_store_edittext);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		emailInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0)
					emailInput.setBackgroundResource(R.drawable.background_store_edittext);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

	}

	/**
	 * Checks run in the order name, phone, email and stop at the first failure, so only one field
	 * is flagged and focused per tap. Every background is reset first, which clears a highlight
	 * left over from an earlier attempt on another field.
	 */
	private void validateAndNext() {
		
		//set background to normal
		nameInput.setBackgroundResource(R.drawable.background_store_edittext);
		phoneInput.setBackgroundResource(R.drawable.background_store_edittext);
		emailInput.setBackgroundResource(R.drawable.background_store_edittext);

		if(nameInput.getText().length() == 0){
			nameInput.setBackgroundResource(R.drawable.background_store_edittext_error);
			nameInput.setError(getString(R.string.tx_store_checout_name_empty));
			focusAndShowKeyboard(nameInput);
		}else if(nameInput.getText().length() < 3){
			nameInput.setBackgroundResource(R.drawable.background_store_edittext_error);
			nameInput.setError(getString(R.string.tx_store_checout_name_error));
			focusAndShowKeyboard(nameInput);
		}else if(phoneInput.getText().length() == 0){
			phoneInput.setBackgroundResource(R.drawable.background_store_edittext_error);
			phoneInput.setError(getString(R.string.tx_store_checout_telepon_empty));
			focusAndShowKeyboard(phoneInput);
		}else if(phoneInput.getText().length() < 7){
			phoneInput.setBackgroundResource(R.drawable.background_store_edittext_error);
			phoneInput.setError(getString(R.string.tx_store_checout_telepon_error));
			focusAndShowKeyboard(phoneInput);
		}else if(emailInput.getText().length() == 0){
			emailInput.setBackgroundResource(R.drawable.background_store_edittext_error);
			emailInput.setError(getString(R.string.tx_store_checout_email_empty));
			focusAndShowKeyboard(emailInput);
		}else if(!android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()){
			emailInput.setBackgroundResource(R.drawable.background_store_edittext_error);
			emailInput.setError(getString(R.string.tx_store_checout_email_error));
			focusAndShowKeyboard(emailInput);
		}else{

			//set prefs with inputed value
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("com.mivivel.PayByQR.shared.pref.customerName",nameInput.getText().toString());
			editor.putString("com.mivivel.PayByQR.shared.pref.customerEmail",emailInput.getText().toString());
			editor.putString("com.mivivel.PayByQR.shared.pref.customerPhone",phoneInput.getText().toString());
			editor.apply();

			//next activity
			Intent intent = new Intent(StoreCheckout1.this, StoreCheckout2.class);
			intent.putExtra("com.mivivel.PayByQR.intent.extra.merchantid", merchantId);
			intent.putExtra("com.mivivel.PayByQR.intent.extra.merchantHeader", merchantHeader);
			// Request code 0 is used, and onActivityResult decides by resultCode alone.
			startActivityForResult(intent,0);
		}
	}

	private void focusAndShowKeyboard(View view){
		// The soft input mode is changed only when the view actually took focus, and it stays set
		// on the window afterwards.
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// With code 100 the dialog branch runs only if isShowCustomDialog is true, so passing that
		// flag on again with a default of true still passes true. Without it, isCloseSDK defaults
		// to true when absent.
		if (100 == resultCode) {
			if(intent.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog",false)){
				finishWithCustomDialog(intent.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK",false),intent.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog",true),intent.getIntExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", 0), intent.getStringExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc"), (LoyaltyModel) intent.getParcelableExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty"));
			}else{
				finishWithResult(intent.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", true));
			}
		} else if (102 == resultCode) {
			// Code 102 from the next step is reported upward as code 100 with isCloseSDK false.
			finishWithResult(false);
		} else if (105 == resultCode) {
			// Code 105 closes this step without setting a result, so the caller sees
			// RESULT_CANCELED; any other code leaves this activity open.
			finish();
		}

	}

	/**
	 * The dialog data is repacked under the same extra keys it arrived with, so the caller reads
	 * it just as this activity did.
	 */
	private void finishWithCustomDialog(boolean isCloseSDK,boolean isShowCustomDialog,int customDialogCode,String customDialogDesc,LoyaltyModel customDialogLoyalty){
		Intent data = new Intent();
		data.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK",isCloseSDK);
		data.putExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog",isShowCustomDialog);
		data.putExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", customDialogCode);
		data.putExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc", customDialogDesc);
		data.putExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty", customDialogLoyalty);
		setResult(100, data);
		finish();
	}
	private void finishWithResult(boolean isCloseSDK){
		Intent data = new Intent();
		data.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
		setResult(100, data);
		finish();
	}
}
