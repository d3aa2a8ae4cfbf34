package com.prilarel.paytren.Movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Tiket.TicketTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Movie tickets, which nothing opens: the movie list, a movie's detail, where it plays, the ticket form and the seat picker. */
public class MoviesTest extends TicketTest {

    @Test
    public void moviesDetailBuyTicketAndSeats() throws Exception {
        // The program's start sets up the image loader that the movie screens use.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A movie's detail as the movie list opens it (MovieListFragment: no extras).
        MovieDetailActivity movie = Robolectric.buildActivity(MovieDetailActivity.class).setup().get();
        movie.findViewById(R.id.btn_buyticket).performClick();
        PlayingAtActivity playing = Robolectric.buildActivity(PlayingAtActivity.class, shadowOf(movie).getNextStartedActivity()).setup().get();
        playing.buyTicket(null);
        BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class, shadowOf(playing).getNextStartedActivity()).setup().get();
        buy.pilihKursi(null);
        final Intent seats = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(ChooseSeatActivity.class.getName(), seats.getComponent().getClassName());
        // The seat picker reads the booking under a hidden (blank) extra name (ChooseSeatActivity.java:60).
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(ChooseSeatActivity.class, seats).setup());

        buy.buyNow(null);
        // The confirmation's texts and button label are hidden (blank) strings, so its button is not shown: pressed through the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

        // The movie list, tried last as it stops each time it is laid out: its tiles' adapter asks getSystemService for a hidden
        // (blank) name (MovieAdapter.java:39).
        MoviesActivity list = startUntilRowsStop(MoviesActivity.class, new Intent(), screen -> true);
        GridView movies = (GridView) list.findViewById(R.id.gv_movies);
        assertEquals(5, movies.getAdapter().getCount());
        movies.performItemClick(null, 0, 0);
        assertEquals(MovieDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Paging two tabs away and back detaches the first tab's fragment and attaches it again, which builds its view
        // again: still five movies.
        Fragment first = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
        list.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        list.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        assertEquals(5, ((GridView) first.getView().findViewById(R.id.gv_movies)).getAdapter().getCount());
    }
}
