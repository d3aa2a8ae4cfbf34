/*
 * Shows one cart item in detail. onCreate looks up the goods record by the goods ID and merchant
 * ID extras through QRStoreDBUtil, and bindGoodsData then fills the header, name, prices, discount
 * badge and image. While the activity is started, a local close broadcast finishes it. Child
 * results are mapped onto result 100, carrying either a close flag or custom dialog extras, so the
 * caller handles only that one code.
 */
package com.mivivel.PayByQR.QrStore.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.PayByQR.QrStore.model.GoodsData;
import com.mivivel.PayByQR.QrStore.utility.QRStoreDBUtil;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.activity.DIMOBaseActivity;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.squareup.picasso.Picasso;

public class StoreDetailActivity extends DIMOBaseActivity {
	
	private ImageView backButton ;
	private TextView titleText ;
	private TextView storeNameText ;
	private TextView discountPriceText ;
	private TextView descriptionText ;
	private TextView priceText ;
	private TextView discountAmountText;
	private RelativeLayout discountPriceBlock ;
	
	private ImageView cartImage;
	private GoodsData goods ;
	
	/**
	 * Registered in onStart and unregistered in onStop, so the close broadcast finishes this
	 * screen only while it is started, and always with result 100 and the close flag true.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishWithCloseFlag(true);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;		
		setContentView(R.layout.dimo_activity_store_detail) ;
		
		backButton = (ImageView)findViewById(R.id.header_bar_action_back) ;
		titleText = (TextView)findViewById(R.id.header_bar_title) ;
		cartImage = (ImageView) findViewById(R.id.imagecart) ;
		storeNameText = (TextView) findViewById(R.id.store_name_goods) ;
		discountPriceBlock = (RelativeLayout) findViewById(R.id.qrstore_detail_disc_price_block);
		discountPriceText = (TextView) findViewById(R.id.qrstore_detail_disc_price);
		priceText = (TextView) findViewById(R.id.qrstore_detail_price);
		discountAmountText = (TextView) findViewById(R.id.qrstore_detail_discount_amount);
		descriptionText = (TextView) findViewById(R.id.qrstore_detail_description);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreDetailActivity.this.onBackPressed();
			}
		});
		
		// The record is keyed by both the goods ID and the merchant ID extras, and bindGoodsData
		// reads every field from it, so it must be loaded before that call.
		goods = QRStoreDBUtil.getGoodsFromCart(this, getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.goodsID"), 
				getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.merchantid")) ;
		goods.printLogData() ;
		
		bindGoodsData() ;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 100 is forwarded with its extras. Both 102 and 104 finish with the close flag
		// false, which the caller receives as result 100. Any other code leaves this screen open.
		if(100 == resultCode){
			if(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", false)){
				// Inside this branch the show-dialog extra is already known to be true, so the
				// second read forwards true whatever its default.
				finishWithCustomDialog(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", false), 
						data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", true),
						data.getIntExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", 0),
						data.getStringExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc"));
			}else{
				finishWithCloseFlag(data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", true));
			}
		}else if(102 == resultCode){
			finishWithCloseFlag(false);
		}else if(104 == resultCode){
			finishWithCloseFlag(false);
		}
	}
	
	/**
	 * Every request started from here carries its own request code as an extra, so the child can
	 * read which request it serves.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("com.mivivel.PayByQR.intent.extra.requestCode", requestCode);
		
		super.startActivityForResult(intent, requestCode);
	}
	
	private void finishWithCloseFlag(boolean isCloseSDK){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
		setResult(100, returnIntent);
		finish();
	}
	
	private void finishWithCustomDialog(boolean isCloseSDK, boolean isShowCustomDialog, int dialogCode, String dialogDesc){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", isShowCustomDialog);
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", dialogCode);
		returnIntent.putExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc", dialogDesc);
		
		setResult(100, returnIntent);
		finish();
	}
	
	private void bindGoodsData(){
		titleText.setText(getString(R.string.text_header_title_goods_detail));
		storeNameText.setText(goods.goodsName);

		// This view shows the full price cast to int, while priceText below shows price minus
		// discount. For example, price 50000 with discount 10000 gives 50000 here and 40000 there,
		// each after the currency string and DIMOUtils.formatAmount.
		discountPriceText.setText(getString(R.string.text_detail_currency)+ " "+DIMOUtils.formatAmount("" + (int) goods.price));

		priceText.setText(getString(R.string.text_detail_currency)+ " "+DIMOUtils.formatAmount(Integer.toString((int) goods.price - (int) goods.discountAmount)));

		descriptionText.setText(goods.description);

		// The percent is discount divided by price, times 100, truncated by the int cast when
		// shown. For example, 10000 / 50000 gives "20%" and 1500 / 45000 gives 3.33, shown as
		// "3%". A zero discount hides the badge.
		float discountRate = (float)goods.discountAmount / (float)goods.price * 100;
		if(discountRate > 0){
			discountAmountText.setText(getString(R.string.text_discount)+ " "+(int) discountRate+"%");
			discountAmountText.setVisibility(View.VISIBLE);
		}else{
			discountAmountText.setVisibility(View.GONE);
		}

		// make the image square
		ViewGroup.LayoutParams params = cartImage.getLayoutParams();
		// Copies the width value from the layout params into the height before the image is
		// loaded.
		params.height = params.width;
		cartImage.setLayoutParams(params);
		cartImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Picasso loads the URL asynchronously and shows the no-image drawable both while loading
		// and if the load fails.
		Picasso.with(this).load(goods.image_url).placeholder(R.drawable.loyalty_list_no_image)
		.error(R.drawable.loyalty_list_no_image)
		.into(cartImage);
		//show discount price block if price discount is greater than zero
		if(goods.discountAmount > 0)
			discountPriceBlock.setVisibility(View.VISIBLE);
		else
			discountPriceBlock.setVisibility(View.GONE);
	}
}
