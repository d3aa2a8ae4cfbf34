/*
 * Hosts the about-us screen by inflating activity_about_us; it keeps no state, and its content
 * comes from that layout.
 */
package com.prilarel.paytren.AboutUs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prilarel.paytren.R;

public class AboutUsActivity extends AppCompatActivity {


    public AboutUsActivity() {
        // Required empty public constructor
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
