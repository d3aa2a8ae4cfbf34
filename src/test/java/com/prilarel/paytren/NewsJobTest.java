package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilarel.paytren.Education.LatestNewsFragment;
import com.prilarel.paytren.Education.NewsDetailActivity;
import com.prilarel.paytren.Education.NewsListFragment;
import com.prilarel.paytren.Education.PromoNewsFragment;
import com.prilarel.paytren.Education.SingleRssActivity;
import com.prilarel.paytren.Education.TabMenuFragment;
import com.prilarel.paytren.Promo.KlaimNP2Activity;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.Contact;
import com.prilarel.paytren.model.RecentNumber;
import com.prilarel.paytren.model.RssItem;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** News: the drawer's news tabs, the article, the RSS article and the promo claim. */
public class NewsJobTest extends ContentJobTest {

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : shown().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Has the stand-in answer the command with items numbered from 1, the list and their fields under the hidden (blank) key the tab reads. */
    private void answerWithItems(String command, final String key, final int count) {
        server.command(command, request -> {
            JsonArray items = new JsonArray();
            for (int i = 1; i <= count; i++) {
                JsonObject item = new JsonObject();
                item.addProperty(key, Integer.toString(i));
                items.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add(key, items);
            return reply;
        });
    }

    // Each tab reads its list under a hidden (blank) key (LatestNewsFragment.java:117, RssFeedFragment.java:74,
    // PromoNewsFragment.java:131, NewsListFragment.java:160), so the lists stay empty.
    @Test
    public void newsTabsAskForTheirListsAndStopAtTheBlankReplyKey() throws Exception {
        startMain();
        tap(R.id.btn_news);
        assertEquals(TabMenuFragment.class, shown().getClass());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        String[] titles = {"News Fragment", "Rss Fragment", "Promo Fragment", "Event Fragment"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        waitForReply("GETNEWS");
        assertEquals("11", field(server.lastRequest("GETNEWS"), "limit"));
        View latest = page(LatestNewsFragment.class).getView();
        assertEquals(View.VISIBLE, latest.findViewById(R.id.tv_refresh).getVisibility());
        assertEquals(0, ((ListView) latest.findViewById(R.id.lv_berita)).getAdapter().getCount());

        // Showing the promo tab builds the events tab too, whose filter spinner's adapter asks getSystemService for
        // a hidden (blank) name and gets no LayoutInflater (SpinnerAdapter2.java:34): the screen stops there.
        ((ViewPager) activity.findViewById(R.id.vp_content)).setCurrentItem(2);
        assertThrows(NullPointerException.class, JobTest::idle);
        for (long deadline = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < deadline
                && (server.requests("GETRSSFEED").isEmpty() || server.requests("GETPROMOS").isEmpty() || server.requests("GETEVENTS").isEmpty()); ) {
            Thread.sleep(10);
        }
        assertEquals("11", field(server.requests("GETPROMOS").get(0), "limit"));
        assertEquals(1, server.requests("GETRSSFEED").size());
        assertEquals(1, server.requests("GETEVENTS").size());
    }

    /**
     * Pulls the tab's list to refresh (with the layout's own listener); before the reply comes, the emptied list lays
     * out anew (no new measure, as in a scroll) and offers no "more" footer, which would read the last item. Then waits.
     */
    private ListView refreshed(View tab) throws Exception {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.srl_berita);
        ListView list = (ListView) tab.findViewById(R.id.lv_berita);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        list.layout(0, 0, 480, 800);
        assertEquals(0, list.getFooterViewsCount());
        waitUntil(() -> !refresh.isRefreshing());
        return list;
    }

    // A full page of news shows the "more" footer; a pull to refresh that brings a full page again keeps one footer.
    @Test
    public void latestNewsRefreshKeepsOneMoreFooter() throws Exception {
        answerWithItems("GETNEWS", BalanceKeys.decode(""), 11);
        startMain();
        tap(R.id.btn_news);
        waitForReply("GETNEWS");
        View latest = page(LatestNewsFragment.class).getView();
        assertEquals(1, ((ListView) latest.findViewById(R.id.lv_berita)).getFooterViewsCount());

        ListView list = refreshed(latest);
        assertEquals(2, server.requests("GETNEWS").size());
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(12, list.getAdapter().getCount());
    }

    // The promo tab is shown as in the first case (the events tab beside it stops at its spinner); its refresh too keeps one footer.
    @Test
    public void promoRefreshKeepsOneMoreFooter() throws Exception {
        answerWithItems("GETPROMOS", AltXorStringDecoder.decode(""), 11);
        startMain();
        tap(R.id.btn_news);
        ((ViewPager) activity.findViewById(R.id.vp_content)).setCurrentItem(2);
        assertThrows(NullPointerException.class, JobTest::idle);
        waitForReply("GETPROMOS");

        ListView list = refreshed(page(PromoNewsFragment.class).getView());
        assertEquals(2, server.requests("GETPROMOS").size());
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(12, list.getAdapter().getCount());
    }

    // The news tabs' pages are their own: going home from them leaves none of them behind in the activity.
    @Test
    public void leavingTheNewsTabsTakesTheirPagesAlong() {
        startMain();
        tap(R.id.btn_news);
        tap(R.id.btn_fav);
        assertEquals(Arrays.asList(shown()), activity.getSupportFragmentManager().getFragments());
    }

    // The events tab loads its list, and its filter spinner's first selection (the 'all' category) loads it again while the
    // first load runs. The spinner stops before that selection at its blank inflater name (SpinnerAdapter2.java:34), so
    // the test makes it with the spinner's own listener: each event is listed once.
    @Test
    public void eventsTabListsEachEventOnceWhenItsSpinnerLoadsAgain() throws Exception {
        answerWithItems("GETEVENTS", Contact.decode(""), 2);
        startMain();
        tap(R.id.btn_news);
        ((ViewPager) activity.findViewById(R.id.vp_content)).setCurrentItem(2);
        assertThrows(NullPointerException.class, JobTest::idle);
        View events = page(NewsListFragment.class).getView();
        Spinner filter = (Spinner) events.findViewById(R.id.sp_filter);
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 0, 0);

        waitUntil(() -> server.requests("GETEVENTS").size() == 2);
        waitForReply("GETEVENTS");
        assertEquals(2, ((ListView) events.findViewById(R.id.lv_berita)).getAdapter().getCount());
    }

    // The list puts the article's id and then its type under the same hidden (blank) key, so the type overwrites the
    // id (NewsDetailActivity.java:57) and the detail is read under a blank key (NewsDetailActivity.java:88).
    @Test
    public void articleOpensAsTheListOpensItAndStopsAtTheBlankKeys() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra(RecentNumber.decode(""), "7").putExtra(ApiPath.decode(""), 1);
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals("News", article.getTitle().toString());

        waitForReply("GETNEWSDETAIL");
        assertNull(field(server.lastRequest("GETNEWSDETAIL"), "newsid"));
        assertEquals("", ((TextView) article.findViewById(R.id.tv_judulBerita)).getText().toString());
    }

    @Test
    public void rssArticleOpensAsTheFeedOpensIt() {
        RssItem item = new RssItem("1", "Judul RSS", "<p>Isi</p>", "", "2024-01-05", "2024-01-05", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleRssActivity.class)
                .putExtra(com.prilarel.paytren.LocaleHelper.decodeXor(""), new Gson().toJson(item));
        SingleRssActivity article = Robolectric.buildActivity(SingleRssActivity.class, intent).setup().get();

        assertEquals("Judul RSS", ((TextView) article.findViewById(R.id.judul)).getText().toString());
        assertEquals("2024-01-05", ((TextView) article.findViewById(R.id.publish)).getText().toString());
        assertEquals("<p>Isi</p>", shadowOf((WebView) article.findViewById(R.id.wvisi)).getLastLoadData().data);
    }

    // The claim status is read under a hidden (blank) key (KlaimNP2Activity.java:162): neither the claim form nor
    // the claimed products show.
    @Test
    public void promoClaimAsksForTheStatusAndStopsAtTheBlankReplyKey() throws Exception {
        logIn();
        KlaimNP2Activity claim = Robolectric.buildActivity(KlaimNP2Activity.class).setup().get();

        waitForReply("GETCLAIMSTATUS");
        assertEquals("PT0001", field(server.lastRequest("GETCLAIMSTATUS"), "uid"));
        for (int layout : new int[] {R.id.ll_claim, R.id.ll_claimed, R.id.ll_daftarumrah}) {
            assertEquals(View.GONE, claim.findViewById(layout).getVisibility());
        }
    }
}
