/*
 * A search screen for promos and merchants. Submitting a query runs a background merchant lookup,
 * then filters the cached promo JSON held in PromoActvity.JSON_PROMO by the same query. Both
 * result sets are drawn into two sections, or an empty state that echoes the keyword. The query
 * field, loyaltyList and merchantList are shared between the submit handler, the AsyncTask and
 * updateResults, so query must be set before the task starts. Errors go either to the SDK
 * listener's dialog callback or to FailedActivity/NoConnectionActivity, depending on
 * PayByQRProperties.isUsingCustomDialog().
 */
package com.mivivel.PayByQR.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRException;
import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.LoyaltyListResponse;
import com.mivivel.PayByQR.model.MerchantListResponse;
import com.mivivel.PayByQR.utils.DIMOService;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class PromoSearchActivity extends DIMOBaseActivity implements SearchView.OnQueryTextListener {
	private Toolbar toolbar;
	private ImageView backButton;
	private SearchView searchView;
	private ProgressBar progressLoader;
	private RelativeLayout emptyLayout;
	private ScrollView resultScrollView;
	private TextView keywordText;
	/**
	 * Cleared and refilled on every updateResults call, so it only ever holds promos from the
	 * latest search.
	 */
	private ArrayList<LoyaltyListResponse> loyaltyList = new ArrayList<>();
	/**
	 * Cleared in onPostExecute only after the response parses as a JSON array, so a null response
	 * leaves the previous search's merchants in place.
	 */
	private ArrayList<MerchantListResponse> merchantList = new ArrayList<>();
	private LinearLayout promoResultLayout;
	private LinearLayout merchantResultLayout;
	private LinearLayout promoContent;
	private LinearLayout merchantContent;
	/**
	 * The last submitted text. The worker thread reads it in doInBackground, and updateResults
	 * reads it for filtering and the empty-state message.
	 */
	private String query = "";
	private PayByQRSDKListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dimo_activity_promo_search);
		// Taken once here and used only when the custom dialog setting is on.
		listener = PayByQRSDK.getListener();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		backButton = (ImageView) findViewById(R.id.header_bar_action_back);
		searchView = (SearchView) findViewById(R.id.activity_promo_search_view);
		progressLoader = (ProgressBar) findViewById(R.id.activity_promo_search_loader);
		emptyLayout = (RelativeLayout) findViewById(R.id.activity_promo_search_layout_empty);
		resultScrollView = (ScrollView) findViewById(R.id.activity_promo_search_recycler_view);
		keywordText = (TextView) findViewById(R.id.activity_promo_search_txt_keyword);
		promoResultLayout = (LinearLayout) findViewById(R.id.activity_promo_search_layout_promo_result);
		merchantResultLayout = (LinearLayout) findViewById(R.id.activity_promo_search_layout_merchant_result);
		promoContent = (LinearLayout) findViewById(R.id.activity_promo_search_content_promo);
		merchantContent = (LinearLayout) findViewById(R.id.activity_promo_search_content_merchant);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchView.setOnQueryTextListener(this);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		this.query = query;
		// doInBackground reads the query field rather than execute parameters, so the field must
		// be assigned first. Every submit starts a new task, so two quick submits can both run and
		// render.
		new MerchantSearchTask().execute();
		// Returning false lets the SearchView perform its default submit action.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone triggers no search; only a submit does.
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so a close broadcast sent while the screen
		// is stopped does not finish it.
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.mivivel.PayByQR.closeSDK"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
	}

	/**
	 * Sets the SDK context before resuming
	 */
	@Override
	protected void onResume() {
		PayByQRProperties.setSDKContext(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back and the close broadcast share closeActivity, so both simply finish this screen.
		closeActivity();
	}

	private void closeActivity() {
		finish();
	}

	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeActivity();
		}
	};

	private class MerchantSearchTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// Hides both result views and the empty state so only the spinner shows until
			// onPostExecute decides what to display.
			progressLoader.setVisibility(View.VISIBLE);
			resultScrollView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Sends the lowercased query and returns the raw response text, which onPostExecute
			// treats as no connection when null.
			return DIMOService.getMerchantFiltered(PromoSearchActivity.this,"","",query.toLowerCase(),0);
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					Gson gson = new Gson();
					// Each array element is turned back into a string and mapped to
					// MerchantListResponse with Gson. A malformed array or element jumps to the
					// catch, and updateResults is then not called.
					JSONArray list = new JSONArray(response);
					merchantList.clear();
					if (list.length() > 0) {
						MerchantListResponse merchantItem;
						for (int i=0; i<list.length(); i++){
							merchantItem = gson.fromJson(list.get(i).toString(), MerchantListResponse.class);
							merchantList.add(merchantItem);
						}
					}
					updateResults();
				} catch (Exception e) {
					if (PayByQRProperties.isUsingCustomDialog()) {
						// The error code and the parser message go to the host's dialog callback
						// instead of this SDK's error screen.
						listener.callbackShowDialog(PromoSearchActivity.this, 14,
								getString(R.string.error_JSON_parser), null);
					} else {
						// Request code 203 is passed through to startActivityForResult in
						// showError.
						showError(getString(R.string.error_connection_header), getString(R.string.error_JSON_parser),
								203);
					}
				}
			} else {
				if (PayByQRProperties.isUsingCustomDialog()) {
					listener.callbackShowDialog(PromoSearchActivity.this, 11,
							getString(R.string.error_connection_message) + " " + getString(R.string.error_connection_detail), null);
				} else {
					// With no custom dialog, a null response opens the full-screen no-connection
					// activity.
					showNoConnection();
				}
			}
		}
	}

	/**
	 * Update search result and show the layout
	 */
	private void updateResults() {
		// Runs on the UI thread from onPostExecute, after merchantList has been filled.
		loyaltyList.clear();
		LoyaltyListResponse loyaltyItem;

		// When the cached promo JSON is empty, no promo filtering is done and only merchant
		// results can appear.
		if (PromoActvity.JSON_PROMO.length() > 0 ) {
			try {
				ArrayList<LoyaltyListResponse> list = DIMOService.parseJSONLoyaltyList(this, PromoActvity.JSON_PROMO);
				for (int i=0; i<list.size(); i++) {
					loyaltyItem = list.get(i);
					// Matches labels where the query starts at a word boundary. For query "cof",
					// "free coffee" matches because "cof" follows a space, but "mocoffee" does
					// not. Pattern.quote keeps regex characters in the query literal.
					if (loyaltyItem.label.toLowerCase().matches(".*\\b"+Pattern.quote(query.toLowerCase())+".*?\\b.*")) {
						loyaltyList.add(loyaltyItem);
					}
				}
			} catch (PayByQRException e) {
				if (PayByQRProperties.isUsingCustomDialog()) {
					listener.callbackShowDialog(PromoSearchActivity.this, e.getErrorCode(), e.getErrorMessage()
							+ " " + e.getErrorDetail(), null);
				} else {
					if (e.getErrorCode() == 11) {
						showNoConnection();
					} else {
						showError(getString(R.string.error_connection_header), e.getErrorMessage()
								+ " " + e.getErrorDetail(), 203);
					}
				}
			}
		}

		if (loyaltyList.size() == 0 && merchantList.size() == 0) {
			// The empty state echoes the submitted text in quotes, e.g. "cof".
			keywordText.setText("\"" + query + "\"");
			progressLoader.setVisibility(View.GONE);
			resultScrollView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			if (loyaltyList.size() > 0) {
				// Old rows from a previous search are removed before new ones are added. When the
				// list is empty, the section is hidden instead of cleared.
				promoContent.removeAllViews();
				for (int i=0; i<loyaltyList.size(); i++) {
					View view = LayoutInflater.from(this).inflate(R.layout.dimo_item_list_merchant, promoContent, false);
					final LoyaltyListResponse item = loyaltyList.get(i);
					final RoundedImageView image = (RoundedImageView) view.findViewById(R.id.item_promo_image);
					final TextView labelText = (TextView) view.findViewById(R.id.item_promo_label);
					final TextView titleText = (TextView) view.findViewById(R.id.item_promo_title);
					TextView expiredText = (TextView) view.findViewById(R.id.item_promo_expired);
					RelativeLayout root = (RelativeLayout) view.findViewById(R.id.item_promo_root);

					titleText.setText(item.label);
					// Shows the promo period as the formatted start date, a dash, then the
					// formatted end date.
					expiredText.setText(DIMOUtils.getDateFromMillisecond(item.startDate) + " - " + DIMOUtils.getDateFromMillisecond(item.endDate));
					if (item.logo == null) {
						image.setImageResource(R.drawable.ic_promo_placeholder);
					} else {
						// The logo is a list of numbers, each narrowed with byteValue into raw
						// image bytes. If decoding yields null, createScaledBitmap throws, and the
						// catch falls back to the placeholder.
						byte[] byteArray = new byte[item.logo.size()];
						for(int j=0; j<item.logo.size();j++){
							byteArray[j] = item.logo.get(j).byteValue();
						}
						try {
							Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray));
							// Every decoded logo is scaled to a fixed 300 by 300 pixels.
							Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
							image.setImageBitmap(bitmapScaled);
						} catch (Exception e) {
							e.printStackTrace();
							image.setImageResource(R.drawable.ic_promo_placeholder);
						}
					}

					// Percentage promos show the discount, e.g. discountAmount 10 gives the
					// discount text followed by "10%". Any other program type shows the generic
					// point label.
					if ("PERMANENT_PERCENTAGE_DISCOUNT".equals(item.loyaltyProgramType)) {
						labelText.setText(getString(R.string.text_discount) + " " + item.discountAmount + "%");
					} else {
						labelText.setText(getString(R.string.text_point_label));
					}
					root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent  = new Intent(PromoSearchActivity.this, PromoDetailActivity.class);
							// The detail screen receives the promo's raw JSON rather than the
							// parsed object.
							intent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizJSON", item.rawJSON);
							if (PayByQRProperties.isDebugMode()) {
								Log.d("PAYBYQR_DEBUG", "Loyalty Detail json 1:\n" + item.rawJSON);
							}

							// Use shared element transition
							Pair<View, String> pair1 = Pair.<View, String>create(image, getString(R.string.transition_name_loyalty_list_image));
							Pair<View, String> pair2 = Pair.<View, String>create(titleText, getString(R.string.transition_name_loyalty_list_title));
							ActivityOptionsCompat transitionActivityOptions;
							// The image and title are paired with transition names from resources
							// for the shared element animation into the detail screen.
							transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PromoSearchActivity.this, pair1, pair2);
							ActivityCompat.startActivity(PromoSearchActivity.this, intent, transitionActivityOptions.toBundle());
						}
					});
					promoContent.addView(view);

					// Add horizontal line to view
					View line = new View(this);
					// A 1dp divider is converted to pixels with the display metrics so it keeps
					// the same physical height on every screen density.
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
									getResources().getDisplayMetrics())));
					line.setBackgroundColor(ContextCompat.getColor(this, R.color.store_cart_footer_bg));
					promoContent.addView(line);
				}
				promoResultLayout.setVisibility(View.VISIBLE);
			} else {
				promoResultLayout.setVisibility(View.GONE);
			}

			if (merchantList.size() > 0) {
				merchantContent.removeAllViews();
				for (int i=0; i<merchantList.size(); i++) {
					View view = LayoutInflater.from(this).inflate(R.layout.dimo_item_list_merchant, promoContent, false);
					final MerchantListResponse item = merchantList.get(i);
					final ImageView image = (ImageView) view.findViewById(R.id.item_promo_image);
					TextView labelText = (TextView) view.findViewById(R.id.item_promo_label);
					TextView titleText = (TextView) view.findViewById(R.id.item_promo_title);
					TextView expiredText = (TextView) view.findViewById(R.id.item_promo_expired);
					TextView distanceText = (TextView) view.findViewById(R.id.item_promo_distance);

					// Merchant rows reuse the promo row layout, so the promo label is hidden and
					// the address fills the date slot.
					labelText.setVisibility(View.GONE);
					titleText.setText(item.storeName);
					expiredText.setText(item.address);
					if (item.logo == null) {
						image.setImageResource(R.drawable.ic_merchant_placeholder);
					} else {
						// Picasso shows one drawable while loading and another on failure, fits
						// the image to the view size, and rounds corners without making it oval.
						Transformation transformation = new RoundedTransformationBuilder().oval(false).build();
						Picasso.with(this)
								.load(item.logo)
								.placeholder(R.drawable.loyalty_list_no_image)
								.error(R.drawable.no_image)
								.fit()
								.transform(transformation)
								.into(image);
					}
					// Only positive distances are shown, after truncation to whole metres. For
					// example, 850.7 gives "850 m" and 1534 gives "1.5 km". Locale.ENGLISH keeps a
					// dot as the decimal separator.
					if (item.distance > 0) {
						int distance = (int) item.distance;
						if (distance < 1000) {
							distanceText.setText(distance + " m");
						} else {
							float distanceKM = distance / (float) 1000;
							distanceText.setText(String.format(Locale.ENGLISH, "%.1f", distanceKM) + " km");
						}
						distanceText.setVisibility(View.VISIBLE);
					}
					merchantContent.addView(view);

					// Add horizontal line to view
					View line = new View(this);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
									getResources().getDisplayMetrics())));
					line.setBackgroundColor(ContextCompat.getColor(this, R.color.store_cart_footer_bg));
					merchantContent.addView(line);
				}
				merchantResultLayout.setVisibility(View.VISIBLE);
			} else {
				merchantResultLayout.setVisibility(View.GONE);
			}
			// Results are shown only here. The empty branch hides the scroll view itself.
			progressLoader.setVisibility(View.GONE);
			resultScrollView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void showNoConnection() {
		Intent intent = new Intent(this, NoConnectionActivity.class);
		// Request code 201 identifies the no-connection screen's result.
		startActivityForResult(intent, 201);
		overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
	}

	private void showError(String header, String message, int requestCode) {
		Intent intent = new Intent(this, FailedActivity.class);
		// The header and message travel as intent extras that FailedActivity reads under these
		// keys.
		intent.putExtra("com.mivivel.PayByQR.intent.extra.errorHeader", header);
		intent.putExtra("com.mivivel.PayByQR.intent.extra.errorDetail", message);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
	}
}
