/*
 * Blocks the flow when there is no connection and offers two ways out, each reported to the caller
 * through setResult before finishing. Exit and a local "closeSDK" broadcast both return code 100
 * with the close flag true. Retry returns 102 with no extras, leaving the caller to decide what a
 * retry means.
 */
package com.mivivel.PayByQR.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.view.DIMOButton;

public class NoConnectionActivity extends DIMOBaseActivity {
	private DIMOButton retryButton;
	private DIMOButton exitButton;

	/**
	 * Left empty so the back key does nothing. The screen can only be left through its buttons or
	 * the close broadcast.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dimo_activity_no_connection);
		// Status bar colouring needs API 21. Translucent status is cleared because the bar colour
		// is not applied while that flag is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.no_connection_background));
		}
		retryButton = (DIMOButton) findViewById(R.id.activity_noConnection_btn_retry);
		exitButton = (DIMOButton) findViewById(R.id.activity_noConnection_btn_exit);

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithCloseSdk(true);
			}
		});

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithCancel();
			}
		});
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
		PayByQRProperties.setSDKContext(NoConnectionActivity.this);
		super.onResume();
	}

	BroadcastReceiver closeSdkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finishWithCloseSdk(true);
		}
	};

	private void finishWithCloseSdk(boolean isCloseSdk) {
		Intent data = new Intent();
		data.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSdk);
		setResult(100, data);
		finish();
	}
	private void finishWithCancel()  {
		Intent data = new Intent();
        setResult(102, data);
		finish();
	}

}
