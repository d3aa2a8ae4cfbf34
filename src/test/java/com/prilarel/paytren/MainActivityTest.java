package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.prilarel.paytren.AboutUs.AboutUsFragment;
import com.prilarel.paytren.Afiliasi.AfiliasiMenuFragment;
import com.prilarel.paytren.Education.TabMenuFragment;
import com.prilarel.paytren.Inspirasi.InspirasiMenuFragment;
import com.prilarel.paytren.Settings.SettingsFragment;
import com.prilarel.paytren.Transaksi.DepositFragment;
import com.prilarel.paytren.Transaksi.Epin.EpinMenuFragment;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen, logged out, against the stand-in server: the home screen and each drawer entry. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void startTheApp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiClient2.SERVER_PROPERTY, server.url());
        start();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiClient2.SERVER_PROPERTY);
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void tap(int drawerEntry) {
        activity.findViewById(drawerEntry).performClick();
    }

    @Test
    public void homeIsTheFavouritesAndDrawerEntriesOpenTheirScreens() {
        assertEquals(FavoriteFragment.class, shown().getClass());
        int[] entries = {R.id.btn_news, R.id.btn_setting, R.id.btn_deposit, R.id.btn_fav};
        Class<?>[] screens = {TabMenuFragment.class, SettingsFragment.class, DepositFragment.class, FavoriteFragment.class};
        for (int i = 0; i < entries.length; i++) {
            tap(entries[i]);
            idle();
            assertEquals(screens[i], shown().getClass());
        }
    }

    // Each of these menus is a list whose row adapter asks getSystemService for a hidden (blank) name, gets no
    // LayoutInflater and stops at its first layout: tested up to there.
    @Test
    public void listMenusOpenAndStopAtTheBlankInflaterName() {
        int[] entries = {R.id.btn_transaksi, R.id.btn_edukasi, R.id.btn_komunitas};
        Class<?>[] screens = {SubMenuFragment.class, InspirasiMenuFragment.class, AfiliasiMenuFragment.class};
        for (int i = 0; i < entries.length; i++) {
            start();
            tap(entries[i]);
            assertThrows(NullPointerException.class, MainActivityTest::idle);
            assertEquals(screens[i], shown().getClass());
        }
    }

    // The home screen stores a flag under a hidden (blank) key, and these screens read text under another
    // hidden key, also blank: the same preference, so they stop there. Tested up to there.
    @Test
    public void aboutAndEpinOpenAndStopAtTheBlankPreferenceKey() {
        tap(R.id.btn_aboutus);
        assertThrows(ClassCastException.class, MainActivityTest::idle);
        assertEquals(AboutUsFragment.class, shown().getClass());

        start();
        tap(R.id.btn_epin);
        assertThrows(ClassCastException.class, MainActivityTest::idle);
        assertEquals(EpinMenuFragment.class, shown().getClass());
    }

    // The not-logged-in view made in code, with no text given, measures and draws an empty text.
    @Test
    public void notLoginViewMadeInCodeDrawsAnEmptyText() {
        NotLoginView view = new NotLoginView(activity);
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals("", view.getExampleString());
    }
}
