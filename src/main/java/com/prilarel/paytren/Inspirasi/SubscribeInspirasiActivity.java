/*
 * Shows the subscribe layout. onCreate only sets the content view and attaches no handlers.
 */
package com.prilarel.paytren.Inspirasi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prilarel.paytren.R;

public class SubscribeInspirasiActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_inspirasi2);
    }
}
