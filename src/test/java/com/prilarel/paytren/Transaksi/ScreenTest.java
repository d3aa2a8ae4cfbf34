/*
 * Base for screen tests that start the home activity under Robolectric and show fragments in it,
 * running the main looper after each step so that queued work has run before anything is checked.
 * start must run before show, because show uses the activity that start stores in main. The static
 * helpers lay a window out at a fixed size, wait for the reply's wait dialog to close, and check
 * that an exception's stack trace passes through a given frame.
 */
package com.prilarel.paytren.Transaksi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.MainActivity;

import java.time.Duration;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A job test of deposit and e-PIN screens shown in the home screen (MainActivity), as its menus and tabs show them. */
abstract class ScreenTest extends JobTest {
    /**
     * Set only by start and null until then, so calling show first throws a NullPointerException.
     */
    protected MainActivity main;

    protected MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected Fragment show(Fragment screen) {
        main.showFragment(screen);
        idle();
        return screen;
    }

    /** Measures and lays out the screen, as showing it does. */
    protected static void draw(Activity screen) {
        View window = screen.getWindow().getDecorView();
        // The EXACTLY specs force the window to 720 by 1280 pixels, so the layout does not depend
        // on the emulated display's size.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
    }

    /** Waits until the app has handled the server's reply: ApiClient shows a wait dialog after half a second and closes it then. */
    protected static void waitForReply() throws Exception {
        // Idling 600 ms first moves past the half second after which the dialog appears, so the
        // check below cannot pass before the dialog was ever shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown instanceof ProgressDialog && shown.isShowing()));
    }

    protected static void assertStopsIn(String frame, Throwable stop) {
        // The whole trace is joined into one string, so frame matches any substring of any entry,
        // and the failure message carries the trace.
        assertTrue(frame + " in " + Arrays.toString(stop.getStackTrace()), Arrays.toString(stop.getStackTrace()).contains(frame));
    }
}
