/*
 * Runs an intro slideshow of five layout pages in a ViewPager, with five image buttons acting as
 * page indicators. The buttons and the pager stay in sync both ways: selecting a page highlights
 * its button, and clicking a button moves to its page. A Handler advances the pager on a timer,
 * first after 3 seconds and then every 5 seconds, until the activity is destroyed and the pending
 * task is removed. Every page is an IntroFragment built from one of the five intro layouts.
 */
package com.prilarel.paytren;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.prilarel.paytren.Utility.IntroFragment;

public class IntroActivity extends AppCompatActivity {

    ViewPager viewPager;
    Handler handler;

    /**
     * Button n (1..5) stands for pager position n-1, both in the click listener and in
     * onPageSelected.
     */
    ImageButton introButton1, introButton2, introButton3, introButton4, introButton5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        viewPager = (ViewPager) findViewById(R.id.vp_intro);
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        handler = new Handler();

        introButton1 = (ImageButton) findViewById(R.id.btn_intro1);
        introButton2 = (ImageButton) findViewById(R.id.btn_intro2);
        introButton3 = (ImageButton) findViewById(R.id.btn_intro3);
        introButton4 = (ImageButton) findViewById(R.id.btn_intro4);
        introButton5 = (ImageButton) findViewById(R.id.btn_intro5);

        introButton1.setOnClickListener(tabClickListener);
        introButton2.setOnClickListener(tabClickListener);
        introButton3.setOnClickListener(tabClickListener);
        introButton4.setOnClickListener(tabClickListener);
        introButton5.setOnClickListener(tabClickListener);

        // The pager opens on position 0, and onPageSelected is not called for that first page, so
        // its button is marked by hand.
        introButton1.setSelected(true);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each branch clears all five buttons first, so exactly one shows selected;
                // positions outside 0..4 change nothing, and getCount keeps them from occurring.
                if (position == 0) {
                    resetTabSelection();
                    introButton1.setSelected(true);
                } else if (position == 1) {
                    resetTabSelection();
                    introButton2.setSelected(true);
                } else if (position == 2) {
                    resetTabSelection();
                    introButton3.setSelected(true);
                } else if (position == 3) {
                    resetTabSelection();
                    introButton4.setSelected(true);
                } else if (position == 4) {
                    resetTabSelection();
                    introButton5.setSelected(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The first advance comes after 3 seconds; every later one is scheduled by autoSlideTask
        // itself 5 seconds apart.
        handler.postDelayed(autoSlideTask, 3000);
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override

        public void onClick(View view) {
            // The button state is set here before setCurrentItem, which then fires onPageSelected
            // and reselects the same button, so the end state stays consistent.
            resetTabSelection();

            view.setSelected(true);

            if (view.getId() == R.id.btn_intro1) {
                viewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.btn_intro2) {
                viewPager.setCurrentItem(1);
            } else if (view.getId() == R.id.btn_intro3) {
                viewPager.setCurrentItem(2);
            } else if (view.getId() == R.id.btn_intro4) {
                viewPager.setCurrentItem(3);
            } else if (view.getId() == R.id.btn_intro5) {
                viewPager.setCurrentItem(4);
            }
        }
    };

    /**
     * Clears the selected state of all five indicator buttons; callers set the one they want
     * afterwards.
     */
    void resetTabSelection() {
        introButton1.setSelected(false);
        introButton2.setSelected(false);
        introButton3.setSelected(false);
        introButton4.setSelected(false);
        introButton5.setSelected(false);
    }


    Runnable autoSlideTask = new Runnable() {

        @Override
        public void run() {

            // When the check passes, the pager moves forward one page with animation and the task
            // posts itself again, forming a loop on the main-thread Handler.
            if (viewPager.getCurrentItem() < 5) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(autoSlideTask, 5000);
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();  // Always call the superclass method first
        // Removing the pending task keeps the Handler from running it against the pager after the
        // activity is gone.
        handler.removeCallbacks(autoSlideTask);
    }

    /**
     * FragmentStatePagerAdapter can destroy off-screen pages and rebuild them later through
     * getItem, so getItem must build a fresh fragment on every call.
     */
    public class IntroPagerAdapter extends FragmentStatePagerAdapter {


        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0..4 return null. getCount() keeps the count at 5, so only 0..4 are
            // requested.
            IntroFragment fm = null;
            // Position p maps to layout fragment_intro(p+1), for example position 2 to
            // fragment_intro3.
            switch (position) {
                case 0:
                    fm = new IntroFragment();
                    fm = IntroFragment.newInstance(R.layout.fragment_intro1);
                    break;
                case 1:
                    fm = new IntroFragment();
                    fm = IntroFragment.newInstance(R.layout.fragment_intro2);
                    break;
                case 2:
                    fm = new IntroFragment();
                    fm = IntroFragment.newInstance(R.layout.fragment_intro3);
                    break;
                case 3:
                    fm = new IntroFragment();
                    fm = IntroFragment.newInstance(R.layout.fragment_intro4);
                    break;
                case 4:
                    fm = new IntroFragment();
                    fm = IntroFragment.newInstance(R.layout.fragment_intro5);
                    break;
            }

            return fm;
        }

        @Override
        public int getCount() {
            // This count bounds both getItem and the positions ViewPager will select.
            return 5;
        }

    }
}
