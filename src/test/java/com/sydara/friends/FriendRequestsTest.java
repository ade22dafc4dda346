/*
 * Exercises friend requests end to end. One request is made from a class's member list, accepted,
 * and then filed into groups on both sides; others are ignored, refused and refused for ever; and
 * a long request list is paged fifteen at a time. Screens are driven through FriendsFlow, which
 * logs in, opens the friends section and its requests tab, and opens the answer screen. Screens
 * started for a result are launched by hand from the intents Robolectric records, and their
 * results are handed back with FriendsFlow.back. Outside the first test, requests go straight to
 * the server through FriendsFlow.send, and their effects are checked in Store.
 */
package com.sydara.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.friends.activity.FriendsSetRequestActivity;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.SetFriendGroup;
import com.sydara.myclass.activity.MyClassHomeActivity;
import com.sydara.server.Store;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Friend requests (FriendsRequestActivity in FriendsHomePageActivity) and their answers
 * (FriendsSetRequestActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void aClassmatesRequestAcceptedMakesFriendsBothWays() {
        // 邓超 asks his classmate 冯雪 (100806) from the class's member list, with a note.
        FunctionActivity hub = Host.login("dengchao", "123456");
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        // Grid position 5 opens the class home; the view passed is the laid-out child at that
        // position.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        MyClassHomeActivity myClass = Host.follow(hub);
        // The class home hosts its tabs as embedded activities, so the member list can be reached
        // only once one of them is current.
        Host.waitFor(() -> myClass.getLocalActivityManager().getCurrentActivity() != null);
        GridView footer = (GridView) myClass.findViewById(R.id.footer_bar);
        // Footer position 1 switches to the member list tab.
        footer.performItemClick(footer.getChildAt(1), 1, 1);
        ListView members = (ListView) myClass.getLocalActivityManager().getCurrentActivity()
                .findViewById(R.id.menber_list);
        // Waiting through FriendsFlow.texts also lays the list out, so its rows exist as children
        // before the loop below walks them.
        Host.waitFor(() -> FriendsFlow.texts(members).contains("冯雪"));
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            if ("冯雪".equals(((TextView) row.findViewById(R.id.menber_name)).getText().toString())) {
                // Only the row whose name matches has its add button clicked, and that click opens
                // the dialog taken just below.
                row.findViewById(R.id.add_friend_bt).performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.msg)).setText("我是你同学邓超");
        dialog.findViewById(R.id.add_friend_bt).performClick();
        // The request counts as sent only once this toast shows.
        Host.waitFor(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));

        // She sees it, with its count, accepts it and files him into her group.
        FriendsHomePageActivity home = FriendsFlow.open("fengxue");
        // The tips badge counts the requests waiting for her: one.
        assertEquals("1", ((TextView) home.findViewById(R.id.tips)).getText().toString());
        Activity requests = FriendsFlow.requests(home);
        List<String> rows = FriendsFlow.texts(requests.findViewById(R.id.request_list));
        assertTrue(rows.contains("邓超 请求加您为好友"));
        assertTrue(rows.contains("我是你同学邓超"));
        // Position 0 is the only request here. The answer screen is launched from the intent the
        // section started for a result.
        FriendsSetRequestActivity answer = FriendsFlow.answer(home, requests, 0);
        answer.findViewById(R.id.agree).performClick();
        // Agreeing and confirming starts the group picker for a result instead of finishing, so
        // the picker is launched by hand from the recorded intent.
        answer.findViewById(R.id.confirm).performClick();
        SetFriendGroup groups = Host.launch(shadowOf(answer).getNextStartedActivityForResult().intent);
        ListView groupList = (ListView) groups.findViewById(R.id.group_list);
        Host.waitFor(() -> FriendsFlow.texts(groupList).contains("我的好友"));
        groupList.performItemClick(groupList.getChildAt(0), 0, 0);
        // Hands the picker's result to the answer screen, which then finishes; the next step
        // passes the answer screen's own result on to the section.
        FriendsFlow.back(answer, groups);
        assertEquals("分组成功", ShadowToast.getTextOfLatestToast());
        FriendsFlow.back(home, answer);
        Activity none = FriendsFlow.tab(home);
        // With the request answered, the reloaded requests tab shows its no-data note.
        Host.waitFor(() -> none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        // No request waits for her now, and he is among her friends, in her group.
        home = FriendsFlow.open("fengxue");
        // A fresh open shows no badge, because nothing is waiting.
        assertEquals(View.GONE, home.findViewById(R.id.tips).getVisibility());
        ExpandableListView mine = (ExpandableListView) FriendsFlow.tab(home).findViewById(R.id.friends_list);
        Host.waitFor(() -> mine.getAdapter() != null);
        // Child 1 is the first group after the all-friends header, and a click expands it.
        mine.performItemClick(mine.getChildAt(1), 1, 1);
        Host.waitFor(() -> FriendsFlow.texts(mine).contains("邓超"));
        // The online figure is matched by \d because it depends on who has signed in earlier; the
        // total after the slash is 1.
        assertTrue(FriendsFlow.texts(mine).get(1).matches("我的好友 \\(\\d/1\\)"));

        // She is among his friends, not yet filed; he is told she agreed and may file her.
        home = FriendsFlow.open("dengchao");
        ExpandableListView his = (ExpandableListView) FriendsFlow.tab(home).findViewById(R.id.friends_list);
        Host.waitFor(() -> his.getAdapter() != null);
        // On the sender's side she is counted under the ungrouped header until he files her.
        assertTrue(FriendsFlow.texts(his).get(1).matches("未分组 \\(\\d/1\\)"));
        requests = FriendsFlow.requests(home);
        rows = FriendsFlow.texts(requests.findViewById(R.id.request_list));
        assertTrue(rows.contains("冯雪"));
        // His requests tab lists her acceptance as a notice asking him to file her.
        assertTrue(rows.contains("同意了您的好友请求，请为其分组"));
        ListView list = (ListView) requests.findViewById(R.id.request_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Clicking the notice makes the section start the group picker for a result, with her id
        // as contactId.
        SetFriendGroup file = Host.launch(shadowOf(home).getNextStartedActivityForResult().intent);
        assertEquals("100806", file.getIntent().getStringExtra("contactId"));
        ListView hisGroups = (ListView) file.findViewById(R.id.group_list);
        Host.waitFor(() -> FriendsFlow.texts(hisGroups).contains("我的好友"));
        hisGroups.performItemClick(hisGroups.getChildAt(0), 0, 0);
        // Handing the picker's result to the section reloads the tab, and the notice is gone from
        // it.
        FriendsFlow.back(home, file);
        // Filed, she leaves 未分组 for his group, and the notice is done.
        Activity done = FriendsFlow.tab(home);
        Host.waitFor(() -> done.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        home = FriendsFlow.open("dengchao");
        ExpandableListView filed = (ExpandableListView) FriendsFlow.tab(home).findViewById(R.id.friends_list);
        Host.waitFor(() -> filed.getAdapter() != null);
        assertTrue(FriendsFlow.texts(filed).get(1).matches("我的好友 \\(\\d/1\\)"));
        // and each one's dynamics tell of the new friend.
        assertEquals("冯雪", Store.all("dynamics", "userid", "100805").get(0).s("opcontent"));
        assertEquals("邓超", Store.all("dynamics", "userid", "100806").get(0).s("opcontent"));
    }

    @Test
    public void ignoreRefuseAndRefuseForever() {
        // 王磊 (100802) asks 周强 (100807), who ignores it: the sender hears nothing.
        assertEquals("1", FriendsFlow.send("100802", "100807", "我是王磊"));
        FriendsHomePageActivity home = FriendsFlow.open("zhouqiang");
        TextView tips = (TextView) home.findViewById(R.id.tips);
        assertEquals("1", tips.getText().toString());
        Activity requests = FriendsFlow.requests(home);
        // Opening the requests tab hides the badge even before anything is answered.
        assertEquals(View.GONE, tips.getVisibility());
        List<String> rows = FriendsFlow.texts(requests.findViewById(R.id.request_list));
        assertTrue(rows.contains("王磊 请求加您为好友"));
        assertTrue(rows.contains("我是王磊"));
        FriendsSetRequestActivity answer = FriendsFlow.answer(home, requests, 0);
        assertEquals("王磊", ((TextView) answer.findViewById(R.id.friend_name)).getText().toString());
        // Confirming with no answer chosen is refused.
        answer.findViewById(R.id.confirm).performClick();
        // Confirming with none of agree, ignore or refuse chosen shows this toast and leaves the
        // screen open.
        assertEquals("请选择组", ShadowToast.getTextOfLatestToast());
        assertFalse(answer.isFinishing());
        answer.findViewById(R.id.ignore).performClick();
        answer.findViewById(R.id.confirm).performClick();
        // Ignore finishes the screen, and passing its result back reloads the requests tab.
        FriendsFlow.back(home, answer);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The list comes again, now empty.
        Activity after = FriendsFlow.tab(home);
        Host.waitFor(() -> after.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // After ignoring, the requests table holds no row under the sender's id.
        assertTrue(Store.all("requests", "userid", "100802").isEmpty());

        // Asked again, he refuses: the sender is told.
        assertEquals("1", FriendsFlow.send("100802", "100807", "再加一次"));
        home = FriendsFlow.open("zhouqiang");
        answer = FriendsFlow.answer(home, FriendsFlow.requests(home), 0);
        answer.findViewById(R.id.refuse).performClick();
        answer.findViewById(R.id.confirm).performClick();
        // Here the test waits for the answer screen to finish, and its result is not passed back.
        Host.waitFor(answer::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        FriendsHomePageActivity sender = FriendsFlow.open("wanglei");
        // A refusal notice does not raise the sender's badge, yet it is still listed in his
        // requests tab.
        assertEquals(View.GONE, sender.findViewById(R.id.tips).getVisibility());
        rows = FriendsFlow.texts(FriendsFlow.requests(sender).findViewById(R.id.request_list));
        assertTrue(rows.contains("周强"));
        assertTrue(rows.contains("拒绝了您的好友请求"));

        // Refused for ever, the sender can't ask again; nor can he answer the same request twice.
        assertEquals("1", FriendsFlow.send("100802", "100807", "第三次"));
        home = FriendsFlow.open("zhouqiang");
        answer = FriendsFlow.answer(home, FriendsFlow.requests(home), 0);
        // A second copy of the same answer screen is opened before the first one answers, so that
        // one request can be answered twice.
        FriendsSetRequestActivity again = Host.launch(answer.getIntent());
        answer.findViewById(R.id.refuse_forever).performClick();
        answer.findViewById(R.id.confirm).performClick();
        Host.waitFor(answer::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.ignore).performClick();
        again.findViewById(R.id.confirm).performClick();
        Host.waitFor(again::isFinishing);
        // The second answer to a request that is already answered fails.
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        // After refuse for ever, the server rejects new requests with "0".
        assertEquals("0", FriendsFlow.send("100802", "100807", "第四次"));
    }

    @Test
    public void requestsComeFifteenAPage() {
        // 汪洋 (100803) has asked 李娜 (100804) sixteen times; the newest shows first.
        for (int i = 1; i <= 16; i++) {
            // Sixteen requests are one more than a page.
            assertEquals("1", FriendsFlow.send("100803", "100804", "第" + i + "次"));
        }
        FriendsHomePageActivity home = FriendsFlow.open("lina");
        assertEquals("16", ((TextView) home.findViewById(R.id.tips)).getText().toString());
        Activity requests = FriendsFlow.requests(home);
        ListView list = (ListView) requests.findViewById(R.id.request_list);
        // The first page holds 15 rows plus the loading footer, so the adapter counts 16.
        assertEquals(15 + 1, list.getAdapter().getCount());
        assertEquals(1, list.getFooterViewsCount());
        // Newest first: the sixteenth note is on the first page.
        assertTrue(FriendsFlow.texts(list).contains("第16次"));

        // Scrolled to the loading footer, the next page comes and the footer goes.
        list.setSelection(15);
        // Called only to lay the list out at its new scroll position, so that the footer becomes a
        // child.
        FriendsFlow.texts(list);
        // A tap on the footer itself opens nothing.
        list.performItemClick(list.getChildAt(15 - list.getFirstVisiblePosition()), 15, 15);
        // The footer is not a request, so no answer screen starts.
        assertNull(shadowOf(requests).getNextStartedActivity());
        ((AbsListView.OnScrollListener) requests).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page two adds the one remaining row and the footer is removed, which leaves 15 + 1 = 16
        // rows and no footer.
        Host.waitFor(() -> FriendsFlow.texts(list) != null && list.getFooterViewsCount() == 0);
        assertEquals(16, list.getAdapter().getCount());
        list.setSelection(15);
        // The oldest note comes last, at position 15.
        assertTrue(FriendsFlow.texts(list).contains("第1次"));
    }
}
