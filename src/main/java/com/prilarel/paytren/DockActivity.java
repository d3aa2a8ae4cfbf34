/*
 * Hosts any support Fragment named by the "fragment" intent extra. The extra is read twice: its
 * last dotted segment picks a string resource for the toolbar title, and the full class name is
 * instantiated into the R.id.fragment container. The toolbar's up button and the back key both
 * finish the activity with the same exit animation pair.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class DockActivity extends AppCompatActivity {


    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dock);
        context = this;
        // For example, "a.b.SettingsFragment" splits into three parts, so part2 is
        // "SettingsFragment"; a name with no dot yields itself.
        String[] part = getIntent().getStringExtra("fragment").split("\\.");
        String part2 = part[part.length - 1];
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws, so each hosted fragment needs a string resource named after its simple class
        // name.
        int res = getResources().getIdentifier(part2, "string", getPackageName());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(res));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The full dotted name, not the last segment, goes to Fragment.instantiate.
        String f = getIntent().getStringExtra("fragment");
        Fragment fragment = Fragment.instantiate(context, f);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace() drops whatever fragment already sits in the container before adding the new
        // one.
        transaction.replace(R.id.fragment, fragment);
        // Commit the transaction
        transaction.commit();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; here it closes the screen just as the
        // back key does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in_50, R.anim.move_down);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_50, R.anim.move_down);
    }


}
