/*
 * Shows the activity_playing_at layout; buyTicket starts BuyTicketActivity and, taking a View, can
 * be named by a layout button's android:onClick attribute.
 */
package com.prilarel.paytren.Movies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.prilarel.paytren.R;

public class PlayingAtActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_at);
    }

    public void buyTicket(View view) {
        startActivity(new Intent(this,BuyTicketActivity.class));
    }
}
