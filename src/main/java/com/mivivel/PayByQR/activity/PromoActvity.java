/*
 * Shows a two-tab promotion screen (promotions, then merchants) under a header with back and
 * search actions, and treats leaving it as closing the whole SDK. onCreate wires the header, the
 * pager adapter and the tabs. onStart and onStop register and unregister a local broadcast
 * receiver, so a close request arriving while the screen is visible is handled. onActivityResult
 * reacts to result code 100 from launched screens. Back presses, the close broadcast and close
 * results all end in closeSdk, which notifies the SDK listener before finishing.
 */
package com.mivivel.PayByQR.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;

public class PromoActvity extends DIMOBaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    public static String JSON_PROMO = "";
    private TextView headerTitle;
    private ImageView backButton;
    /**
     * Fetched once in onCreate; closeSdk and the dialog callback both use it, so they rely on
     * onCreate having run first.
     */
    private PayByQRSDKListener listener;
    private ImageView searchButton;
    //Broadcast receiver to react on close sdk request.
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeSdk();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dimo_activity_promo);
        // Window transitions exist only from API 21, so older devices keep the default animation.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        listener = PayByQRSDK.getListener();

        headerTitle = (TextView) findViewById(R.id.header_bar_title);
        backButton = (ImageView) findViewById(R.id.header_bar_action_back);
        searchButton = (ImageView) findViewById(R.id.header_bar_action_search);

        tabLayout = (TabLayout) findViewById(R.id.activity_promo_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.activity_promo_viewPager);

        headerTitle.setText(getString(R.string.text_header_title_promo));
        // Set visible here so the shared header shows the search action on this screen.
        searchButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PromoActvity.this, PromoSearchActivity.class));
            }
        });

        viewPager.setAdapter(new PromoFragmentPagerAdapter(getSupportFragmentManager(), this));
        // Tabs are built from the adapter's getCount and getPageTitle, so tab labels follow the
        // titles array.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onStart() {
        super.onStart();
        //Register broadcast receiver to get close sdk request.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter("com.mivivel.PayByQR.closeSDK"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Unregister broadcast receiver that get close sdk request.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onResume() {
        //update sdk context to property manager.
        PayByQRProperties.setSDKContext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        closeSdk();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SDK_LOG", "onActivityResult PromoActivity");
        super.onActivityResult(requestCode, resultCode, data);
        //Result code 100 comes back from an SDK activity launched from here.
        if (100 == (resultCode)) {
            // A missing isCloseSDK extra defaults to true, so a result of 100 without the flag
            // closes the SDK; PromoDetailActivity.finishWithResult sends this shape.
            boolean isCloseSdk = data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", true);
            if (isCloseSdk) closeSdk();
            else {
                boolean isShowCustomDialog = data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", false);
                if (isShowCustomDialog) {
                    // Code defaults to 0 and the description is null when absent; both go to the
                    // listener unchanged.
                    int customDialogCode = data.getIntExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", 0);
                    String customDialogDesc = data.getStringExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc");
                    listener.callbackShowDialog(this, customDialogCode, customDialogDesc, null);
                }
            }
        }
    }

    /**
     * Notifies the listener that the SDK is closed and finishes this activity.
     */
    private void closeSdk() {
        // The listener is told before finish so the host app learns of the close while this
        // activity still exists.
        listener.callbackSDKClosed();
        finish();
    }


    /**
     * Inner (non-static) so its field initializer can call the activity's getString.
     */
    public class PromoFragmentPagerAdapter extends FragmentPagerAdapter {


        /**
         * Must stay equal to the length of titles, since getPageTitle indexes that array by
         * position.
         */
        final int pageCount = 2;
        private String[] titles = new String[]{getString(R.string.text_tab_title_promo), getString(R.string.text_tab_title_merchant)};
        private Context context;

        public PromoFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the promotions list; every other position, in practice 1, is the
            // merchant list.
            if (position == 0) {
                return PromoFragment.newInstance();
            } else {
                return MerchantFragment.newInstance();
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
