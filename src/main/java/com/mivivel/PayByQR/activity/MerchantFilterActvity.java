/*
 * Shows a pick-one list of either cities or merchant categories, chosen by the filter type extra,
 * and hands the picked entry back to the caller as an activity result. onCreate reads the type and
 * its list from the intent and binds the matching adapter, giving it resultHandler. A message with
 * what 300 on that handler marks the picked row, records its id and label, sets RESULT_OK and
 * finishes. The screen also ends on a local "closeSDK" broadcast, heard only between onStart and
 * onStop, or on a child result code 100 whose close flag is set.
 */
package com.mivivel.PayByQR.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.MerchantCategoryResponse;
import com.mivivel.PayByQR.model.MerchantCityResponse;
import com.mivivel.PayByQR.utils.ChooseFilterCategoryAdapter;
import com.mivivel.PayByQR.utils.ChooseFilterLocationAdapter;

import java.util.ArrayList;

public class MerchantFilterActvity extends DIMOBaseActivity{

    private TextView titleView;
    private ImageView backIcon;
    private RecyclerView recyclerView;
    private ChooseFilterLocationAdapter locationAdapter;
    private ChooseFilterCategoryAdapter categoryAdapter;

    private int filterType;
    private ArrayList<MerchantCityResponse> cities;
    private ArrayList<MerchantCategoryResponse> categories;

    /**
     * Id and label of the last pick. They stay null until a pick matches one of the two list
     * types.
     */
    private String selectedId;
    private String selectedLabel;

    private PayByQRSDKListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dimo_dialog_filter_choose);
        // The listener is fetched once here and used later in onActivityResult to show the host's
        // custom dialog.
        listener = PayByQRSDK.getListener();

        titleView = (TextView) findViewById(R.id.header_bar_title);
        backIcon = (ImageView) findViewById(R.id.header_bar_action_back);
        recyclerView = (RecyclerView) findViewById(R.id.dialog_filter_choose_recycler_view);

        // Defaults to -1 when the extra is missing. Then neither branch runs, no title is set and
        // the list never gets an adapter.
        filterType = getIntent().getIntExtra("com.mivivel.PayByQR.intent.extra.filterType",-1);
        if(MerchantFragment.FILTER_TYPE_LOCATION == filterType){
            titleView.setText(getString(R.string.text_header_title_choose_location));
            cities = getIntent().getParcelableArrayListExtra("com.mivivel.PayByQR.intent.extra.filterDatas");
        }else if(MerchantFragment.FILTER_TYPE_CATEGORY == filterType){
            titleView.setText(getString(R.string.text_header_title_choose_category));
            categories = getIntent().getParcelableArrayListExtra("com.mivivel.PayByQR.intent.extra.filterDatas");
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        if(MerchantFragment.FILTER_TYPE_LOCATION == filterType){
            // Both adapters get resultHandler, which is how a row tap reaches this activity as a
            // message.
            locationAdapter = new ChooseFilterLocationAdapter(this, cities, resultHandler);
            recyclerView.setAdapter(locationAdapter);

        }else if(MerchantFragment.FILTER_TYPE_CATEGORY == filterType){
            categoryAdapter = new ChooseFilterCategoryAdapter(this, categories, resultHandler);
            recyclerView.setAdapter(categoryAdapter);

        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Registered in onStart and removed in onStop, so a close broadcast sent while the screen
        // is stopped is not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeSdkReceiver, new IntentFilter("com.mivivel.PayByQR.closeSDK"));
    }

    @Override
    protected void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeSdkReceiver);
    }

    @Override
    protected void onResume(){

        // Sets this activity as the SDK context before the base resume runs, so code reading that
        // context sees the screen now in front.
        PayByQRProperties.setSDKContext(MerchantFilterActvity.this);
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is what child screens such as NoConnectionActivity set when leaving. The close
        // flag defaults to true, so a result without it closes this screen too. If the flag is
        // false and isShowCustomDialog is set, the listener is asked to show the given code and
        // text over this screen.
        if (100 == resultCode) {
            boolean isCloseSDK = true;
            isCloseSDK = data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
            if (isCloseSDK) {
                close();
            } else {
                boolean isShowCustomDialog = data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", false);
                if (isShowCustomDialog) {
                    listener.callbackShowDialog(this,data.getIntExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", 0),
                            data.getStringExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc"),null);
                }
            }
        }
    }

    private void close() {
        finish();
    }

    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);

            switch (message.what){
                // an item of the filter list was chosen
                case 300:
                    // Type and position come from the bundle the adapter puts in the message. The
                    // type tested here can differ from the filterType field, and it is the field
                    // that goes into the result.
                    int type = message.getData().getInt("com.mivivel.PayByQR.intent.extra.filterType", -1);
                    int position = message.getData().getInt("com.mivivel.PayByQR.intent.extra.filterPosition", -1);

                    if(MerchantFragment.FILTER_TYPE_LOCATION == type){
                        if(cities != null && locationAdapter != null){
                            // Every flag is cleared first so only the tapped entry ends up
                            // selected. For example, picking position 2 after position 0 leaves
                            // only index 2 true before the list is handed back to the adapter.
                            for(int i=0; i<cities.size(); i++){
                                cities.get(i).isSelected = false;
                            }
                            cities.get(position).isSelected = true;
                            locationAdapter.setLocationData(cities);

                            selectedId = cities.get(position).cityCode;
                            selectedLabel = cities.get(position).cityName;
                        }
                    }else if(MerchantFragment.FILTER_TYPE_CATEGORY == type){
                        if(categories != null && categoryAdapter != null) {
                            for (int i = 0; i < categories.size(); i++) {
                                categories.get(i).isSelected = false;
                            }
                            categories.get(position).isSelected = true;
                            categoryAdapter.setCategoryData(categories);

                            selectedId = categories.get(position).mccCode;
                            selectedLabel = categories.get(position).mccDescription;
                        }
                    }

                    Intent intent = new Intent();
                    // The result carries the screen's own filterType, the tapped position, and the
                    // id and label copied above, so the caller can tell which filter changed and
                    // what to show for it.
                    intent.putExtra("com.mivivel.PayByQR.intent.extra.filterType", filterType);
                    intent.putExtra("com.mivivel.PayByQR.intent.extra.filterPosition", position);
                    intent.putExtra("com.mivivel.PayByQR.intent.extra.filterSelectedID", selectedId);
                    intent.putExtra("com.mivivel.PayByQR.intent.extra.filterSelectedLabel", selectedLabel);
                    setResult(RESULT_OK, intent);

                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    BroadcastReceiver closeSdkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            close();
        }
    };
}
