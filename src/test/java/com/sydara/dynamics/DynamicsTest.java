package com.sydara.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.dynamics.activity.DynamicsHomeActivity;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.server.DynamicsRoutes;
import com.sydara.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dynamics section: its three lists, as the server stand-in records what users did. */
@RunWith(RobolectricTestRunner.class)
public class DynamicsTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void allFriendsAndOwnRecords() {
        DynamicsHomeActivity home = open("liming");
        // all: the user's own, a friend's and classmate's, a classmate's, a friend's in another class
        List<String> all = rows(loaded(home));
        assertTrue(all.contains("李明：今天的数学作业真难"));
        assertTrue(all.contains("王芳加了李明为好友"));
        assertTrue(all.contains("张老师：明天下午开家长会"));
        assertTrue(all.contains("陈静：上传了新照片"));
        assertFalse(all.contains("周涛：周末去踢球"));

        List<String> friends = rows(tab(home, 2));
        assertTrue(friends.contains("王芳加了李明为好友") && friends.contains("陈静：上传了新照片"));
        assertFalse(friends.contains("张老师：明天下午开家长会") || friends.contains("李明：今天的数学作业真难"));

        List<String> records = rows(tab(home, 1));
        assertTrue(records.contains("李明：今天的数学作业真难"));
        assertFalse(records.contains("王芳加了李明为好友") || records.contains("陈静：上传了新照片"));

        // What a friend does elsewhere is recorded, and shows first once the list is refreshed.
        tab(home, 2);
        DynamicsRoutes.record(Store.find("users", "username", "wangfang"), "post", "4", "春游真开心");
        home.findViewById(R.id.fresh).performClick();
        assertEquals("王芳：春游真开心", rows(loaded(home)).get(0));
        // An app of the 1300s, which has no icon of its own, shows with the default one.
        DynamicsRoutes.record(Store.find("users", "username", "wangfang"), "app", "1300", "玩了新应用");
        home.findViewById(R.id.fresh).performClick();
        assertEquals("王芳：玩了新应用", rows(loaded(home)).get(0));
    }

    @Test
    public void pagesOfFifteenWithTheLoadingFooter() {
        DynamicsHomeActivity home = open("sunli");
        Activity list = loaded(home);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.dynamic_list).getVisibility());

        Store.Rec sunli = Store.find("users", "username", "sunli");
        for (int i = 1; i <= 17; i++) {
            DynamicsRoutes.record(sunli, "post", "4", "第" + i + "条");
        }
        home.findViewById(R.id.fresh).performClick();
        list = loaded(home);
        ListView lv = (ListView) list.findViewById(R.id.dynamic_list);
        assertEquals(15, rows(list).size());
        assertEquals("孙丽：第17条", rows(list).get(0));
        assertEquals(1, lv.getFooterViewsCount());

        // The list stops on the footer: the next page follows, and being the last, drops it.
        lv.setSelection(15);
        Host.waitFor(() -> lv.getLastVisiblePosition() == 15);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(lv,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Activity shown = list;
        Host.waitFor(() -> rows(shown).size() == 17 && lv.getFooterViewsCount() == 0);
        assertEquals("孙丽：第1条", rows(list).get(16));

        // A friend's fifteen: the empty page after them drops the footer and ends paging.
        Store.Rec friend = Store.add("users", new Store.Rec().with("truename", "赵新"));
        Store.add("friends", new Store.Rec().with("userid", sunli.id()).with("friendid", friend.id())
                .with("groupid", ""));
        for (int i = 1; i <= 15; i++) {
            DynamicsRoutes.record(friend, "post", "4", "第" + i + "条");
        }
        Activity friends = tab(home, 2);
        ListView flv = (ListView) friends.findViewById(R.id.dynamic_list);
        assertEquals(15, rows(friends).size());
        flv.setSelection(15);
        Host.waitFor(() -> flv.getLastVisiblePosition() == 15);
        ((AbsListView.OnScrollListener) friends).onScrollStateChanged(flv,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.waitFor(() -> flv.getFooterViewsCount() == 0);
        assertEquals(15, rows(friends).size());
    }

    private static DynamicsHomeActivity open(String username) {
        FunctionActivity hub = Host.login(username, "123456");
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        return Host.follow(hub);
    }

    /** Clicks the footer's tab and returns its list once loaded. */
    private static Activity tab(DynamicsHomeActivity home, int position) {
        GridView footer = (GridView) home.findViewById(R.id.footer_bar);
        footer.performItemClick(footer.getChildAt(position), position, position);
        return loaded(home);
    }

    /** The list the home shows, once its first page has come. */
    private static Activity loaded(DynamicsHomeActivity home) {
        Activity list = home.getLocalActivityManager().getCurrentActivity();
        ListView lv = (ListView) list.findViewById(R.id.dynamic_list);
        Host.waitFor(() -> lv.getAdapter() != null
                || list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The contents of the list's entries, in order. */
    private static List<String> rows(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.dynamic_list);
        ListAdapter adapter = lv.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.content)).getText().toString());
        }
        return out;
    }
}
