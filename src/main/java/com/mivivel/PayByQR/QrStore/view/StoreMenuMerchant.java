/*
 * Lists every merchant that has a cart, read through QRStoreDBUtil, and opens StoreMenuActivity
 * for the tapped merchant. The list is rebuilt on each onResume, so it reflects cart changes made
 * in screens started from here. Returning result codes are folded into result 100 with a close
 * flag or custom dialog extras. The close broadcast does the same while the activity is started.
 */
package com.mivivel.PayByQR.QrStore.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.PayByQR.QrStore.model.CartData;
import com.mivivel.PayByQR.QrStore.utility.QRStoreDBUtil;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.activity.DIMOBaseActivity;
import com.mivivel.PayByQR.model.LoyaltyModel;

import java.util.ArrayList;

public class StoreMenuMerchant extends DIMOBaseActivity {
	private TextView titleText ;
	private ImageView backButton ;
	
	private ListView merchantListView ;
	private ArrayList<CartData> merchantCarts ;
	private MerchantAdapter merchantAdapter ;
	
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishWithCloseFlag(true);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.dimo_activity_store_merchant) ;

		titleText = (TextView) findViewById(R.id.header_bar_title) ;
		backButton = (ImageView) findViewById(R.id.header_bar_action_back) ;
		

		titleText.setText(getResources().getText(R.string.text_header_title_cart));
		merchantListView = (ListView) findViewById(R.id.act_store_listview_mercant) ;
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreMenuMerchant.this.onBackPressed();
			}
		});
	}
	
	/**
	 * Builds a fresh adapter on every call. The click listener reads the merchantCarts field at
	 * click time, so positions match the list the adapter was built from.
	 */
	private void loadMerchants(){
		merchantCarts = QRStoreDBUtil.getAllMerchantCarts(this, true) ;
		merchantAdapter = new MerchantAdapter(this, merchantCarts) ;
		merchantListView.setAdapter(merchantAdapter);
		
		merchantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped row's merchant code and name become the merchant ID and header extras
				// that StoreMenuActivity reads.
				CartData data = merchantCarts.get(position);
				Intent intent = new Intent(StoreMenuMerchant.this, StoreMenuActivity.class);
				intent.putExtra("com.mivivel.PayByQR.intent.extra.merchantid", data.merchantCode);
				intent.putExtra("com.mivivel.PayByQR.intent.extra.merchantHeader", data.merchantName);
				startActivityForResult(intent, 0);
			}
		}); 
	}
	
	/**
	 * Android delivers onActivityResult before onResume. So when a child returns without finishing
	 * this screen, the list is reloaded with the new cart state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		loadMerchants() ;
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		
		LocalBroadcastManager.getInstance(StoreMenuMerchant.this).registerReceiver(closeReceiver, new IntentFilter("com.mivivel.PayByQR.closeSDK"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		LocalBroadcastManager.getInstance(StoreMenuMerchant.this).unregisterReceiver(closeReceiver);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 100 is forwarded and 102 finishes with the close flag false. On 104 this screen
		// finishes only if the child set its close flag, as StoreMenuActivity does for an empty
		// cart or the start button, and then reports close false. Otherwise it stays, and onResume
		// reloads the list.
		if(100 == resultCode){
			if(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", false)){
				finishWithCustomDialog(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", false), 
						data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", true),
						data.getIntExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", 0),
						data.getStringExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc"),
						(LoyaltyModel) data.getParcelableExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty"));
			}else{
				finishWithCloseFlag(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", true));
			}
		}else if(102 == resultCode){
			finishWithCloseFlag(false);
		}else if(104 == resultCode){
			if(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", false)){
				finishWithCloseFlag(false);
			}
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The request code travels as an extra so the child can read it.
		intent.putExtra("com.mivivel.PayByQR.intent.extra.requestCode", requestCode);
		
		super.startActivityForResult(intent, requestCode);
	}
	
	private void finishWithCloseFlag(boolean isCloseSDK){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
		setResult(100, returnIntent);
		finish();
	}
	
	/**
	 * Passes the child's close flag, dialog code, description and loyalty model straight through
	 * under the same extra keys, with result 100.
	 */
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
