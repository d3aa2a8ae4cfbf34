/*
 * Activity that only shows the activity_inspirasi_uym layout and adds no behaviour of its own.
 */
package com.prilarel.paytren.Education;

import android.os.Bundle;

import com.prilarel.paytren.R;

public class InspirasiUYMActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_inspirasi_uym);
    }
}
