package com.sydara.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sydara.R;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.host.Host;
import com.sydara.main.activity.MyHomePageActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My friends (MyFriendsActivity in FriendsHomePageActivity): the friends by group, the pinyin
 * search, and a friend's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void friendsByGroupSearchAndPage() {
        FriendsHomePageActivity home = FriendsFlow.open("qianyu");
        // She has no request waiting, so no count shows.
        assertEquals(View.GONE, home.findViewById(R.id.tips).getVisibility());
        Activity list = FriendsFlow.tab(home);
        ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.friends_list);
        Host.waitFor(() -> groups.getAdapter() != null);

        // All friends first, then her groups, each with its online (those signed in, which
        // depends on the tests run before) and total counts.
        List<String> headers = FriendsFlow.texts(groups);
        // Online counts range from 0 to the group's total, so only the total is fixed.
        assertTrue(headers.get(0).matches("全部好友 \\([0-3]/3\\)"));
        assertTrue(headers.get(1).matches("同学 \\([0-2]/2\\)"));
        assertTrue(headers.get(2).matches("家人 \\([01]/1\\)"));

        // A group opens on a click and lists its friends.
        groups.performItemClick(groups.getChildAt(2), 2, 2);
        Host.waitFor(() -> FriendsFlow.texts(groups).contains("李娜"));
        // A friend opens that user's page, as a friend's.
        groups.getChildAt(3).findViewById(R.id.layout).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("100804", page.getStringExtra("userId"));
        // A page opened from the friends list is marked as a friend's with "1".
        assertEquals("1", page.getStringExtra("isFriend"));

        // The search matches the start of the names' pinyin: 王 (wang) finds 王磊 and 汪洋.
        EditText search = (EditText) list.findViewById(R.id.et_search_key);
        ListView found = (ListView) list.findViewById(R.id.search_list);
        search.setText("王");
        Host.waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, groups.getVisibility());
        List<String> names = FriendsFlow.texts(found);
        assertTrue(names.contains("王磊"));
        assertTrue(names.contains("汪洋"));
        assertFalse(names.contains("李娜"));
        // Latin letters match the pinyin as well.
        search.setText("li");
        Host.waitFor(() -> FriendsFlow.texts(found).contains("李娜"));
        assertFalse(FriendsFlow.texts(found).contains("王磊"));

        // A found friend opens that user's page too.
        found.getChildAt(0).findViewById(R.id.layout).performClick();
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("100804", page.getStringExtra("userId"));

        // Clearing the search brings the groups back.
        search.setText("");
        // Clearing the text switches back at once, with no wait.
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals(View.GONE, found.getVisibility());
    }
}
