/*
 * Shows a tip-entry screen for one invoice, which is rebuilt from intent extras, lets the user
 * type a tip or add preset amounts capped at the paid amount, and then starts the payment. The tip
 * state (tipAmount, totalAmount and invoice.tipAmount) is kept consistent by trySetTipAmount,
 * which the text watcher and proposition buttons all go through. Pressing pay reports the invoice
 * to the SDK listener and, in polling mode, starts a CheckPaymentThread that reports to
 * pollingHandler, while a notifyTrx local broadcast can deliver the status instead. Outcomes
 * either finish with result code 100, open a success, failed or no-connection screen, or show an
 * AlternateDialog. Results of those child screens return through onActivityResult, which decides
 * whether to close.
 */
package com.mivivel.PayByQR.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.InvoiceModel;
import com.mivivel.PayByQR.model.LoyaltyModel;
import com.mivivel.PayByQR.utils.CheckPaymentStatusTask;
import com.mivivel.PayByQR.utils.CheckPaymentThread;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.mivivel.PayByQR.view.DIMOButton;

/**
 * The broadcast receivers, text watcher and handlers are fields of the activity, so they read and
 * change the same tip, invoice and polling state.
 */
public class TipActivity extends DIMOBaseActivity {
	/**
	 * Taken from PayByQRSDK in onCreate; it receives the invoice when pay is pressed and every
	 * activity result this screen gets back.
	 */
	private PayByQRSDKListener sdkListener;
	//Widgets
	private TextView headerTitle, originalAmountView, paidAmountView, tipProposition1View, tipProposition2View;
	/**
	 * The watcher rewrites its text to the currency label followed by the formatted amount
	 * whenever the typed value is accepted.
	 */
	private EditText amountEdit;
	private ImageView backButton;
	/**
	 * The proposition buttons add their amount on top of the current tip instead of replacing it.
	 */
	private ImageButton clearButton, tipProposition1Button, tipProposition2Button;
	private DIMOButton payButton;
	/**
	 * Shown in place of payButton from startPayment on, and hidden again when an AlternateDialog
	 * appears.
	 */
	private ProgressBar loader;
	
	/**
	 * tipAmount is the last accepted tip and is mirrored in invoice.tipAmount; totalAmount is
	 * invoice.paidAmount plus tipAmount; the proposition amounts are increments, not final tips.
	 */
	private int tipAmount, tipSuggestion, tipProposition1Amount, tipProposition2Amount, totalAmount;

	private InvoiceModel invoice;
	
	/**
	 * Set by startPayment and cleared by pollingHandler; while true the back button is ignored.
	 */
	private boolean paymentInProgress = false;
	private AlternateDialog alternateDialog;

	//Polling thread
	private CheckPaymentThread paymentThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dimo_activity_tip);		
		sdkListener = PayByQRSDK.getListener();
		
		//Get intent data
		Intent intent = getIntent();
		// Missing int extras default to 0 and missing string extras become null, so an invoice
		// without a paid amount caps every tip at 0.
		invoice = new InvoiceModel();
		invoice.invoiceID = intent.getStringExtra("com.mivivel.PayByQR.intent.extra.invoiceID");
		invoice.merchantName = intent.getStringExtra("com.mivivel.PayByQR.intent.extra.merchantName");
		invoice.discountType = intent.getStringExtra("com.mivivel.PayByQR.intent.extra.discountType");
		invoice.loyaltyProgramName = intent.getStringExtra("com.mivivel.PayByQR.intent.extra.programName");
		invoice.originalAmount = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.originalAmount", 0);
		invoice.paidAmount = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.paidAmount", 0);
		invoice.numberOfCoupons = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.numberOfCoupons", 0);
		invoice.amountOfDiscount = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.amountOfDiscount", 0);
		invoice.pointsRedeemed = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.pointsRedeemed", 0);
		invoice.amountRedeemed = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.amountRedeemed", 0);
		invoice.traceNo = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.traceNo", 0);
		invoice.batchNo = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.batchNo", 0);
		invoice.terminalID = intent.getStringExtra("com.mivivel.PayByQR.intent.extra.terminalID");
		invoice.msisdn = intent.getStringExtra("com.mivivel.PayByQR.intent.extra.msisdn");
		invoice.adminFee = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.adminFee", 0);
		invoice.merchantFee = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.merchantFee", 0);
		tipSuggestion = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.tipSuggestion", 0);
		tipProposition1Amount = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.tipProposition1", 0);
		tipProposition2Amount = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.tipProposition2", 0);
		
		// The suggestion is applied before it is checked; the range check and trySetTipAmount
		// below correct totalAmount and invoice.tipAmount when it is out of range.
		tipAmount = tipSuggestion;
		totalAmount = invoice.paidAmount + tipAmount;
		invoice.tipAmount = tipAmount;
		
		headerTitle = (TextView) findViewById(R.id.header_bar_title);
		backButton = (ImageView) findViewById(R.id.header_bar_action_back);
		originalAmountView = (TextView) findViewById(R.id.activity_tip_originalAmount);
		paidAmountView = (TextView) findViewById(R.id.activity_tip_paidAmount);
		tipProposition1View = (TextView) findViewById(R.id.activity_tip_amount_proposition1);
		tipProposition2View = (TextView) findViewById(R.id.activity_tip_amount_proposition2);
		amountEdit = (EditText) findViewById(R.id.activity_tip_amount_edit);
		clearButton = (ImageButton) findViewById(R.id.activity_tip_btn_clear);
		tipProposition1Button = (ImageButton) findViewById(R.id.activity_tip_btn_tip_proposition1);
		tipProposition2Button = (ImageButton) findViewById(R.id.activity_tip_btn_tip_proposition2);
		payButton = (DIMOButton) findViewById(R.id.activity_tip_btn_pay);
		loader = (ProgressBar) findViewById(R.id.activity_tip_loader);
		
		payButton.setVisibility(View.VISIBLE);
		loader.setVisibility(View.GONE);
		
		headerTitle.setText(getString(R.string.text_header_title_tip));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//The watcher formats the amount value as the currency followed by the formatted amount
		amountEdit.addTextChangedListener(amountWatcher);
		
		// This label shows the amount before the tip, while paidAmountView shows that amount plus
		// the tip.
		originalAmountView.setText(DIMOUtils.formatAmount(Integer.toString(invoice.paidAmount)));
		paidAmountView.setText(DIMOUtils.formatAmount(Integer.toString(totalAmount)));
		tipProposition1View.setText("+ " + getString(R.string.text_detail_currency) + " " +
				DIMOUtils.formatAmount(Integer.toString(tipProposition1Amount)));
		tipProposition2View.setText("+ " + getString(R.string.text_detail_currency) + " " +
				DIMOUtils.formatAmount(Integer.toString(tipProposition2Amount)));
		
		//Set the default tip amount
		if (tipAmount < 0 || tipAmount > invoice.paidAmount) {
			totalAmount = invoice.paidAmount;
			invoice.tipAmount = 0;
		}
		
		// Example: paidAmount 50000 and suggestion 60000 makes trySetTipAmount fail, show the
		// maximum-tip alert and set the text to 0, after which the else branch empties the field,
		// and the watcher reads the empty text as a 0 tip.
		if (trySetTipAmount(tipAmount)) {
			amountEdit.setText("" + tipAmount);
		}
		else {
			tipAmount = 0;
			amountEdit.setText("");
		}
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tip is reset directly, and the empty text then reaches the watcher, which
				// parses it as 0 and calls trySetTipAmount(0), so invoice.tipAmount and
				// totalAmount follow.
				tipAmount = 0;
				amountEdit.setText("");
			}
		});
		
		tipProposition1Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: tip 5000 plus proposition 2000 gives 7000, which is accepted if it does
				// not exceed paidAmount; a sum that wraps past the int range becomes negative and
				// is refused by the same check.
				int newTipAmount = tipAmount + tipProposition1Amount;
				if (trySetTipAmount(newTipAmount)) {
					amountEdit.setText("" + newTipAmount);
				}
			}
		});

		tipProposition2Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int newTipAmount = tipAmount + tipProposition2Amount;
				if (trySetTipAmount(newTipAmount)) {
					amountEdit.setText("" + newTipAmount);
				}
			}
		});
		
		payButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener gets the invoice, with the current tip in invoice.tipAmount, before
				// the loader replaces the pay button.
				sdkListener.callbackPayInvoice(invoice);
				
				startPayment();
			}
		});

		if (paymentThread != null) {
			paymentThread.stopPolling();
		}
	}
	
	@Override
    protected void onStart() {
        // Registering here and unregistering in onStop means close and status broadcasts reach
        // this activity only while it is started; broadcasts sent while it is stopped are not
        // delivered to it.
        super.onStart();
        
        //Add listener for a close-self broadcast message
        LocalBroadcastManager.getInstance(this).registerReceiver(closeSdkReceiver,
                new IntentFilter("com.mivivel.PayByQR.closeSDK")
        );
        
        //Add listener for a notify-payment-status-changed broadcast message
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyTrxReceiver,
                new IntentFilter("com.mivivel.PayByQR.notifyTrx")
        );
    }
	
	@Override
    protected void onStop() {
        super.onStop();
        
        //Unregister the closeSdkReceiver and notifyTrxReceiver listener to avoid memory leak
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeSdkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyTrxReceiver);
    }
	
	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so the SDK context points at this screen again
		// after a child activity closes.
		PayByQRProperties.setSDKContext(this);
		
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
        // Stopping the thread here keeps it from posting results to pollingHandler after the
        // activity is gone.
        super.onDestroy();
        
        //Stop polling thread before activity is killed
        if (paymentThread != null) {
        	paymentThread.stopPolling();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {		
		super.onActivityResult(requestCode, resultCode, resultData);
		
		//Callback to merchant for onActivityResult implementation
		sdkListener.callbackActivityResult(requestCode, resultCode, resultData);
		
		// Result 100 is the code used by this activity's own closeActivity and
		// finishWithCustomDialog, so a child's outcome can be passed further back; other codes
		// except 102 leave this screen open.
		if (100 == resultCode) {
			// When the child asks for a custom dialog, its five extras are copied into this
			// activity's own result unchanged and the activity finishes.
			final boolean isShowCustomDialog = resultData.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", false);
			
			if (isShowCustomDialog) {
				final boolean isCloseSDK = resultData.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", false);
				final int statusCode = resultData.getIntExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", 0);
        		final String statusDesc = resultData.getStringExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc");
        		final LoyaltyModel loyalty = resultData.getParcelableExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty");
        		finishWithCustomDialog(isCloseSDK, isShowCustomDialog, statusCode, statusDesc, loyalty);
			}
			else {
				// Without the extra the default is true, so a bare result 100 closes the SDK as
				// well.
				closeActivity(resultData.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", true));
			}
    	}
		else if (102 == resultCode) {
			// Result 102 finishes only this screen, reporting isCloseSDK false.
			closeActivity(false);
		}
	}
	
	@Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every child started from here, including the success, failed and no-connection screens,
        // can read the request code it was started with from this extra.
        intent.putExtra("com.mivivel.PayByQR.intent.extra.requestCode", requestCode);
        super.startActivityForResult(intent, requestCode);
    }

	@Override
	public void onBackPressed() {
		// Disable back button until payment is finished
		if (!paymentInProgress) {
			// Back leaves with the flip animation only when no payment is running; otherwise the
			// press is dropped silently.
			finish();
			overridePendingTransition(R.anim.flip_from_middle, R.anim.flip_to_middle);
		}
	}
	
	TextWatcher amountWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The currency string is placed inside a character class, so each of its characters is
			// stripped individually, along with commas, dots and whitespace, leaving the digits of
			// a formatted value such as "<currency> 1,500" as "1500".
			final String amountValue = "" + s.toString().replaceAll("[" + getString(R.string.text_detail_currency) + ",.\\s]", "");
			
			//Treat an empty value as 0 and parse it to integer
			StringBuilder tipAmountVal = new StringBuilder(amountValue);
			// An empty field is read as a 0 tip, so clearing the text is accepted rather than
			// refused.
			if (tipAmountVal.length() == 0)
				tipAmountVal.append("0");
			
			int typedTip;
			// Any characters left after stripping, not only values past the int range, end up as
			// Integer.MAX_VALUE and are refused.
			try {
				typedTip = Integer.parseInt(tipAmountVal.toString());
			} catch (NumberFormatException e) {
				// Past the int range the tip is over any invoice, so it is refused like one.
				typedTip = Integer.MAX_VALUE;
			}
			// On refusal nothing is done here, because trySetTipAmount has already rewritten the
			// text to the previous tip while this watcher is still attached, which runs the
			// watcher again with an accepted value.
			if (trySetTipAmount(typedTip)) {
				// The watcher detaches before rewriting the text so that the formatted value does
				// not trigger afterTextChanged again, and it reattaches afterwards.
				amountEdit.removeTextChangedListener(this);
				amountEdit.setText(getString(R.string.text_detail_currency) + " " + DIMOUtils.formatAmount(tipAmountVal.toString()));
				// Moves the cursor to the end, since replacing the whole text would otherwise move
				// it away from where the user is typing.
				Selection.setSelection(amountEdit.getText(), amountEdit.getText().length());
				paidAmountView.setText(DIMOUtils.formatAmount(Integer.toString(totalAmount)));
				amountEdit.addTextChangedListener(this);
			}
		}
	};
	
	// This method is called when this activity received a broadcast message to close the SDK
	BroadcastReceiver closeSdkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// A close broadcast always reports isCloseSDK true.
        	closeActivity(true);
        }
    };

	/**
	 * Ends this screen with result 100 and only the isCloseSDK flag, without any custom-dialog
	 * extras.
	 */
	private void closeActivity(boolean isCloseSDK) {
		Intent callbackIntent = new Intent();
    	callbackIntent.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
		setResult(100, callbackIntent);
		
		finish();
	}
	
	// This method is called when this activity received a broadcast message that the payment status changed
	BroadcastReceiver notifyTrxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	//In polling mode, skip this method unless the polling thread is running
		    if (PayByQRProperties.isPolling() && (paymentThread == null || !paymentThread.isPollingRun())) {
		        return;
		    }
		    
			//Stop the polling thread
			if (paymentThread != null) {
        		paymentThread.stopPolling();
        	}
			
			// Check notify status
			final int notifyCode = intent.getIntExtra("com.mivivel.PayByQR.intent.extra.notifyCode", 0);
			final String notifyDesc = intent.getStringExtra("com.mivivel.PayByQR.intent.extra.notifyDesc");
			boolean showLayout = intent.getBooleanExtra("com.mivivel.PayByQR.intent.extra.notifyLayout", false);
			
			//Callback payment status change
			if (PayByQRProperties.isUsingCustomDialog()) {
				// With custom dialogs the activity finishes with result 100 and the status,
				// instead of showing any screen of its own.
				if (notifyCode == 0) {
					//Fetch payment status to take loyalty program data
					new CheckPaymentStatusTask(TipActivity.this, invoice.invoiceID,
	        				new Handler() {
								@Override
		        		        public void handleMessage(Message msg) {
		        		        	// Only message 300 is acted on; any other message from the
		        		        	// status task leaves the screen open with the loader showing.
		        		        	if (msg.what == 300) {
		        		        		LoyaltyModel loyaltyData = null;
		        		        		boolean isShowFidelitizInfo = msg.getData().getBoolean("com.mivivel.PayByQR.intent.extra.isShowFidelitizInfo", false);
		        		        		if (isShowFidelitizInfo) {
		        		        			loyaltyData = new LoyaltyModel();
			        		        		loyaltyData.loyaltyProgramLabel = msg.getData().getString("com.mivivel.PayByQR.intent.extra.fidelitizTitle");
			        		        		loyaltyData.pointsGenerated = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointGenerated");
			        		        		loyaltyData.pointsBalance = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointBalance");
			        		        		loyaltyData.couponsGenerated = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponGenerated");
			        		        		loyaltyData.couponsBalance = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponBalance");
			        		        		loyaltyData.pointAmountForCoupon = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointForCoupon");
			        		        		loyaltyData.couponValue = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponValue");
			        		        		loyaltyData.rewardType = msg.getData().getString("com.mivivel.PayByQR.intent.extra.fidelitizType");
		        		        		}
		        		        		String statusDesc = getString(R.string.text_payment_success);
		        		        		// Success is reported with code 0 and the payment-success
		        		        		// text, not with the broadcast's description.
		        		        		finishWithCustomDialog(false, true, 0, statusDesc, loyaltyData);
		        		        	}
								}
	        		        }).execute();
				}
				else {
					finishWithCustomDialog(false, true, notifyCode, notifyDesc, null);
				}
			}
			else if (showLayout) {
				// On success the status task runs with no handler, so this activity does not react
				// to its outcome itself.
				if (notifyCode == 0) {
					//Fetch payment status to take loyalty program data
					new CheckPaymentStatusTask(TipActivity.this, invoice.invoiceID, null).execute();
				}
				else {
	        		// Failures open FailedActivity with request code 202, whose result then comes
	        		// back through onActivityResult.
	        		openFailedActivity(getString(R.string.text_payment_failed), notifyDesc, 202);
				}
			}
			else {
				if (notifyCode == 0) {
					//Fetch payment status to take loyalty program data
					new CheckPaymentStatusTask(TipActivity.this, invoice.invoiceID,
	        				new Handler() {
								@Override
		        		        public void handleMessage(Message msg) {
		        		        	if (msg.what == 300) {
		        		        		LoyaltyModel loyaltyData = null;
		        		        		boolean isShowFidelitizInfo = msg.getData().getBoolean("com.mivivel.PayByQR.intent.extra.isShowFidelitizInfo", false);
		        		        		if (isShowFidelitizInfo) {
		        		        			loyaltyData = new LoyaltyModel();
			        		        		loyaltyData.loyaltyProgramLabel = msg.getData().getString("com.mivivel.PayByQR.intent.extra.fidelitizTitle");
			        		        		loyaltyData.pointsGenerated = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointGenerated");
			        		        		loyaltyData.pointsBalance = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointBalance");
			        		        		loyaltyData.couponsGenerated = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponGenerated");
			        		        		loyaltyData.couponsBalance = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponBalance");
			        		        		loyaltyData.pointAmountForCoupon = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointForCoupon");
			        		        		loyaltyData.couponValue = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponValue");
			        		        		loyaltyData.rewardType = msg.getData().getString("com.mivivel.PayByQR.intent.extra.fidelitizType");		        		        			
		        		        		}
		        		        		String fidelitizJSONSuccess = msg.getData().getString("com.mivivel.PayByQR.intent.extra.fidelitizJSONSuccess");
		        		        		// The dialog gets closeSdkHandler, and it cannot be
		        		        		// dismissed by cancelling, so the activity closes only
		        		        		// when the dialog reports message 300 to that handler.
		        		        		alternateDialog = new AlternateDialog(notifyCode, notifyDesc, loyaltyData, fidelitizJSONSuccess, closeSdkHandler);
										alternateDialog.setCancelable(false);
										alternateDialog.show(getSupportFragmentManager(), "DIALOG_ALTERNATE");
										// The loader is hidden but the pay button stays hidden, so
										// no second payment can be started from this screen.
										loader.setVisibility(View.GONE);
		        		        	}
								}
	        		        }).execute();
				}
				else {
					// Failures show the same dialog without loyalty data or success JSON.
					alternateDialog = new AlternateDialog(notifyCode, notifyDesc, null, null, closeSdkHandler);
					alternateDialog.setCancelable(false);
					alternateDialog.show(getSupportFragmentManager(), "DIALOG_ALTERNATE");
					loader.setVisibility(View.GONE);
				}
			}
        }
    };
	
	
	
	/**
	 * Packs the same five extras that onActivityResult reads for a custom dialog, so this result
	 * has the same shape as one forwarded from a child, then finishes with code 100.
	 */
	private void finishWithCustomDialog(boolean isCloseSDK, boolean isShowCustomDialog,
			int statusCode, String statusDesc, LoyaltyModel loyalty) {
		Intent callbackIntent = new Intent();
		callbackIntent.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
		callbackIntent.putExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", isShowCustomDialog);
		callbackIntent.putExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", statusCode);
		callbackIntent.putExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc", statusDesc);
		callbackIntent.putExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty", loyalty);
		setResult(100, callbackIntent);
		finish();
	}
	
    /**
     * Created on the thread that builds the activity, so the polling thread's messages are handled
     * on that thread's looper, where views can be changed.
     */
    @SuppressLint("HandlerLeak")
	private Handler pollingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Cleared for every message, so back works again after success, error or timeout.
        	paymentInProgress = false;

        	if (msg.what == 300) {
        		// Dropping the thread reference makes notifyTrxReceiver ignore later status
        		// broadcasts in polling mode.
        		paymentThread = null;
        		
        		Intent intent;
        		// The custom-dialog path finishes with status 0 and the success text, building the
        		// loyalty model only when the message asks for it.
        		if (PayByQRProperties.isUsingCustomDialog()) {
        			//onActivityResult-callback implementation
    				final boolean isShowCustomDialog = true;
    				final int statusCode = 0;
	        		final String statusDesc = getString(R.string.text_payment_success);
	        		
	        		LoyaltyModel loyaltyData = null;
	        		boolean isShowFidelitizInfo = msg.getData().getBoolean("com.mivivel.PayByQR.intent.extra.isShowFidelitizInfo", false);
	        		if (isShowFidelitizInfo) {
	        			loyaltyData = new LoyaltyModel();
		        		loyaltyData.loyaltyProgramLabel = msg.getData().getString("com.mivivel.PayByQR.intent.extra.fidelitizTitle");
		        		loyaltyData.pointsGenerated = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointGenerated");
		        		loyaltyData.pointsBalance = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointBalance");
		        		loyaltyData.couponsGenerated = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponGenerated");
		        		loyaltyData.couponsBalance = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponBalance");
		        		loyaltyData.pointAmountForCoupon = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointForCoupon");
		        		loyaltyData.couponValue = msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponValue");
		        		loyaltyData.rewardType = msg.getData().getString("com.mivivel.PayByQR.intent.extra.fidelitizType");
	        		}
	        		
        			finishWithCustomDialog(false, isShowCustomDialog, statusCode, statusDesc, loyaltyData);
        		}
        		else {
        			//Open success activity
	        		intent = new Intent(TipActivity.this, PaymentSuccessActivity.class);
	        		// The loyalty fields are copied one by one into the success screen's intent,
	        		// with the same keys the message uses.
	        		boolean isShowFidelitizInfo = msg.getData().getBoolean("com.mivivel.PayByQR.intent.extra.isShowFidelitizInfo", false);
	        		if (isShowFidelitizInfo) {
	        			//Show fidelitiz on success screen
	        			intent.putExtra("com.mivivel.PayByQR.intent.extra.isShowFidelitizInfo", true);
	        			intent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizJSONSuccess", msg.getData().getString("com.mivivel.PayByQR.intent.extra.fidelitizJSONSuccess"));
	        			intent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizType", msg.getData().getString("com.mivivel.PayByQR.intent.extra.fidelitizType"));
	        			intent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizPointBalance", msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointBalance"));
	        			intent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizPointGenerated", msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointGenerated"));
	        			intent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizPointForCoupon", msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizPointForCoupon"));
	        			intent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizCouponBalance", msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponBalance"));
	        			intent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizCouponGenerated", msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponGenerated"));
	        			intent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizCouponValue", msg.getData().getInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponValue"));
	        		}
	        		// Request code 0 is used; the success screen's result comes back through
	        		// onActivityResult, which decides whether this screen closes too.
	        		startActivityForResult(intent, 0);
	        		overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
        		}
        	}
        	else if (msg.what == 301) {
        		String statusDesc = msg.getData().getString("com.mivivel.PayByQR.intent.extra.errorDetail");
        		// Errors map to custom-dialog code 12; otherwise a description containing the
        		// connection-error text opens NoConnectionActivity with request 201, and anything
        		// else opens FailedActivity with request 202.
        		if (PayByQRProperties.isUsingCustomDialog()) {
        			finishWithCustomDialog(false, true, 12, statusDesc, null);
	        	}
        		else if (statusDesc.contains(getString(R.string.error_connection_message))) {
	        		//Open no connection activity
	        		openNoConnectionActivity();
	        	}
	        	else {
	        		//Open failed activity
	        		openFailedActivity(getString(R.string.text_payment_failed), statusDesc, 202);
	        	}
        	}
        	else if (msg.what == 302) {
        		String statusDesc = msg.getData().getString("com.mivivel.PayByQR.intent.extra.errorDetail");
        		// Message 302 is reported as a timeout, with custom-dialog code 15 or
        		// FailedActivity under request code 205.
        		if (PayByQRProperties.isUsingCustomDialog()) {
        			finishWithCustomDialog(false, true, 15, statusDesc, null);
        		}
        		else {
        			openFailedActivity(getString(R.string.text_payment_timeout), statusDesc, 205);
        		}
        	}
        }
    };
    
    /**
     * Given to AlternateDialog; message 300 closes this screen, and when the isCloseSDK flag is
     * missing it defaults to true.
     */
    private Handler closeSdkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 300) {
        		boolean isCloseSDK = msg.getData().getBoolean("com.mivivel.PayByQR.intent.extra.isCloseSDK", true);
        		closeActivity(isCloseSDK);
        	}
        }
    };
	
	/**
	 * Without polling no thread is started, so the outcome can only arrive through the notifyTrx
	 * broadcast.
	 */
	private void startPayment() {
		paymentInProgress = true;
		
		payButton.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
		
		if (PayByQRProperties.isPolling()) {
			paymentThread = new CheckPaymentThread(this, invoice.invoiceID, pollingHandler);
			paymentThread.start();
		}
	}
	
	/**
	 * The request code passed in (202 or 205) is also put into the intent by the
	 * startActivityForResult override.
	 */
	private void openFailedActivity(String statusTitle, String statusDesc, int requestCode) {
    	Intent intent = new Intent(TipActivity.this, FailedActivity.class);
    	intent.putExtra("com.mivivel.PayByQR.intent.extra.errorHeader", statusTitle);
    	intent.putExtra("com.mivivel.PayByQR.intent.extra.errorDetail", statusDesc);
    	startActivityForResult(intent, requestCode);
     	overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
	}
	
	/**
	 * Unlike the other child screens it opens with the default transition and request code 201.
	 */
	private void openNoConnectionActivity() {
    	Intent intent = new Intent(TipActivity.this, NoConnectionActivity.class);
     	startActivityForResult(intent, 201);
	}
	
	/**
	 * Accepts tips from 0 to invoice.paidAmount inclusive; for example, with paidAmount 50000,
	 * 50000 is accepted and 50001 is refused.
	 */
	private boolean trySetTipAmount(int newTipAmount) {
		//Update the tip amount if the newTipAmount value is valid
		if (newTipAmount >= 0 && newTipAmount <= invoice.paidAmount) {
			tipAmount = newTipAmount;
			invoice.tipAmount = newTipAmount;
			totalAmount = invoice.paidAmount + tipAmount;
			return true;
		}
		else {
			// The text is restored from invoice.tipAmount, the last accepted tip, and because the
			// watcher is attached this setText runs it again with that value.
			newTipAmount = invoice.tipAmount;
			amountEdit.setText("" + newTipAmount);
			
			//Show error message
			String alertMessage = getString(R.string.text_info_tip_max, DIMOUtils.formatAmount(Integer.toString(invoice.paidAmount)));
		    DIMOUtils.showAlertDialog(this, null, alertMessage, getString(R.string.alertdialog_posBtn_ok), null, null, null);
			
			return false;
		}
	}
}
