package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.prilarel.paytren.Inspirasi.DaftarSMIActivity;
import com.prilarel.paytren.Inspirasi.InspirasiListFragment;
import com.prilarel.paytren.Inspirasi.ReadInspirasiActivity;
import com.prilarel.paytren.Inspirasi.SmiFragment;
import com.prilarel.paytren.Utility.IntentKeys;
import com.prilarel.paytren.model.RouteRecord;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Inspiration (the drawer's Edukasi) and the SMI sign-up (the drawer's Afiliasi). */
public class InspirationJobTest extends ContentJobTest {

    /** Opens a drawer menu, whose rows stop at the blank inflater name, and picks a row with the list's own listener. */
    private void pick(int drawerEntry, int list, int row) {
        activity.findViewById(drawerEntry).performClick();
        assertThrows(NullPointerException.class, JobTest::idle);
        ListView menu = (ListView) activity.findViewById(list);
        menu.getOnItemClickListener().onItemClick(menu, null, row, row);
        idle();
    }

    // The list is read under a hidden (blank) key (InspirasiListFragment.java:95): no inspiration shows.
    @Test
    public void inspirationListAsksForItsItemsAndStopsAtTheBlankReplyKey() throws Exception {
        startMain();
        pick(R.id.btn_edukasi, R.id.lv_submenu, 0);
        assertEquals(InspirasiListFragment.class, shown().getClass());

        waitForReply("GETINSPIRASILIST");
        assertNull(((RecyclerView) activity.findViewById(R.id.rv)).getAdapter());
    }

    // The home screen stores a Boolean under a hidden (blank) key, and ReadInspirasiActivity.java:355 reads text under
    // a blank key too: it stops there, before like, comment and subscribe.
    @Test
    public void inspirationOpensAsTheListOpensItAndStopsAtTheBlankPreferenceKey() {
        startMain();
        RouteRecord item = new RouteRecord("K1", "Judul", "2024-01-01", "<p>Isi</p>", "", "", "", "", "5", "2", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadInspirasiActivity.class)
                .putExtra(IntentKeys.decode(""), new Gson().toJson(item));
        ClassCastException stop = assertThrows(ClassCastException.class,
                () -> Robolectric.buildActivity(ReadInspirasiActivity.class, intent).setup());
        assertTrue(java.util.Arrays.toString(stop.getStackTrace()).contains("ReadInspirasiActivity.refreshContent(ReadInspirasiActivity.java:355)"));
    }

    // The SMI status is read under a hidden (blank) key (SmiFragment.java:93), and the sign-up's check of the chosen
    // profession compares it with a blank text (DaftarSMIActivity.java:141), so it always stops with a dialog.
    @Test
    public void smiSignUpOpensFromItsScreenAndStopsAtTheBlankProfessionCheck() throws Exception {
        startMain();
        pick(R.id.btn_komunitas, R.id.lv_submenuafiliasi, 0);
        assertEquals(SmiFragment.class, shown().getClass());
        waitForReply("GETSMILIST");

        activity.findViewById(R.id.btn_daftarsmi).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DaftarSMIActivity.class.getName(), started.getComponent().getClassName());
        DaftarSMIActivity signUp = Robolectric.buildActivity(DaftarSMIActivity.class, started).setup().get();
        int[] fields = {R.id.et_nama, R.id.et_email, R.id.et_kota, R.id.et_nohp};
        String[] values = {"Budi", "budi@contoh.id", "Bandung", "081234567890"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) signUp.findViewById(fields[i])).setText(values[i]);
        }
        ViewGroup form = (ViewGroup) signUp.findViewById(R.id.et_nama).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick(); // Daftar
        idle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(signUp.isFinishing());
        assertTrue(server.requests("REGISTERSMI").isEmpty());
    }
}
