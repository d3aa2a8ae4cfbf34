package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ICertData;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.prilarel.paytren.gcm.MyFcmListenerService;
import com.prilarel.paytren.gcm.MyInstanceIDListenerService;
import com.prilarel.paytren.gcm.RegistrationIntentService;
import com.prilarel.paytren.server.ContentCommands;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Push: the token registration after login (on a device with Play services), a token refresh and a push message. */
public class PushJobTest extends ContentJobTest {

    /**
     * Installs Play services and the Play Store, signed as the served library (play-services-basement 15.0.1) checks
     * them: with the certificate it keeps in com.google.android.gms.common.zzd.zzbg.
     */
    private static void installPlayServices() throws Exception {
        Field certificates = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
        certificates.setAccessible(true);
        ICertData certificate = (ICertData) ((Object[]) certificates.get(null))[0];
        Signature signature = new Signature((byte[]) ObjectWrapper.unwrap(certificate.getBytesWrapped()));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            app.signatures = new Signature[] {signature};
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = name;
            app.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
    }

    // The location client ends with the service, before it connects (the place would be asked with hidden (blank)
    // permission names, RegistrationIntentService.java:120), so no place is stored, and the stand-in Firebase gives no
    // token: the registration carries the member alone.
    @Test
    public void registrationAfterLoginReachesTheServerAndIsStoredWithTheMember() throws Exception {
        installPlayServices();
        startMain();
        shadowOf(activity).getNextStartedService(); // the one onCreate starts: logged out, it sends nothing

        tap(R.id.ib_pp);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn();
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        Intent registration = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        IntentServiceController<RegistrationIntentService> service = Robolectric.buildIntentService(RegistrationIntentService.class, registration);
        service.create().handleIntent().destroy();
        assertFalse(ReflectionHelpers.<GoogleApiClient>getField(service.get(), "apiClient").isConnecting());
        waitUntil(() -> ContentCommands.device(server, "PT0001") != null);
        JsonObject device = ContentCommands.device(server, "PT0001");
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(device.get("fcmtoken").getAsString(),
                device.get("longitude").getAsString(), device.get("latitude").getAsString()));
    }

    @Test
    public void tokenRefreshIsSentWithTheSession() throws Exception {
        logIn();
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        waitUntil(() -> ContentCommands.device(server, "PT0001") != null);
        assertNotNull(ContentCommands.device(server, "PT0001"));
    }

    // Every field of the message is read under a hidden (blank) key, and the notification service is asked for by a
    // hidden (blank) name (MyFcmListenerService.java:159), which gives none: the notification fails at :177.
    @Test
    public void pushMessageStopsAtTheBlankNotificationServiceName() {
        Bundle message = new Bundle();
        message.putString("from", "/topics/news");
        message.putString("message", "Berita baru");
        NullPointerException stop = assertThrows(NullPointerException.class,
                () -> Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(message)));
        assertTrue(Arrays.toString(stop.getStackTrace()).contains("MyFcmListenerService.java:177"));
    }

    // An update notice (type 111) for the version installed shows nothing, and the next push is posted all the same
    // (it stops at :177, as above). Every field, the type and the version among them, is read under the blank key.
    @Test
    public void anUpdateNoticeForTheInstalledVersionHidesNoLaterPush() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 111;
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        Bundle update = new Bundle();
        update.putString("from", "/topics/news");
        update.putString("", "111");
        service.onMessageReceived(new RemoteMessage(update));

        Bundle news = new Bundle();
        news.putString("from", "/topics/news");
        NullPointerException stop = assertThrows(NullPointerException.class, () -> service.onMessageReceived(new RemoteMessage(news)));
        assertTrue(Arrays.toString(stop.getStackTrace()).contains("MyFcmListenerService.java:177"));
    }
}
