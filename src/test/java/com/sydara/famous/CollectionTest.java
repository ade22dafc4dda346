/*
 * Exercises the collection screen for famous sayings under Robolectric. One test collects a saying
 * from the words screen and follows it into the collection grid, through a search that matches
 * nothing and one that matches, and then into its detail screen. The other test seeds favourites
 * directly in the store and checks that pulling up for more rows keeps what is shown. Each test
 * opens its screens from a freshly started server.
 */
package com.sydara.famous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.famous.activity.FamousCollectActivity;
import com.sydara.famous.activity.FamousHomeActivity;
import com.sydara.famous.activity.FamousWordsActivity;
import com.sydara.host.Host;
import com.sydara.server.Store;
import com.sydara.view.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Before
    public void setUp() {
        // Started before each test method, since every screen here loads its grid and search
        // results from it.
        Host.startServer();
    }

    /** A collected saying shows in the grid, a search filters it, and it opens its screen. */
    @Test
    public void collectedSayingsShowAndOpen() {
        FamousHomeActivity home = Famous.home("wangfang");
        FamousWordsActivity words = Famous.open(home, R.id.words);
        // The shown saying is kept so its title and id can be matched later, in the grid and on
        // the detail screen.
        Store.Rec saying = Famous.saying(words);
        // The connect button collects the saying on screen; the test's only confirmation is the
        // expected toast text.
        words.findViewById(R.id.connect).performClick();
        Famous.toast("收藏成功");

        FamousCollectActivity collect = Famous.open(home, R.id.collect);
        PullToRefreshGridView grid =
                (PullToRefreshGridView) collect.findViewById(R.id.connect_list);
        // A frame is run before the grid's texts are read so that its rows exist.
        Host.frame();
        assertTrue(Host.texts(grid).contains(saying.s("title")));

        // A key that matches nothing must swap the grid for no_data rather than show an empty
        // grid.
        search(collect, "没有这句");
        assertEquals(View.VISIBLE, collect.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // The first three characters of the title are enough to match, and the test expects
        // exactly one result.
        search(collect, saying.s("title").substring(0, 3));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getRefreshableView().getCount());
        assertEquals(View.GONE, collect.findViewById(R.id.no_data).getVisibility());

        Famous.click(grid.getRefreshableView(), 0);
        // Tapping a grid item starts the words screen as a new activity, flagged as a detail view
        // by the isDetail extra.
        Intent detail = shadowOf(collect).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("isDetail", false));
        // The intent is launched by hand to show it carries enough to display the same saying; in
        // detail mode bt_layout is INVISIBLE, so it keeps its space in the layout.
        FamousWordsActivity shown = Host.launch(detail);
        Famous.settle();
        assertEquals(saying.id(), Famous.saying(shown).id());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.bt_layout).getVisibility());
    }

    /**
     * Pulled up past the last collected sayings, an empty further page leaves them showing; pulled
     * after a search, the search is run again.
     */
    @Test
    public void anEmptyFurtherPageKeepsTheCollection() {
        Store.Rec user = Store.find("users", "username", "zhoutao");
        // Three favourites are written straight into the table for this user, so the grid is
        // expected to show exactly these three.
        for (String sid : new String[] {"1", "2", "3"}) {
            Store.add("sentence_favs", new Store.Rec().with("userid", user.id()).with("sid", sid)
                    .with("favtime", "2013-05-08 08:00"));
        }
        FamousCollectActivity collect = Famous.open(Famous.home("zhoutao"), R.id.collect);
        PullToRefreshGridView grid =
                (PullToRefreshGridView) collect.findViewById(R.id.connect_list);
        // Pulling up asks for a further page; here that page is empty, and the grid must keep its
        // three rows instead of falling back to no_data.
        Host.pullUp(grid);
        // scrollY returning to 0 marks the pull as finished and sprung back.
        Host.waitFor(() -> grid.getScrollY() == 0);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getRefreshableView().getCount());
        assertEquals(View.GONE, collect.findViewById(R.id.no_data).getVisibility());

        // After a search, the next pull reruns that search, so the count stays at the single match
        // instead of returning to all three.
        search(collect, "三人行");
        Host.pullUp(grid);
        Famous.settle();
        Host.frame();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getRefreshableView().getCount());
    }

    /**
     * Types the key, presses search, then lets pending work and one frame run so callers can
     * assert on visibility straight away.
     */
    private static void search(FamousCollectActivity collect, String key) {
        ((TextView) collect.findViewById(R.id.et_search_key)).setText(key);
        collect.findViewById(R.id.search_bt).performClick();
        Famous.settle();
        Host.frame();
    }
}
