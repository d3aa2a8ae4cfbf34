/*
 * Shows a donation form made of a type spinner, a preset-amount spinner and an optional
 * typed-amount row, with a history list below it. When the stored session flag is false, it shows
 * a login prompt instead. onCreateView wires the listeners and starts two asynchronous fetches:
 * one fills donationOptions and donationTypeLabels, and the other fills historyItems and resizes
 * the list. Picking a type rebuilds nominalLabels from that type's nominals, and picking the
 * R.string.msdhl label reveals the typed-amount row. submitDonation validates the amount and the
 * type, then chains a confirm dialog, a PIN dialog and the send call, ending in a result dialog
 * that refreshes the host activity.
 */
package com.prilarel.paytren.donation;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder32;
import com.prilarel.paytren.adapter.SedekahHistoryAdapter;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.ActivityTags;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.TextUnscrambler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosqueDonationFragment extends Fragment {
	View rootView;
	ListView historyList;
	LinearLayout inputLayout;
	
	ScrollView scrollView;
	ApiClient apiClient;
	PrefsManager sessionManager;
	Context context;
	Spinner nominalSpinner,donationTypeSpinner;
	EditText amountInput;
	TextView descriptionView;
	Button submitButton;
	DialogHelper dialogHelper;
	ArrayList<NamedCodeItem> historyItems = new ArrayList<NamedCodeItem>();
	/**
	 * Parallel to donationTypeLabels with an offset of one, because that label list starts with
	 * the R.string.msdhp entry; donationOptions.get(i) belongs to spinner position i+1.
	 */
	ArrayList<ActivityTags>donationOptions = new ArrayList<ActivityTags>();
	/**
	 * Stays null until the user picks a type or the type fetch preselects one; submitDonation
	 * refuses to send while it is null.
	 */
	ActivityTags selectedDonation;
	/**
	 * One list backs the nominal spinner for the fragment's whole life; it is cleared and refilled
	 * in place, and each rebuild then wraps it in a fresh adapter.
	 */
	List<String> nominalLabels = new ArrayList<String>();
	List<String> donationTypeLabels = new ArrayList<String>();
	
	public MosqueDonationFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		
		sessionManager = new PrefsManager(context);
		apiClient = new ApiClient(context);
		dialogHelper = new DialogHelper(context);
		
		// On this path none of the views, listeners or fetches below are set up, so the returned
		// prompt view is all the fragment holds.
		if(!sessionManager.getBoolean2(""))
		{
			return ViewFactory.createLoginPrompt(context, inflater, container);
		}else{
		rootView = inflater.inflate(R.layout.fragment_sedekah_masjid, container, false);
		
		scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
		historyList = (ListView)rootView.findViewById(R.id.lv_historysedekah);
		inputLayout = (LinearLayout)rootView.findViewById(R.id.ll_inputsedekah);
		descriptionView = (TextView)rootView.findViewById(R.id.tv_keterangansedekah);
		nominalSpinner = (Spinner)rootView.findViewById(R.id.sp_nominal);
		donationTypeSpinner = (Spinner)rootView.findViewById(R.id.sp_jenisSedekah);
		donationTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 is the R.string.msdhp header, so the option index is position-1; for
				// example, position 3 selects donationOptions.get(2).
				if(position>0){
					selectedDonation = donationOptions.get(position-1);
					descriptionView.setText(selectedDonation.getDescription());
					nominalLabels.clear();
					nominalLabels.add(context.getString(R.string.msdhp));
					String amo = selectedDonation.getNominals();
					// The type's nominals string is split into preset amounts, one spinner label
					// per piece.
					String[] prenominal = amo.split(MenuItem2.decode(""));
					
					// One session value replaces the type's own presets with a fixed list; every
					// branch still starts with the header and ends with the R.string.msdhl entry.
					if(sessionManager.getString2("").equalsIgnoreCase(CodeAmountRecord.decode(""))){
						nominalLabels.add(MenuItem2.decode(""));
						nominalLabels.add(CodeAmountRecord.decode(""));
						nominalLabels.add(MenuItem2.decode(""));
						
						nominalLabels.add(context.getString(R.string.msdhl));
					}else{
						for(String m:prenominal){
							// An empty preset piece falls back to the type's amount, or to a fixed
							// label when that amount is empty too.
							if(m.equalsIgnoreCase("")){
								if(selectedDonation.getAmount().equalsIgnoreCase("")){
									nominalLabels.add(CodeAmountRecord.decode(""));
								}else{
									nominalLabels.add(selectedDonation.getAmount());
								}
							}else{
								nominalLabels.add(m);
							}
						}
						
						nominalLabels.add(context.getString(R.string.msdhl));
					}
					
				
				
				    // Setting a new adapter is what makes the spinner show the rebuilt list, and
				    // it also moves the nominal selection back to the first entry.
				    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.list_spinner, nominalLabels);
		    		nominalSpinner.setAdapter(dataAdapter);
				}else{
					
					// Picking the header again only clears the description; selectedDonation and
					// the current presets keep their last values.
					descriptionView.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		amountInput = (EditText)rootView.findViewById(R.id.et_sedekah);
		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
					// Re-format the typed amount with thousands separators
					if(s.length()>0){
						// Separator characters matched by the decoded pattern are stripped, so
						// that text formatted on an earlier pass can be parsed again as a plain
						// integer.
						String corrected = s.toString().replaceAll(XorDecoder32.decode(""), "");
						
						// German number formatting groups thousands with dots, so typing 1500000
						// displays as 1.500.000.
						DecimalFormat df = (DecimalFormat)DecimalFormat.getNumberInstance(Locale.GERMAN);
						Integer.parseInt(corrected);
				       
				        String newstr = df.format(Integer.parseInt(corrected));
						// The watcher is detached while setText runs, because otherwise this edit
						// would call afterTextChanged again and reformat without end.
						amountInput.removeTextChangedListener(this);
				        amountInput.setText(newstr);
				        amountInput.addTextChangedListener(this);
						
				        // Moves the caret to the end, since replacing the text would otherwise
				        // leave it at the start.
				        amountInput.setSelection(amountInput.getText().length());
					}
		        
			}
			
		});
		// Default presets shown before any type is chosen; the type listener replaces them.
		nominalLabels.clear();
		nominalLabels.add(context.getString(R.string.msdhp));
		nominalLabels.add(ApiStrings.decode(""));
		nominalLabels.add(BankItem.decode(""));
		nominalLabels.add(ApiStrings.decode(""));
		nominalLabels.add(context.getString(R.string.msdhl));
		
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.list_spinner, nominalLabels);
   		nominalSpinner.setAdapter(dataAdapter);
		nominalSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Matching on the label text rather than the position keeps this working however
				// many presets the chosen type supplies; the stale error is cleared when the row
				// reappears.
				if(nominalLabels.get(position).contentEquals(context.getString(R.string.msdhl))){
					
					inputLayout.setVisibility(View.VISIBLE);
					amountInput.setError(null);
				}else{
					inputLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		submitButton = (Button)rootView.findViewById(R.id.btn_sedekah);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitDonation();
				
			}
		});
		
		// Both lists are cleared and refilled together so that the one-position offset between
		// labels and options holds after every response.
		apiClient.fetchDonationTypes(new ApiClient.ResponseCallback() {
			
			@Override
			public void onResponse(String result) {
				donationTypeLabels.clear();
				donationOptions.clear();
				donationTypeLabels.add(context.getString(R.string.msdhp));
				try {
					JSONObject parentResult = new JSONObject(result);
					JSONArray donationsArray = parentResult.getJSONArray(ActionKeys2.decode(""));
					for(int i = 0;i<donationsArray.length();i++){
						JSONObject item = donationsArray.getJSONObject(i);
						// For one session value, only the items whose field matches are listed;
						// for any other value, every item is listed.
						if(sessionManager.getString2("").contentEquals(BookingExtras.decode(""))){
							if(item.getString("").equalsIgnoreCase(ActionKeys2.decode(""))){
								donationOptions.add(new ActivityTags(item.getString(""), item.getString(BookingExtras.decode("")),
										item.getString(ActionKeys2.decode("")), item.getString(BookingExtras.decode("")), item.getString(ActionKeys2.decode("")),
										item.getString(BookingExtras.decode("")), item.getString(ActionKeys2.decode("")), item.getString(BookingExtras.decode("")),
										item.getString(ActionKeys2.decode("")), item.getString(BookingExtras.decode(""))));
								donationTypeLabels.add(item.getString(ActionKeys2.decode("")));
							}
						}else{
							donationOptions.add(new ActivityTags(item.getString(""), item.getString(BookingExtras.decode("")),
									item.getString(ActionKeys2.decode("")), item.getString(BookingExtras.decode("")), item.getString(ActionKeys2.decode("")),
									item.getString(BookingExtras.decode("")), item.getString(ActionKeys2.decode("")), item.getString(BookingExtras.decode("")),
									item.getString(ActionKeys2.decode("")), item.getString(BookingExtras.decode(""))));
							donationTypeLabels.add(item.getString(ActionKeys2.decode("")));
						}
					}
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.list_spinner, donationTypeLabels);
				    donationTypeSpinner.setAdapter(dataAdapter);
				    // Preselects the option whose id matches, using i+1 for the header offset; if
				    // several options match, the last one wins.
				    for(int i = 0;i< donationOptions.size(); i++ ){
						ActivityTags item = donationOptions.get(i);
						if(item.getId().equalsIgnoreCase(BookingExtras.decode(""))){
							donationTypeSpinner.setSelection(i+1);
							selectedDonation = item;
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		apiClient.fetchDonationHistory(new ApiClient.ResponseCallback() {
			
			@Override
			public void onResponse(String result) {
				// The history is refilled from scratch on each response, so entries are never
				// duplicated across fetches.
				historyItems.clear();
				try {
					JSONObject parentResult = new JSONObject(result);
					JSONArray histArray = parentResult.getJSONArray(DialogHelper.decrypt(""));
					for(int i = 0;i<histArray.length();i++){
						JSONObject item = histArray.getJSONObject(i);
						historyItems.add(new NamedCodeItem(item.getString(BalanceKeys.decode("")), 
								item.getString(DialogHelper.decrypt("")), item.getString(BalanceKeys.decode(""))));
						
					}
					SedekahHistoryAdapter hisAdapt = new SedekahHistoryAdapter(context, R.layout.list_histori_sedekah, historyItems);
					 historyList.setAdapter(hisAdapt);
				        // The list sits inside a ScrollView, so it is stretched to its full
				        // content height instead of scrolling on its own.
				        setListViewHeight(historyList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
				
			return rootView;
		}
	}
	
	/**
	 * Reads the amount from the typed row when that row is visible and from the preset spinner
	 * otherwise, checks it together with the chosen type, and then runs the confirm, PIN and send
	 * steps in order.
	 */
	void submitDonation(){
		amountInput.setError(null);
		String nominalS = "";
		if(inputLayout.getVisibility()==View.VISIBLE){
			nominalS = amountInput.getText().toString();
		}else{
			
			nominalS = nominalSpinner.getSelectedItem().toString();
		}
		
		
		List<String> errors = new ArrayList<String>();
		
		if(!TextUtils.isEmpty(nominalS)){
			if(!nominalS.equalsIgnoreCase(context.getString(R.string.msdhp))){
				Integer.parseInt(nominalS.replaceAll(BankItem.decode(""), ""));
				
			}
		}
		
		// All checks below run, but only the first collected error is shown, so the order of the
		// checks decides which message the user sees.
		boolean cancel = false;
		
		if(nominalS.equalsIgnoreCase(context.getString(R.string.msdhp))){
			errors.add(context.getString(R.string.msdhpn));
			cancel = true;
		}
		// An empty typed amount is also flagged on the field itself, next to the dialog message.
		if(TextUtils.isEmpty(nominalS)&&inputLayout.getVisibility()==View.VISIBLE){
			amountInput.setError(context.getString(R.string.msdi));
			errors.add(context.getString(R.string.msdhpnm));
			cancel = true;
		}
		if(selectedDonation == null){
			errors.add(context.getString(R.string.msj));
			cancel = true;
		}
		
		if(!cancel){
			
			final DialogHelper confirmHelper = new DialogHelper(context);
			// A final copy is needed because the nested dialog listeners capture it after this
			// method returns.
			final String amountText = nominalS;
			// The message joins the R.string.msdhkni prefix, the amount, the R.string.msdhku text
			// and the chosen type's name.
			confirmHelper.showNegativeConfirmDialog(context.getString(R.string.msdhkn), new StringBuilder().insert(0, context.getString(R.string.msdhkni)).append(ApiStrings.decode("")).append(nominalS).append(BankItem.decode("")).
					append(context.getString(R.string.msdhku)).append(ApiStrings.decode("")).append(selectedDonation.getName()).toString()
					, context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The PIN box accepts digits only and masks what is typed.
					final EditText pinBox = new EditText(context);
					pinBox.setInputType(InputType.TYPE_CLASS_NUMBER);
			        pinBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
					confirmHelper.showInputDialog(context.getString(R.string.dialog_input_pin), pinBox, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PrefsManager session = new PrefsManager(context);
							// Sends the type id, the amount with separators removed, and the PIN;
							// the reply is handled asynchronously in the callback.
							new ApiClient(context).sendDonation(selectedDonation.getId(),
									amountText.replaceAll(ItemRecord.decode(""), ""), pinBox.getText().toString(), new ApiClient.ResponseCallback() {
								
								@Override
								public void onResponse(String result) {
									JSONObject jsonResponse;
									
								     try {
									            jsonResponse = new JSONObject(result);
									          
									            // Shows a field from the server reply; pressing the
									            // button casts context to MainActivity, so this
									            // fragment must be hosted there.
									            confirmHelper.showConfirmDialog(context.getString(R.string.info)
									            		, jsonResponse.getString(ApiStrings.decode("")), TextUnscrambler.decode(""),  new DialogInterface.OnClickListener() {
									                   
									                    @Override
									                    public void onClick(DialogInterface arg0, int arg1) {
									                        ((MainActivity) context).refreshContent();           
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
		}else{
			new DialogHelper(context).showTextDialog(BankItem.decode(""), errors.get(0));
		}
	}
	
/**
 * Gives a ListView a fixed height equal to all its rows plus the dividers between them; for
 * example, 3 rows of 100px with 2px dividers give 300 + 2*2 = 304.
 */
public static void setListViewHeight(ListView listView) {
		
        // Get the ListView Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the height is left unchanged.
        if(listAdapter == null) {
            return;
        }
        // Calculate the Height
        int totalHeight = 0;
        View view = null;
        // Rows are measured against the list's current width, so the list should already be laid
        // out for the heights to be accurate.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter may reuse
            // one view for every measurement.
            view = listAdapter.getView(i, view, listView);
            if(i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            // Each row is measured with an unspecified height, so it reports its natural wrapped
            // height.
            totalHeight += view.getMeasuredHeight();
        }
 
        // Set the ListView Height
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
    } 
}
