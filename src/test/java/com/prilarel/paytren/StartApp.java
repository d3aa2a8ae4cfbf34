/*
 * Launches the main screen under Robolectric against a locally started server, then lays the
 * screen out at 720x1280, prints every visible text and saves a PNG of it. The server's address is
 * put in the system property named by ApiClient2.SERVER_PROPERTY before the activity is built, and
 * the finally block removes it and stops the server. printTexts walks the laid-out view tree depth
 * first to print the texts.
 */
package com.prilarel.paytren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its launcher does, under Robolectric, against the stand-in server, and shows its first
 * screen: prints the texts on it and saves a picture of it to target/home.png. Not a test (surefire skips the name);
 * run it with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // url() gives the address the app must call, whatever port the server ended up on.
        StandInServer server = StandInServer.start(0);
        // The property must be set before the activity is built, so that the first requests go to
        // this server.
        System.setProperty(ApiClient2.SERVER_PROPERTY, server.url());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Draining the main looper runs the tasks already posted, so the screen shows any
            // replies that have come back.
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // EXACTLY specs force the decor view to 720x1280 whatever the default display size is.
            screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 720, 1280);
            System.out.println("Texts on the screen:");
            printTexts(screen);

            // The bitmap has the same size as the layout, and NATIVE graphics mode makes draw
            // produce real pixels in it.
            Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect here.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + file.getAbsolutePath());
        } finally {
            // Clearing the property and stopping the server in finally keeps a failed start from
            // leaving them set for other tests in the same JVM.
            System.clearProperty(ApiClient2.SERVER_PROPERTY);
            server.stop();
        }
    }

    /**
     * Hidden views return before recursing, so a whole hidden branch is skipped; TextViews with
     * empty text print nothing but are still searched if they hold children.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
