/*
 * Builds form-encoded requests for flight search and booking, sends each on a background
 * AsyncTask, and hands the server's JSON reply back through a ResponseCallback. Each submit method
 * puts two leading entries first, a constant and a value read from PrefsManager, then its own
 * fields, and starts a RequestTask on the thread pool. RequestTask shows a progress dialog in
 * onPreExecute, posts the form in sendRequest on a worker thread, and then checks the status in
 * handleResponse on the main thread. All tasks from one helper store their dialog in the same
 * progressDialog field. Ticket payment goes through ApiClient instead.
 */
package com.prilarel.paytren.Utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.AesStrings;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.FieldKeys;
import com.prilarel.paytren.model.LicenseInfo;

import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
	/**
	 * Used to build dialogs, read string resources and create the HTTP and preference helpers, so
	 * it must stay valid while a task is running.
	 */
	Context context;
	/**
	 * Shared by every RequestTask of this helper. Each onPreExecute replaces it, so when tasks
	 * overlap, handleResponse dismisses whichever dialog was created last.
	 */
	ProgressDialog progressDialog;
	/**
	 * Supplies the stored value sent as the second entry of every submit request.
	 */
	PrefsManager session;

	public RequestHelper(Context context) {
		this.context = context;
		session = new PrefsManager(context);
	}


	/**
	 * Inner, not static, so it can reach the outer context, session and progressDialog.
	 */
	public class RequestTask extends AsyncTask<Void, Void, String> {
		final ResponseCallback callback;
		List<NameValuePair> params;
		String url;
		String title;
		String message;
		/**
		 * The constructor always overwrites this default.
		 */
		boolean cancelable = false;

		public RequestTask(String url, List<NameValuePair> params, String title, String message,
						   boolean cancelable, ResponseCallback callback) {
			this.url = url;
			this.params = params;
			this.title = title;
			this.message = message;
			this.cancelable = cancelable;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built here because onPreExecute runs on the main thread, before any
			// background work starts.
			progressDialog = new ProgressDialog(context);
			if (!TextUtils.isEmpty(title)) {
				progressDialog.setTitle(title);
			}
			progressDialog.setMessage(message);
			progressDialog.setCancelable(cancelable);
			// An empty title and message leave the dialog hidden. For example, the submit methods
			// pass an empty title and a resource message, so only the message shows. On a new
			// dialog isShowing is false, so this check passes whenever there is text.
			if ((!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void[] objects) {
			// Runs on a worker thread, so sendRequest must not touch views.
			return sendRequest(objects);
		}

		/**
		 * Empty, so a cancelled task leaves its dialog open, because AsyncTask skips onPostExecute
		 * after a cancel. Cancelling the dialog does not cancel the task, and its response is
		 * still handled.
		 */
		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String s) {
			// Runs on the main thread, so the callback and any error dialog run there too.
			handleResponse(s);
		}

		// Passes the response to the callback on success, otherwise shows the server's error in a dialog.
		protected void handleResponse(String response) {
			// The dialog is closed before parsing, so it goes away on success, on a server error
			// and on a parse failure alike.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(response);

				System.out.println(LicenseInfo.decode("") + jsonObject);

				// The raw response string, not the parsed object, goes to the callback, so each
				// caller parses it again.
				if (jsonObject.getString(ColumnStrings.decode("")).contentEquals(LicenseInfo.decode(""))) {
					if (callback != null) {
						callback.onResponse(response);
					}
				} else {
					if (jsonObject.getString(ColumnStrings.decode("")).contentEquals(LicenseInfo.decode(""))) {
						if (callback != null) {
							callback.onResponse(response);
						}
					} else {
						// The title joins a fixed prefix with one field of the reply, and the
						// message is another field. A missing field throws JSONException and falls
						// through to the connection dialog below.
						new DialogHelper(context).showTextDialog(ColumnStrings.decode("") + jsonObject.getString(LicenseInfo.decode("")),
								jsonObject.getString(ColumnStrings.decode("")));
					}
				}


			} catch (JSONException e) {
				// Reached when the body is not valid JSON or a field read with getString is
				// missing. The callback is not called in this case.
				new DialogHelper(context).showTextDialog(context.getString(R.string.koneksi_bermasalah_judul),
						context.getString(R.string.koneksi_bermasalah_deskripsi));
				e.printStackTrace();
			}
		}

		protected String sendRequest(Void[] objects) {
			PrefsManager prefsManager = new PrefsManager(context);

			HttpRequestHelper httpRequestHelper = new HttpRequestHelper();

			// Sends the params as a form to the task's url. The response string is returned as it
			// is, and any status check happens later in handleResponse.
			String httpResponse = httpRequestHelper.sendFormRequest(context, url, 2, params);

			System.out.println(LicenseInfo.decode("") + httpResponse);

			return httpResponse;
		}
	}

	public void submitRequest(String typeRequest, String serviceCode, String flight, String schedule, ResponseCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(FieldKeys.decode(""), AesStrings.decode("")));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), session.getString2("")));

		params.add(new BasicNameValuePair(AesStrings.decode(""), typeRequest));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), serviceCode));
		params.add(new BasicNameValuePair(AesStrings.decode(""), flight));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), schedule));

		// cancelable is true, so the user can close the wait dialog, but the request keeps going.
		// THREAD_POOL_EXECUTOR lets several requests run in parallel rather than one at a time.
		new RequestTask("", params, "", context.getResources().getString(R.string.dialog_mohon_tunggu), true, callback)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void submitFlightSearchRequest(String typeRequest, String serviceCode, String departure, String arival, String type,
										  String passenger, String date1, String date2, String class_plane, ResponseCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(AesStrings.decode(""), FieldKeys.decode("")));
		params.add(new BasicNameValuePair(AesStrings.decode(""), session.getString2("")));

		params.add(new BasicNameValuePair(FieldKeys.decode(""), typeRequest));
		params.add(new BasicNameValuePair(AesStrings.decode(""), serviceCode));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), departure));
		params.add(new BasicNameValuePair(AesStrings.decode(""), arival));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), type));
		params.add(new BasicNameValuePair(AesStrings.decode(""), passenger));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), date1));
		params.add(new BasicNameValuePair(AesStrings.decode(""), date2));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), class_plane));

		new RequestTask("", params, "", context.getResources().getString(R.string.dialog_search_flight), true,  callback)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void submitSearchRequest(String type, String typeSend, String flight, String departure, String arrival, String depdate,
									String adult, String child, String infant, ResponseCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(FieldKeys.decode(""), AesStrings.decode("")));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), session.getString2("")));
		params.add(new BasicNameValuePair(AesStrings.decode(""), type));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), typeSend));
		params.add(new BasicNameValuePair(AesStrings.decode(""), flight));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), departure));
		params.add(new BasicNameValuePair(AesStrings.decode(""), arrival));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), depdate));
		params.add(new BasicNameValuePair(AesStrings.decode(""), adult));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), child));
		params.add(new BasicNameValuePair(AesStrings.decode(""), infant));

		new RequestTask("", params, "", context.getResources().getString(R.string.dialog_search_flight), true, callback)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * The passenger lists are parallel. For each group, every list must hold at least as many
	 * items as that group's title list, or get(i) throws IndexOutOfBoundsException. The return-leg
	 * lists are read only when type matches, so they may be shorter otherwise.
	 */
	public void submitBulkRequest(String ServiceCode, String Status, String Result, String Result_desc, String deposit, String saldo,
								  ArrayList<String> title, ArrayList<String> name_pax, ArrayList<String> birth_pax, ArrayList<String> departureFlight, ArrayList<String> returnFlight,
								  ArrayList<String> r_departureFlight, ArrayList<String> r_returnFlight, ArrayList<String> r_departureTime, ArrayList<String> r_arrivalTime,
								  ArrayList<String> title_child, ArrayList<String> name_child, ArrayList<String> birth_child, ArrayList<String> departureFlight_child, ArrayList<String> returnFlight_child,
								  ArrayList<String> r_departureFlight_child, ArrayList<String> r_returnFlight_child, ArrayList<String> r_departureTime_child, ArrayList<String> r_arrivalTime_child,
								  ArrayList<String> title_infant, ArrayList<String> infant_name, ArrayList<String> infant_birth, ArrayList<String> departureFlight_infant, ArrayList<String> returnFlight_infant,
								  ArrayList<String> r_departureFlight_infant, ArrayList<String> r_returnFlight_infant, ArrayList<String> r_departureTime_infant, ArrayList<String> r_arrivalTime_infant,
								  String payment_id, String payment_amount, String type, ResponseCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(AesStrings.decode(""), FieldKeys.decode("")));
		params.add(new BasicNameValuePair(AesStrings.decode(""), session.getString2("")));

		params.add(new BasicNameValuePair(FieldKeys.decode(""), ServiceCode));
		params.add(new BasicNameValuePair(AesStrings.decode(""), Status));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), Result));
		params.add(new BasicNameValuePair(AesStrings.decode(""), Result_desc));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), deposit));
		params.add(new BasicNameValuePair(AesStrings.decode(""), saldo));
		// payment_id is sent with a fixed prefix joined in front of it.
		params.add(new BasicNameValuePair(FieldKeys.decode(""), AesStrings.decode("") + payment_id));
		params.add(new BasicNameValuePair(FieldKeys.decode(""), payment_amount));

		// Each passenger's keys get the loop index as a suffix to keep them apart. For example,
		// two adults and one child produce adult keys ending in 0 and 1 and child keys ending in
		// 0. The different base names tell the groups apart.
		for (int i = 0; i < title.size(); i++) {
			params.add(new BasicNameValuePair(AesStrings.decode("")+i, title.get(i).toString()));
			params.add(new BasicNameValuePair(FieldKeys.decode("")+i, name_pax.get(i).toString()));
			params.add(new BasicNameValuePair(AesStrings.decode("")+i, birth_pax.get(i).toString()));
			params.add(new BasicNameValuePair(FieldKeys.decode("")+i, departureFlight.get(i).toString()));
			params.add(new BasicNameValuePair(AesStrings.decode("")+i, returnFlight.get(i).toString()));


			// equalsIgnoreCase is called on type, so a null type throws NullPointerException as
			// soon as any group has a passenger. With no passengers in any group, it is never
			// checked.
			if (type.equalsIgnoreCase(FieldKeys.decode(""))) {
				params.add(new BasicNameValuePair(AesStrings.decode("")+i, r_departureFlight.get(i).toString()));
				params.add(new BasicNameValuePair(FieldKeys.decode("")+i, r_returnFlight.get(i).toString()));
				params.add(new BasicNameValuePair(AesStrings.decode("")+i, r_departureTime.get(i).toString()));
				params.add(new BasicNameValuePair(FieldKeys.decode("")+i, r_arrivalTime.get(i).toString()));
				System.out.println(AesStrings.decode("")+r_departureFlight.get(i).toString()+r_returnFlight.get(i).toString()+r_departureTime.get(i).toString()+r_arrivalTime.get(i).toString());
			}
		}

		// Child entries follow the adult entries and use their own index, which starts again at 0.
		for (int i = 0; i < title_child.size(); i++) {
			params.add(new BasicNameValuePair(FieldKeys.decode("")+i, title_child.get(i).toString()));
			params.add(new BasicNameValuePair(AesStrings.decode("")+i, name_child.get(i).toString()));
			params.add(new BasicNameValuePair(FieldKeys.decode("")+i, birth_child.get(i).toString()));
			params.add(new BasicNameValuePair(AesStrings.decode("")+i, departureFlight_child.get(i).toString()));
			params.add(new BasicNameValuePair(FieldKeys.decode("")+i, returnFlight_child.get(i).toString()));

			if (type.equalsIgnoreCase(AesStrings.decode(""))) {
				params.add(new BasicNameValuePair(FieldKeys.decode("") + i, r_departureFlight_child.get(i).toString()));
				params.add(new BasicNameValuePair(AesStrings.decode("") + i, r_returnFlight_child.get(i).toString()));
				params.add(new BasicNameValuePair(FieldKeys.decode("") + i, r_departureTime_child.get(i).toString()));
				params.add(new BasicNameValuePair(AesStrings.decode("") + i, r_arrivalTime_child.get(i).toString()));
			}
		}


		// Infant entries come last and use the same scheme as adults and children.
		for (int i = 0; i < title_infant.size(); i++) {
			params.add(new BasicNameValuePair(FieldKeys.decode("")+i, title_infant.get(i).toString()));
			params.add(new BasicNameValuePair(AesStrings.decode("")+i, infant_name.get(i).toString()));
			params.add(new BasicNameValuePair(FieldKeys.decode("")+i, infant_birth.get(i).toString()));
			params.add(new BasicNameValuePair(AesStrings.decode("")+i, departureFlight_infant.get(i).toString()));
			params.add(new BasicNameValuePair(FieldKeys.decode("")+i, returnFlight_infant.get(i).toString()));

			if (type.equalsIgnoreCase(AesStrings.decode(""))) {
				params.add(new BasicNameValuePair(FieldKeys.decode("") + i, r_departureFlight_infant.get(i).toString()));
				params.add(new BasicNameValuePair(AesStrings.decode("") + i, r_returnFlight_infant.get(i).toString()));
				params.add(new BasicNameValuePair(FieldKeys.decode("") + i, r_departureTime_infant.get(i).toString()));
				params.add(new BasicNameValuePair(AesStrings.decode("") + i, r_arrivalTime_infant.get(i).toString()));
			}
		}

		new RequestTask("", params, "", context.getResources().getString(R.string.dialog_mohon_tunggu), true, callback)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Sent through ApiClient as a named command.
	public void payTicket(String accessToken, String pin, String ticketCode, String orderDetails, Callback callback) {
		// The values after the callback are given as alternating name and value strings.
		new ApiClient(context).send("PAYTICKET", callback, "accessToken", accessToken, "pin", pin, "ticketCode", ticketCode, "orderDetails", orderDetails);
	}

	// Undoes the string obfuscation: characters are XORed with 0x70 and 0x1d alternately, starting from the last one.
	public static String decrypt(String input) {
		// Trace for length 3: i=2 sets output[2] with 0x70, and i becomes 0 after output[1] is set
		// with 0x1d. Then i=0 sets output[0] with 0x70 and breaks because previous is -1. Each
		// index is written exactly once.
		int length = input.length();
		char[] output = new char[length];
		int i = length - 1;
		while (i >= 0) {
			char current = input.charAt(i);
			int previous = i - 1;
			output[i] = (char) (current ^ 0x70);
			if (previous < 0) {
				break;
			}
			// Steps back two places per loop, because each pass fills both i and i-1.
			i = previous - 1;
			output[previous] = (char) (input.charAt(previous) ^ 0x1d);
		}
		return new String(output);
	}

	/** Hidden-string holder: returns its argument unchanged. */
	public static String decode(String s) {
		return s;
	}



	/**
	 * Gets the raw reply body, and only when the status check in handleResponse passes.
	 */
	public interface ResponseCallback {
		void onResponse(String response);
	}

	/**
	 * Adds no methods. It lets payTicket callers use a RequestHelper type for ApiClient's
	 * callback.
	 */
	public interface Callback extends ApiClient.ResponseCallback {
	}

}
