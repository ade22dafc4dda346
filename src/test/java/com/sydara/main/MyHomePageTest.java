/*
 * Covers the home page as its owner and as a friend sees it. The owner reaches it from the hub
 * footer, sees the friend actions hidden and dynamics as the first tab, and walks the bottom bar
 * through every tab. A friend's page, launched with the userId and isFriend extras as Pages.page
 * does, shows the user's summary, sends a private message and breaks off a friendship. Results are
 * checked both on screen and in the Store tables.
 */
package com.sydara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.LeaveMessageActivity;
import com.sydara.main.activity.MyDynamicActivity;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.main.activity.MyInformationActivity;
import com.sydara.main.activity.SendMessageActivity;
import com.sydara.main.activity.VisitorActivity;
import com.sydara.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyHomePageTest {

    /** The hub's footer opens one's own page; its bottom bar reaches each of its screens. */
    @Test
    public void ownPageFromTheHub() {
        FunctionActivity hub = Pages.login("liming");
        Pages.clickItem((GridView) hub.findViewById(R.id.footer_bar), 0);
        // nextStarted hands back the intent the hub fired, so its target is checked before the
        // screen is launched.
        Intent intent = Host.nextStarted(hub);
        assertEquals(MyHomePageActivity.class.getName(), intent.getComponent().getClassName());
        MyHomePageActivity page = Host.launch(intent);
        Host.waitFor(() -> Pages.tab(page) != null);
        assertEquals("李明", Pages.text(page, R.id.friend_name));
        // One's own page hides the friend actions.
        assertEquals(View.GONE, page.findViewById(R.id.friend_func_layout).getVisibility());
        assertTrue(Pages.tab(page) instanceof MyDynamicActivity);
        // Step i clicks position (i+1)%4, that is 1, 2, 3 and then 0, so the last entry checks
        // that position 0 returns to dynamics.
        Class<?>[] screens = { LeaveMessageActivity.class, VisitorActivity.class,
                MyInformationActivity.class, MyDynamicActivity.class };
        GridView bar = (GridView) page.findViewById(R.id.footer_grid);
        for (int i = 0; i < 4; i++) {
            Pages.clickItem(bar, (i + 1) % 4);
            assertEquals(screens[i], Pages.tab(page).getClass());
        }
    }

    /**
     * Another user's page, opened as the friend list opens it, shows that user's summary; its
     * button sends that user a private message.
     */
    @Test
    public void friendsPage() {
        Pages.login("wangfang");
        // "100001" is 李明's page and "1" opens it as a friend's, which shows manage_friend and
        // hides add_friend.
        MyHomePageActivity page = Pages.page("100001", "1");
        assertEquals("李明", Pages.text(page, R.id.friend_name));
        assertEquals("第一中学", Pages.text(page, R.id.friend_school));
        assertEquals(View.VISIBLE, page.findViewById(R.id.friend_func_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.add_friend).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.manage_friend).getVisibility());

        page.findViewById(R.id.private_info).performClick();
        // The private-message button opens SendMessageActivity, whose title names the page's user.
        SendMessageActivity send = Host.follow(page);
        assertEquals("给李明发私信", Pages.text(send, R.id.send_title));
        assertEquals(View.GONE, send.findViewById(R.id.face).getVisibility());
        ((EditText) send.findViewById(R.id.msg)).setText("明天一起去图书馆吗");
        send.findViewById(R.id.send_bt).performClick();
        // The screen finishes only once the send is done, so the toast and the stored record are
        // checked after this wait.
        Host.waitFor(() -> send.isFinishing());
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        Store.Rec sent = Store.find("privatemsgs", "content", "明天一起去图书馆吗");
        // The sender is the logged-in wangfang, 100002; the receiver is the page's user.
        assertEquals("100002", sent.s("fromid"));
        assertEquals("100001", sent.s("toid"));
    }

    /** A friend's page breaks off the friendship, for both users, after asking. */
    @Test
    public void breakingOffAFriend() {
        Store.Rec me = Pages.student("yangbo", "杨波");
        Store.Rec friend = Pages.student("xuli", "徐丽");
        // Friendship is stored as one row each way, and breaking it off must remove both.
        Store.add("friends", new Store.Rec().with("userid", me.id()).with("friendid", friend.id()));
        Store.add("friends", new Store.Rec().with("userid", friend.id()).with("friendid", me.id()));
        Pages.login("yangbo");
        MyHomePageActivity page = Pages.page(friend.id(), "1");
        // a user with no photo: the default face
        assertSame(page.getDrawable(R.drawable.default_head_photo).getConstantState(),
                ((ImageView) page.findViewById(R.id.head_icon)).getDrawable().getConstantState());
        page.findViewById(R.id.del_friend).performClick();
        // Cancelling the confirmation leaves the friendship as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt).performClick();
        assertEquals(1, Store.all("friends", "userid", me.id()).size());

        page.findViewById(R.id.del_friend).performClick();
        // Confirming deletes the friendship; the toast below is the sign that the server is done.
        ShadowDialog.getLatestDialog().findViewById(R.id.del_friend_bt).performClick();
        Host.waitFor(() -> "已解除好友关系".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Store.all("friends", "userid", me.id()).isEmpty());
        assertTrue(Store.all("friends", "userid", friend.id()).isEmpty());
        // The page then offers to add the user instead of deleting them.
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_friend).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.del_friend).getVisibility());

        // A new page still opened with "1" offers delete, but with no friendship left the request
        // fails with "操作失败".
        Pages.page(friend.id(), "1").findViewById(R.id.del_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.del_friend_bt).performClick();
        Host.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
