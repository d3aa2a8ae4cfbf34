/*
 * Hosts three swipeable pages, each a MovieListFragment, with a tab strip bound to the ViewPager
 * and a toolbar menu. Any menu item except action_settings opens MyTicketsActivity. Implementing
 * MovieListListener satisfies the check each fragment makes in onAttach.
 */
package com.prilarel.paytren.Movies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.City;

public class MoviesActivity extends AppCompatActivity implements MovieListFragment.MovieListListener {
    private ViewPager viewPager;
    private MoviesPagerAdapter pagerAdapter;
    Context context;
    /**
     * action_settings is consumed and does nothing. Every other item id starts MyTicketsActivity
     * and then falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        startActivity(new Intent(context,MyTicketsActivity.class));

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movies, menu);
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);

        // Set before any menu tap, since the menu handler builds its intent from it.
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // FragmentPagerAdapter works with the support fragment manager, which keeps the created
        // page fragments.
        pagerAdapter = new MoviesPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager makes one tab per page and takes tab labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }
    /**
     * FragmentPagerAdapter calls getItem only when a position is first shown; afterwards the
     * manager returns the stored fragment.
     */
    public class MoviesPagerAdapter extends FragmentPagerAdapter {
        public MoviesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every branch, the default included, returns a new fragment with identical arguments,
            // so all three tabs show the same list.
            switch (position) {
                case 0:
                    return MovieListFragment.newInstance("", "");
                case 1:
                    return MovieListFragment.newInstance("", "");
                case 2:
                    return MovieListFragment.newInstance("", "");
                default:
                    break;
            }
            return MovieListFragment.newInstance("", "");

        }

        @Override
        public int getCount() {
            // Three pages, matching cases 0 to 2 in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions 0 and 2 both take their titles from ItemRecord.decode; a position outside
            // 0 to 2 gets a null title.
            switch (position) {
                case 0:
                    return ItemRecord.decode("");

                case 1:
                    return City.decode("");

                case 2:
                    return ItemRecord.decode("");

            }
            return null;
        }
    }
}
