/*
 * Files a friend into groups from that friend's page. The test seeds friendship rows both ways
 * between wangfang (100002) and 100003 with an empty groupid, and open() reaches SetFriendGroup
 * from manage_friend once its list has rows. The test first picks the first listed group, then
 * names a new one. Each step checks the toast, that the screen finishes, and the friends and
 * friendgroups rows; friend() finds wangfang's row for 100003 so its groupid can be read.
 */
package com.sydara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.main.activity.SetFriendGroup;
import com.sydara.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetFriendGroupTest {

    /** From a friend's page: into one of the user's groups, then into a new named one. */
    @Test
    public void fileFriendIntoGroups() {
        // Starting with an empty groupid means any groupid read later comes from this test's
        // choices.
        Store.add("friends", new Store.Rec().with("userid", "100002").with("friendid", "100003")
                .with("groupid", ""));
        Store.add("friends", new Store.Rec().with("userid", "100003").with("friendid", "100002")
                .with("groupid", ""));
        Pages.login("wangfang");
        MyHomePageActivity page = Pages.page("100003", "1");

        SetFriendGroup groups = open(page);
        ListView list = (ListView) groups.findViewById(R.id.group_list);
        assertEquals("我的好友", Pages.text(list.getChildAt(0), R.id.group_name));
        Pages.clickItem(list, 0);
        Host.waitFor(() -> groups.isFinishing());
        assertEquals("分组成功", ShadowToast.getTextOfLatestToast());
        // Choosing row 0 sets groupid 3 on wangfang's side of the friendship.
        assertEquals("3", friend().s("groupid"));

        SetFriendGroup again = open(page);
        EditText name = (EditText) again.findViewById(R.id.group_name);
        // An empty group name is refused with a toast and the screen stays open.
        again.findViewById(R.id.confirm_bt).performClick();
        assertEquals("组名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        name.setText("老师们");
        again.findViewById(R.id.confirm_bt).performClick();
        Host.waitFor(() -> again.isFinishing());
        assertEquals("分组成功", ShadowToast.getTextOfLatestToast());
        // The friend's groupid now points at the new group, whose record keeps the name and
        // wangfang as owner.
        Store.Rec made = Store.get("friendgroups", friend().s("groupid"));
        assertEquals("老师们", made.s("name"));
        assertEquals("100002", made.s("userid"));
        ListView now = (ListView) open(page).findViewById(R.id.group_list);
        // The new group is listed second, after 我的好友.
        assertEquals("老师们", Pages.text(now.getChildAt(1), R.id.group_name));
    }

    /** Opens the friend group screen from the page once it lists the groups. */
    private static SetFriendGroup open(MyHomePageActivity page) {
        page.findViewById(R.id.manage_friend).performClick();
        SetFriendGroup groups = Host.follow(page);
        // contactId carries the page's user to the group screen.
        assertEquals("100003", groups.getIntent().getStringExtra("contactId"));
        ListView list = (ListView) groups.findViewById(R.id.group_list);
        Host.waitFor(() -> list.getChildCount() > 0);
        return groups;
    }

    /** The user's friends record of the teacher. */
    private static Store.Rec friend() {
        // The search covers only wangfang's rows, so the groupid checked is the one on her side.
        for (Store.Rec f : Store.all("friends", "userid", "100002")) {
            if (f.s("friendid").equals("100003")) {
                return f;
            }
        }
        return null;
    }
}
