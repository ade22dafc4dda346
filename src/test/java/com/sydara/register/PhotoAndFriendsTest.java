package com.sydara.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.register.activity.AddChoosedFriendsActivity;
import com.sydara.server.MessagesRoutes;
import com.sydara.server.Store;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The last steps: the photo, then the suggested friends, then the hub. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAndFriendsTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    /** Registers, and joins the class by its number; returns the photo step. */
    private static Activity joinClass(String account, String name, String classId) {
        // The seventh grade button leads to the ways of finding a class; this path searches by
        // class number.
        Activity way = Steps.click(Steps.register(account, name, false), R.id.seventh_bt);
        Activity search = Steps.click(way, R.id.search_by_class);
        Steps.type(search, R.id.et_search_key, classId);
        search.findViewById(R.id.search_bt).performClick();
        // The search result arrives asynchronously, so the class row is only clicked once it is
        // shown.
        Host.waitFor(() -> search.findViewById(R.id.class_layout).isShown());
        return Steps.click(search, R.id.class_layout);
    }

    /** Opens the hub's section at the position. */
    private static Activity hub(Activity hub, int position) {
        ((GridView) hub.findViewById(R.id.function_gv)).performItemClick(null, position, position);
        return Host.follow(hub);
    }

    /** Clicks the screen's footer item; returns the screen that shows it. */
    private static Activity footer(Activity screen, int footerId, int position) {
        GridView footer = (GridView) screen.findViewById(footerId);
        footer.performItemClick(footer.getChildAt(position), position, position);
        // Only the hub starts a new screen for a footer item; other screens switch their content
        // in place and are returned as they are.
        return screen instanceof FunctionActivity ? Host.follow(screen) : screen;
    }

    /** Waits for the list on the screen to have an adapter. */
    private static AdapterView<?> list(Activity screen, int listId) {
        // The list is looked up again on each poll, because a screen group's current screen can
        // change while it loads.
        Host.waitFor(() -> find(screen, listId) != null && find(screen, listId).getAdapter() != null);
        return find(screen, listId);
    }

    /** The list on the screen, or on the screen that it shows inside. */
    @SuppressWarnings("deprecation")
    private static AdapterView<?> find(Activity screen, int listId) {
        // A screen group shows its lists inside its current embedded screen, not in its own views.
        Activity shown = screen instanceof ActivityGroup ? ((ActivityGroup) screen)
                .getLocalActivityManager().getCurrentActivity() : screen;
        return shown == null ? null : (AdapterView<?>) shown.findViewById(listId);
    }

    /** The first row of the list on the screen, once it has one, as its own adapter binds it. */
    private static View row(Activity screen, int listId) {
        AdapterView<?> list = list(screen, listId);
        Host.waitFor(() -> adapter(list) != null && adapter(list).getCount() > 0);
        // The row is bound straight through the adapter, so the check sees what the adapter sets
        // whether or not the list has laid it out.
        return adapter(list).getView(0, null, list);
    }

    private static Adapter adapter(AdapterView<?> list) {
        // A list with headers or footers wraps its adapter; unwrapping makes the count and
        // position 0 refer to data rows only.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /** Waits until an image on the screen is the uploaded photo. */
    private static void showsPhoto(Activity screen) {
        Host.showsPhoto(screen.getWindow().getDecorView());
    }

    private static List<String> suggested(Activity friends) {
        ListView list = (ListView) friends.findViewById(R.id.search_friend_list);
        Host.waitFor(() -> list.getAdapter() != null);
        return Steps.rows(list);
    }

    /**
     * The uploaded photo shows beside its user: among the suggested friends, on the user's own
     * page and in the class members; to a friend in the friends list, a friend request, the
     * visitors, the message board, the private messages and a fun-chat post.
     */
    @Test
    public void photoIsUploadedAndShownBesideTheUser() {
        Activity photo = joinClass("photo_a", "赵一", "603");
        // Clearing the toasts means the latest toast can only come from this save.
        ShadowToast.reset();
        photo.findViewById(R.id.save_bt).performClick();
        // Saving with no picture chosen is refused with a toast.
        assertEquals("请选择图片！", ShadowToast.getTextOfLatestToast());

        photo.findViewById(R.id.select_pic_bt).performClick();
        // The picture is picked through a content request, and the result carries a square bitmap
        // under "data".
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap picked =
                Bitmap.createBitmap(Host.PHOTO_WIDTH, Host.PHOTO_WIDTH, Bitmap.Config.ARGB_8888);
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        assertTrue(Steps.click(photo, R.id.save_bt) instanceof AddChoosedFriendsActivity);

        // A second user joins the same class so that 赵一 is among the suggestions; skipping the
        // photo step leads straight to them.
        Activity friends = Steps.click(joinClass("photo_b", "钱二", "603"), R.id.jump_over);
        ListView list = (ListView) friends.findViewById(R.id.search_friend_list);
        // The row is found by name, because this check does not depend on the order of
        // suggestions.
        int row = suggested(friends).indexOf("赵一");
        Host.showsPhoto(list.getAdapter().getView(row, null, list));
        assertTrue(Steps.click(friends, R.id.jump_over) instanceof FunctionActivity);

        // 赵一 sees it on his page and among his class's members, and visits 钱二.
        Store.Rec a = Store.find("users", "username", "photo_a");
        Store.Rec b = Store.find("users", "username", "photo_b");
        showsPhoto(footer(Host.login("photo_a", "abc123"), R.id.footer_bar, 0));
        showsPhoto(footer(hub(Host.login("photo_a", "abc123"), 5), R.id.footer_bar, 1));
        // A non-friend visit to 钱二's page is what puts 赵一 among 钱二's visitors; the filled name
        // shows that the page has loaded.
        Activity visit = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                MyHomePageActivity.class).putExtra("userId", b.id()).putExtra("isFriend", "0"));
        Host.waitFor(() -> ((TextView) visit.findViewById(R.id.friend_name)).length() > 0);

        // 钱二, now his friend, sees it in the friends list, his request, his visit, his message on
        // the board, his private message and his post.
        for (Store.Rec[] pair : new Store.Rec[][] {{a, b}, {b, a}}) {
            Store.add("friends", new Store.Rec().with("userid", pair[0].id())
                    .with("friendid", pair[1].id()).with("groupid", ""));
        }
        // As the request test below shows, userid is the user who is asked and friendid is the
        // user who asks.
        Store.add("requests", new Store.Rec().with("userid", b.id()).with("friendid", a.id())
                .with("content", "一起学习").with("taskid", "0").with("time", "2013-05-08 08:00"));
        Store.add("boardmessages", new Store.Rec().with("owner", b.id()).with("uid", b.id())
                .with("puid", a.id()).with("content", "你好").with("ctime", "2013-05-08 08:00")
                .with("status", "0").with("spid", "0"));
        MessagesRoutes.send(a, b, "明天见", null);
        Store.add("funchats", new Store.Rec().with("userid", a.id()).with("content", "晴天")
                .with("time", "2013-05-08 08:00"));
        // The page's inner footer switches in place, so the same page is used for both of the
        // following sections.
        Activity page = footer(Host.login("photo_b", "abc123"), R.id.footer_bar, 0);
        showsPhoto(footer(page, R.id.footer_grid, 1));
        showsPhoto(footer(page, R.id.footer_grid, 2));
        // A fresh login gives a new hub for each section that is checked.
        Activity section = hub(Host.login("photo_b", "abc123"), 3);
        ExpandableListView groups = (ExpandableListView) list(section, R.id.friends_list);
        Host.showsPhoto(groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups));
        // The requests list opens within the same friends section.
        section.findViewById(R.id.request_friends).performClick();
        Host.showsPhoto(row(section, R.id.request_list));
        Activity messages = footer(hub(Host.login("photo_b", "abc123"), 2), R.id.footer_bar, 1);
        Host.showsPhoto(row(messages, R.id.chat_list));
        Host.showsPhoto(row(hub(Host.login("photo_b", "abc123"), 1), R.id.funchat_list));
    }

    @Test
    public void chosenSuggestedFriendsGetRequestsThenTheHub() {
        Activity friends = Steps.click(joinClass("friend_a", "陈五", "601"), R.id.jump_over);
        List<String> rows = suggested(friends);
        // The suggestions begin with these two stored users, in this order.
        assertEquals(Arrays.asList("刘洋", "陈曦"), rows.subList(0, 2));
        ShadowToast.reset();
        friends.findViewById(R.id.bt_add).performClick();
        // Adding with no friend chosen fails; the toast comes asynchronously, so the test waits
        // for it.
        Host.waitFor(() -> "添加好友失败！".equals(ShadowToast.getTextOfLatestToast()));

        Steps.clickRow(friends, R.id.search_friend_list, "陈曦");
        Activity hub = Steps.click(friends, R.id.bt_add);
        assertTrue(hub instanceof FunctionActivity);
        assertEquals(1, hub.getIntent().getIntExtra("identity", 0));
        String me = Store.find("users", "username", "friend_a").id();
        List<Store.Rec> asked = Store.all("requests", "friendid", me);
        // Only the chosen friend is asked, so 刘洋 gets no request.
        assertEquals(1, asked.size());
        // The chosen user is stored as userid and the user who asks as friendid.
        assertEquals(Store.find("users", "username", "chenxi").id(), asked.get(0).s("userid"));
        assertEquals("0", asked.get(0).s("taskid"));
    }
}
