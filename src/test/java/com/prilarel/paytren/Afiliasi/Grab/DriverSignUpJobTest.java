package com.prilarel.paytren.Afiliasi.Grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Driver sign-up: the member's drivers, a driver's status and the document uploads. The screens after the list are
 * started as their callers start them (or, where nothing opens them, as their code reads its start), with the driver
 * under the hidden (blank) extra name.
 */
public class DriverSignUpJobTest extends JobTest {
    private static final String DRIVER = "{\"id\":\"D1\",\"nama\":\"Andi\"}";

    private static <T extends Activity> T start(Class<T> screen, String driver) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, driver == null ? intent : intent.putExtra("", driver)).setup().get();
    }

    // The partner server's address is a hidden (blank) string (MenuPendaftaranActivity.java:54): the request fails.
    @Test
    public void driverListAsksTheBlankAddressAndShowsTheError() throws Exception {
        logIn();
        MenuPendaftaranActivity list = start(MenuPendaftaranActivity.class, null);
        waitUntil(() -> dialog() != null);
        assertEquals(list.getString(R.string.coba_beberapa_saat_lagi), message());
    }

    // Every field of the driver is read under a hidden key (DetailStatusActivity.java:64): the page keeps its blanks.
    @Test
    public void statusPageOpensWithTheDriver() {
        DetailStatusActivity status = start(DetailStatusActivity.class, DRIVER);
        assertEquals("", ((TextView) status.findViewById(R.id.tv_nohp)).getText().toString());
    }

    // openCamera's file provider is named with a hidden (blank) string (UploadKTPActivity.java:147,
    // UploadFotoActivity.java:151): the photo's path is set as openCamera sets it, and the screen is made again while
    // the camera app is open.
    @Test
    public void idCardAndProfilePhotoKeepThePhotoPathWhenTheScreenIsMadeAgain() {
        ActivityController<UploadKTPActivity> ktp = Robolectric.buildActivity(UploadKTPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadKTPActivity.class).putExtra("", DRIVER)).setup();
        ktp.get().photoPath = "/sdcard/Pictures/IMG_1.jpg";
        assertEquals("/sdcard/Pictures/IMG_1.jpg", ktp.recreate().get().photoPath);

        ActivityController<UploadFotoActivity> photo = Robolectric.buildActivity(UploadFotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadFotoActivity.class).putExtra("", DRIVER)).setup();
        photo.get().photoPath = "/sdcard/Pictures/IMG_2.jpg";
        assertEquals("/sdcard/Pictures/IMG_2.jpg", photo.recreate().get().photoPath);
    }

    @Test
    public void documentScreensCheckTheirFormBeforeSaving() {
        UploadSKCKActivity skck = start(UploadSKCKActivity.class, "D1");
        skck.findViewById(R.id.btn_simpan).performClick();
        assertEquals(skck.getString(R.string.unggah_foto_skck), message());

        UploadKTPActivity ktp = start(UploadKTPActivity.class, DRIVER);
        ktp.findViewById(R.id.btn_simpan).performClick();
        assertEquals(ktp.getString(R.string.required), ((EditText) ktp.findViewById(R.id.et_tgllahir)).getError().toString());
        assertEquals(ktp.getString(R.string.required), ((EditText) ktp.findViewById(R.id.et_tanggalterbit)).getError().toString());

        // The profile photo hands the driver back to its caller under a hidden (blank) extra name.
        UploadFotoActivity photo = start(UploadFotoActivity.class, DRIVER);
        photo.findViewById(R.id.btn_simpan).performClick();
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        assertEquals(DRIVER, shadowOf(photo).getResultIntent().getStringExtra(""));
    }
}
