/*
 * Lists the cart items of one merchant, whose ID and header arrive as intent extras. loadCart
 * reads the cart through QRStoreDBUtil and hands the items and the handler to CartItemAdapter.
 * Messages 300 and 301 on that handler either reload the cart or recompute the footer total.
 * Checkout opens StoreCheckout1 for the same merchant, and its results, like the close broadcast,
 * become result 100 for the caller. Leaving by back or by the start button returns result 104,
 * whose close flag tells whether the cart was empty.
 */
package com.mivivel.PayByQR.QrStore.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.QrStore.model.CartData;
import com.mivivel.PayByQR.QrStore.utility.QRStoreDBUtil;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.activity.DIMOBaseActivity;
import com.mivivel.PayByQR.model.LoyaltyModel;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.mivivel.PayByQR.view.DIMOButton;
import com.mivivel.PayByQR.view.DIMOTextView;

/**
 * Show detail of all item that you already buy in cart
 */
public class StoreMenuActivity extends DIMOBaseActivity{

	private ImageView backButton ;
	private TextView titleText ;
	private TextView subtitleText ;
	private TextView doneText ;
	private DIMOTextView totalPaidText ;
	private DIMOButton checkoutButton ;
	private DIMOButton startButton ;
	
	private RelativeLayout emptyCartLayout ;
	private RelativeLayout cartLayout ;
	private LinearLayout footerLayout ;
	
	private ListView cartListView ;
	
	private String merchantId ;
	private CartItemAdapter cartAdapter ;
	private CartData cartData ;

	/**
	 * Runs on the main thread and is handed to the adapter in loadCart. Code 300 reloads from the
	 * database, while 301 recomputes the total from the in-memory list without touching the
	 * database.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 300){
				loadCart();
			}else if(msg.what == 301){
				// The total is the sum of qty times (price minus discount), with the difference
				// cast to int. For example, items 2 x (15000 - 5000) and 1 x 8000 give 28000.
				// Resetting to 0 first keeps repeated 301 messages from adding up.
				cartData.totalAmount = 0 ;
				for(int i=0; i<cartData.carts.size(); i++){
					cartData.totalAmount = cartData.totalAmount + (cartData.carts.get(i).qtyInCart * 
							(int)(cartData.carts.get(i).price - cartData.carts.get(i).discountAmount));
				}
				totalPaidText.setText(getString(R.string.text_detail_currency)+ " "+ DIMOUtils.formatAmount(Integer.toString(cartData.totalAmount)));
			}
		}
	};
	
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishWithCloseSdk(true);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.dimo_activity_store_menu) ;
		
		backButton = (ImageView)findViewById(R.id.header_bar_action_back) ;
		titleText = (TextView)findViewById(R.id.header_bar_title) ;
		subtitleText = (TextView)findViewById(R.id.header_bar_subtitle) ;
		doneText = (TextView)findViewById(R.id.header_bar_action_done) ;
		// The edit/done action starts hidden. Its click handler below switches the adapter between
		// edit and normal mode.
		doneText.setText(getString(R.string.tx_store_action_edit));
		doneText.setVisibility(View.GONE);
		
		checkoutButton = (DIMOButton)findViewById(R.id.activity_store_menu_btn_checkout) ;
		startButton = (DIMOButton)findViewById(R.id.activity_store_mulai) ;
		
		totalPaidText = (DIMOTextView)findViewById(R.id.activity_store_menu_total_paid) ;
		cartListView = (ListView)findViewById(R.id.listview) ;
		
		cartLayout = (RelativeLayout)findViewById(R.id.activity_store_menu_layout_cart) ;
		emptyCartLayout = (RelativeLayout)findViewById(R.id.activity_store_menu_layout_empty_cart) ;
		footerLayout = (LinearLayout)findViewById(R.id.activity_store_menu_footer) ;

		merchantId = getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.merchantid") ;

		titleText.setText(getString(R.string.text_header_title_cart)) ;
		subtitleText.setText(getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.merchantHeader")) ;
		subtitleText.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreMenuActivity.this.onBackPressed();
			}
		}) ;
		
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start button leaves with result 104 and the close flag true, the same as
				// backing out of an empty cart.
				finishWithBackResult(true);

			}
		});
		
		checkoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The merchant code and name come from the loaded cartData, not from this
				// activity's own extras.
				Intent intent = new Intent(StoreMenuActivity.this, StoreCheckout1.class);
				intent.putExtra("com.mivivel.PayByQR.intent.extra.merchantid", cartData.merchantCode);
				intent.putExtra("com.mivivel.PayByQR.intent.extra.merchantHeader", cartData.merchantName);
				
				startActivityForResult(intent, 0);
			}
		}) ;
		doneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering edit mode hides the checkout footer and relabels the action as done.
				// Leaving edit mode shows the footer and relabels it as edit.
				if(cartAdapter.isInEditMode()){
					cartAdapter.setEditMode(false);
					doneText.setText(getString(R.string.tx_store_action_edit));
					footerLayout.setVisibility(View.VISIBLE);
				}else{
					cartAdapter.setEditMode(true);
					doneText.setText(getString(R.string.tx_store_action_done));
					footerLayout.setVisibility(View.GONE);
				}
			}
		}) ;
		
		loadCart() ;
	}
	
	private void showEmptyCart() {
		cartLayout.setVisibility(View.GONE);
		emptyCartLayout.setVisibility(View.VISIBLE);
		doneText.setVisibility(View.GONE);
	}

	/**
	 * Called from onCreate and on handler message 300. An empty list switches to the empty-cart
	 * layout, but the adapter is still built or updated. The adapter is created once, in edit
	 * mode, and later calls only pass it the new list without resetting the mode. The total shown
	 * is cartData.totalAmount as loaded, not the 301 sum.
	 */
	private void loadCart() {
		cartData = QRStoreDBUtil.getCartsByMerchant(this, merchantId);
		cartData.printLogData();

		if (cartData.carts.size() == 0 || cartData.carts == null) {
			showEmptyCart();
		}

		if (cartAdapter == null) {
			cartAdapter = new CartItemAdapter(StoreMenuActivity.this, cartData.carts, handler);
			cartAdapter.setEditMode(true);
			cartListView.setAdapter(cartAdapter);
		} else {
			cartAdapter.setCartArrayList(cartData.carts);
		}
		totalPaidText.setText(getString(R.string.text_detail_currency)+ " " + DIMOUtils.formatAmount(Integer.toString(cartData.totalAmount)));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.mivivel.PayByQR.closeSDK"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
	}
	
	@Override
	protected void onResume() {
		// Points the SDK context at this activity before the base class resumes.
		PayByQRProperties.setSDKContext(this);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 100 from checkout is forwarded, including any loyalty parcelable. Code 102
		// finishes with the close flag false. Other codes leave the cart open.
		if(100 == resultCode){
			if(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", false)){
				finishWithCustomDialog(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", false), 
						data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", true),
						data.getIntExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", 0),
						data.getStringExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc"),
						(LoyaltyModel) data.getParcelableExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty"));
			}else{
				finishWithCloseSdk(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", true));
			}
		}else if(102 == resultCode){
			finishWithCloseSdk(false);
		}
	}

	@Override
	public void onBackPressed() {
		if (emptyCartLayout.getVisibility() == View.VISIBLE) {
			finishWithBackResult(true);
		} else {
			finishWithBackResult(false);
		}
	}

	/**
	 * Result 104 is used only for the back and start-button exits; the two helpers below use 100.
	 */
	private void finishWithBackResult(boolean isCloseSdk) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSdk);
		setResult(104, returnIntent);
		finish();
	}
	
	private void finishWithCloseSdk(boolean isCloseSdk) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSdk);
		setResult(100, returnIntent);
		finish();
	}
	
	private void finishWithCustomDialog(boolean isCloseSDK, boolean isShowCustomDialog, int dialogCode, String dialogDesc, LoyaltyModel loyaltyModel){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", isShowCustomDialog);
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", dialogCode);
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc", dialogDesc);
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty", loyaltyModel);
		setResult(100, returnIntent);
		finish();
	}
}
