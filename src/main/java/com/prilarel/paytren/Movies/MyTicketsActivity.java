/*
 * Shows the activity_my_tickets layout, with no logic of its own and nothing read from the
 * launching intent.
 */
package com.prilarel.paytren.Movies;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prilarel.paytren.R;

public class MyTicketsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);
    }
}
