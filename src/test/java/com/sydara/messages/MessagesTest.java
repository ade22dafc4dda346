/*
 * Drives the messages section through its real screens under Robolectric, against the server that
 * Host starts, and checks rendered rows, toasts and the records in Store. Each test logs in, and
 * messages() opens the section from the hub. tab() switches the child screen that MsgHomeActivity
 * hosts, and loaded() waits for that screen's list or its empty notice. rows() reads one text per
 * entry through the adapter. Requests finish in the background, so each check that follows one
 * waits through Host.waitFor, and settle() lets the queued tasks of a test end before the next
 * test begins.
 */
package com.sydara.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.SendMessageActivity;
import com.sydara.messages.activity.ChooseFriendActivity;
import com.sydara.messages.activity.MsgBirthInfoActivity;
import com.sydara.messages.activity.MsgHomeActivity;
import com.sydara.messages.activity.MsgNoticeActivity;
import com.sydara.messages.activity.MsgPrivateMsgActivity;
import com.sydara.messages.activity.MsgPrivateMsgContentActivity;
import com.sydara.server.MessagesRoutes;
import com.sydara.server.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages section: its tabs, private messages, writing to a friend, notices, birthdays. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        // The logins and requests of every test go to this server, and the Store reads in the
        // assertions see the same data the screens change.
        Host.startServer();
    }

    /** Lets the screens' requests still under way end within the test that made them. */
    @After
    public void settle() {
        // A one-element array, because the lambda can only set a field of an effectively final
        // local.
        boolean[] done = new boolean[1];
        // SERIAL_EXECUTOR runs its tasks one at a time in the order they were queued, so the flag
        // is set only after every AsyncTask queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        Host.waitFor(() -> done[0]);
        Host.waitFor(() -> true);
    }

    /**
     * With no tap the home shows notices; the write button is shown on the private-message tab
     * only.
     */
    @Test
    public void footerSwitchesTheThreeTabs() {
        MsgHomeActivity home = messages("xuming");
        TextView title = (TextView) home.findViewById(R.id.title);
        View write = home.findViewById(R.id.write_msg);
        // The footer's tabs are child activities, so the check is on the type of the hosted
        // screen.
        assertTrue(current(home) instanceof MsgNoticeActivity);
        assertEquals("公告", title.getText().toString());
        assertEquals(View.GONE, write.getVisibility());

        tab(home, 1);
        assertTrue(current(home) instanceof MsgPrivateMsgActivity);
        assertEquals("私信", title.getText().toString());
        assertEquals(View.VISIBLE, write.getVisibility());

        tab(home, 2);
        assertTrue(current(home) instanceof MsgBirthInfoActivity);
        assertEquals("生日信息", title.getText().toString());
        assertEquals(View.GONE, write.getVisibility());
    }

    @Test
    public void noticesOfEachTypeAndDeletingOne() {
        // loaded returns once the list has an adapter or the no_data view is shown, so an empty
        // result cannot stall the wait.
        Activity notices = loaded(messages("xuming"), R.id.notice_list);
        assertEquals(list("[活动]周五下午春游，请带好水", "[作业]数学作业：练习册第12页"),
                rows(notices, R.id.notice_list, R.id.content));

        ListView lv = (ListView) notices.findViewById(R.id.notice_list);
        // The adapter can be set before the rows are laid out, and getChildAt returns only
        // laid-out rows, so the wait is on the child count.
        Host.waitFor(() -> lv.getChildCount() == 2);
        // The second row is the homework notice; the null at Store.get shows it is record 901, so
        // only 902 is left.
        lv.getChildAt(1).findViewById(R.id.del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(list("[活动]周五下午春游，请带好水"), rows(notices, R.id.notice_list, R.id.content));
        assertNull(Store.get("notices", "901"));

        // one already deleted elsewhere: the server refuses, and the row stays
        Store.remove("notices", "902");
        // Record 902 is already gone from Store, so the server refuses this delete and the row
        // stays.
        Host.waitFor(() -> lv.getChildCount() == 1);
        lv.getChildAt(0).findViewById(R.id.del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Host.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(notices, R.id.notice_list, R.id.content).size());
    }

    @Test
    public void writeToAFriendShowsInTheirConversation() {
        MsgHomeActivity home = messages("xuming");
        tab(home, 1);
        home.findViewById(R.id.write_msg).performClick();
        // follow returns the screen that home started, here the friend chooser.
        ChooseFriendActivity choose = Host.follow(home);
        ListView friends = (ListView) choose.findViewById(R.id.menber_list);
        Host.waitFor(() -> friends.getChildCount() == 2);
        // by pinyin: Gao Fei, He Xin
        assertEquals(list("高飞", "何欣"), rows(choose, R.id.menber_list, R.id.friend_name));
        // Row 1 is 何欣 in the pinyin order, which is why the title that follows names her.
        friends.getChildAt(1).performClick();
        choose.findViewById(R.id.confirm).performClick();
        SendMessageActivity send = Host.follow(choose);
        assertEquals("给何欣发私信", ((TextView) send.findViewById(R.id.send_title)).getText().toString());
        ((EditText) send.findViewById(R.id.msg)).setText("明天一起去图书馆吗？");
        send.findViewById(R.id.send_bt).performClick();
        // The send screen finishes only after the server accepts the message, and the success
        // toast is shown at that point.
        Host.waitFor(send::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());

        // A new login as the receiver loads the list afresh; each row reads sender name, a
        // full-width colon and the last text.
        Activity chats = loaded(tab(messages("hexin"), 1), R.id.chat_list);
        assertEquals("徐明：明天一起去图书馆吗？", rows(chats, R.id.chat_list, R.id.content).get(0));
        MsgPrivateMsgContentActivity thread = open(chats, 0);
        assertEquals("徐明", ((TextView) thread.findViewById(R.id.title)).getText().toString());
        assertEquals(list("明天一起去图书馆吗？"), rows(thread, R.id.chat_detail, R.id.get_content));

        // A text with "&" comes whole, though the parser hands it over in pieces.
        MessagesRoutes.send(Store.find("users", "username", "xuming"),
                Store.find("users", "username", "hexin"), "语文&数学", null);
        // The list is opened again from a fresh login, so the message sent through MessagesRoutes
        // is among the loaded rows.
        chats = loaded(tab(messages("hexin"), 1), R.id.chat_list);
        assertEquals("徐明：语文&数学", rows(chats, R.id.chat_list, R.id.content).get(0));
        assertTrue(rows(open(chats, 0), R.id.chat_detail, R.id.get_content).contains("语文&数学"));
    }

    @Test
    public void conversationReplyAndDeleteOnALongPress() {
        Store.Rec xuming = Store.find("users", "username", "xuming");
        Store.Rec hexin = Store.find("users", "username", "hexin");
        // The first message is stored through MessagesRoutes.send without any screen, so hexin's
        // list starts with one conversation.
        MessagesRoutes.send(xuming, hexin, "数学作业做完了吗？", null);

        MsgHomeActivity home = messages("hexin");
        Activity chats = loaded(tab(home, 1), R.id.chat_list);
        MsgPrivateMsgContentActivity thread = open(chats, 0);
        ((EditText) thread.findViewById(R.id.content)).setText("快做完了");
        thread.findViewById(R.id.send).performClick();
        // The thread shows messages you sent in send_content and received ones in get_content, so
        // the reply is looked for in send_content.
        Host.waitFor(() -> rows(thread, R.id.chat_detail, R.id.send_content).contains("快做完了"));
        // back in the list, the conversation shows the reply as its last message
        thread.finish();
        // The thread was started for a result through the home, and Robolectric does not hand
        // results back by itself, so RESULT_OK is given to the home with the recorded intent; that
        // result makes the list load again.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        // A conversation whose last message is your own reads "我发私信给" plus the other name; the
        // count is 2 because it now holds the question and the reply.
        Host.waitFor(() -> rows(chats, R.id.chat_list, R.id.content).get(0)
                .equals("我发私信给徐明：快做完了"));
        assertEquals("2条", rows(chats, R.id.chat_list, R.id.msg_count).get(0));

        // the other party sees the reply in the thread
        MsgPrivateMsgContentActivity other = open(loaded(tab(messages("xuming"), 1),
                R.id.chat_list), 0);
        assertEquals(list("快做完了"), rows(other, R.id.chat_detail, R.id.get_content));

        // deleting a message removes it for the one who deletes it only
        ListView lv = (ListView) thread.findViewById(R.id.chat_detail);
        // Row 0 of hexin's thread is the received question, and item 0 of the long-press dialog
        // deletes it; only the reply stays in this view.
        lv.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.waitFor(() -> lv.getAdapter().getCount() == 1 && lv.getChildCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(list("快做完了"), rows(thread, R.id.chat_detail, R.id.send_content));
        other = open(loaded(tab(messages("xuming"), 1), R.id.chat_list), 0);
        // The other party still has both messages, which shows the delete touched only the
        // deleting user's copy.
        assertEquals(2, ((ListView) other.findViewById(R.id.chat_detail)).getAdapter().getCount());
        // deleting the last one leaves nothing, and the conversation closes
        lv.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // With its last message gone, the screen closes itself.
        Host.waitFor(thread::isFinishing);
    }

    @Test
    public void conversationsPageByFifteenAndOneIsDeleted() {
        Store.Rec gaofei = Store.find("users", "username", "gaofei");
        Store.Rec hexin = Store.find("users", "username", "hexin");
        // Thirty-one messages, shown newest first with fifteen rows to a page: page 1 holds 第31条
        // to 第17条, and page 2 brings the rows to 30, ending at 第2条.
        for (int i = 1; i <= 31; i++) {
            MessagesRoutes.send(hexin, gaofei, "第" + i + "条", null);
        }
        Activity chats = loaded(tab(messages("gaofei"), 1), R.id.chat_list);
        ListView lv = (ListView) chats.findViewById(R.id.chat_list);
        assertEquals(15, rows(chats, R.id.chat_list, R.id.content).size());
        assertEquals("何欣：第31条", rows(chats, R.id.chat_list, R.id.content).get(0));
        // The loading row is a footer view; rows() subtracts it from the adapter count.
        assertEquals(1, lv.getFooterViewsCount());
        nextPage(chats, 30);

        // a long press deletes the whole conversation for this user; page 1 comes again
        lv.setSelection(0);
        Host.waitFor(() -> lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 0);
        lv.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // With 第31条 removed, 30 are left: page 1 now starts at 第30条 and still has fifteen rows,
        // and page 2 ends at row 29 with 第1条.
        Host.waitFor(() -> "何欣：第30条".equals(rows(chats, R.id.chat_list, R.id.content).get(0)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(15, rows(chats, R.id.chat_list, R.id.content).size());
        // and the next page after it is page 2 again
        nextPage(chats, 30);
        assertEquals("何欣：第1条", rows(chats, R.id.chat_list, R.id.content).get(29));
    }

    /** Scrolls the conversations to the loading row, and waits for the rows that follow. */
    private static void nextPage(Activity chats, int rows) {
        ListView lv = (ListView) chats.findViewById(R.id.chat_list);
        // Footer views follow the items, so the loading row is the adapter's last position.
        int footer = lv.getCount() - 1;
        lv.setSelection(footer);
        Host.waitFor(() -> lv.getLastVisiblePosition() == footer);
        ((AbsListView.OnScrollListener) chats).onScrollStateChanged(lv,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for the running total of rows, not the rows of one page: after page 2 this is 30.
        Host.waitFor(() -> rows(chats, R.id.chat_list, R.id.content).size() == rows);
    }

    @Test
    public void birthdayGreetingFromTheRow() {
        Store.Rec hexin = Store.find("users", "username", "hexin");
        Store.Rec gaofei = Store.find("users", "username", "gaofei");
        // Birthdays 3 and 30 days away; the list that follows holds only the one 3 days away.
        hexin.put("birthday", birthday(3));
        gaofei.put("birthday", birthday(30));
        MsgHomeActivity home = messages("xuming");
        Activity births = loaded(tab(home, 2), R.id.birth_info_list);
        String date = birthday(3);
        // birthday() gives yyyyMMdd, so substring(4, 6) is the month and substring(6) the day; for
        // "20000315" the text reads 03月15日.
        assertEquals(list("何欣：3天后（" + date.substring(4, 6) + "月" + date.substring(6)
                + "日）过生日，送上祝福吧"), rows(births, R.id.birth_info_list, R.id.birth_info));

        ListView lv = (ListView) births.findViewById(R.id.birth_info_list);
        Host.waitFor(() -> lv.getChildCount() == 1);
        lv.getChildAt(0).findViewById(R.id.msg_bt).performClick();
        // The row's button starts the send screen through the home, so the home is what follow is
        // asked about.
        SendMessageActivity send = Host.follow(home);
        assertEquals("给何欣发私信", ((TextView) send.findViewById(R.id.send_title)).getText().toString());
        ((EditText) send.findViewById(R.id.msg)).setText("生日快乐！");
        send.findViewById(R.id.send_bt).performClick();
        Host.waitFor(send::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        // The newest stored private message is the one just sent; its sender, receiver and text
        // are checked against the two user ids and the typed text.
        Store.Rec last = Store.table("privatemsgs").get(Store.table("privatemsgs").size() - 1);
        assertEquals(list(Store.find("users", "username", "xuming").id(), hexin.id(), "生日快乐！"),
                list(last.s("fromid"), last.s("toid"), last.s("content")));
    }

    @Test
    public void emptyInputIsRefusedAndEmptyListsSaySo() {
        // a user without notices, conversations, friends or birthdays
        MsgHomeActivity home = messages("tangning");
        // tangning has nothing in any tab, so each tab shows no_data and hides its list.
        assertNoData(loaded(home, R.id.notice_list), R.id.notice_list);
        assertNoData(loaded(tab(home, 1), R.id.chat_list), R.id.chat_list);
        assertNoData(loaded(tab(home, 2), R.id.birth_info_list), R.id.birth_info_list);
        tab(home, 1);
        home.findViewById(R.id.write_msg).performClick();
        ChooseFriendActivity none = Host.follow(home);
        Host.waitFor(() -> none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.list_layout).getVisibility());

        // no friend chosen
        MsgHomeActivity xuming = messages("xuming");
        tab(xuming, 1);
        xuming.findViewById(R.id.write_msg).performClick();
        ChooseFriendActivity choose = Host.follow(xuming);
        ListView friends = (ListView) choose.findViewById(R.id.menber_list);
        Host.waitFor(() -> friends.getChildCount() == 2);
        choose.findViewById(R.id.confirm).performClick();
        assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
        // With no friend chosen, confirming shows a toast and starts no screen.
        assertNull(shadowOf(choose).getNextStartedActivity());

        // an empty or too long message
        friends.getChildAt(0).performClick();
        choose.findViewById(R.id.confirm).performClick();
        SendMessageActivity send = Host.follow(choose);
        // The count of stored messages before the refused sends; neither send below may add to it.
        int stored = Store.table("privatemsgs").size();
        send.findViewById(R.id.send_bt).performClick();
        assertEquals("消息内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.msg)).setText(new String(new char[141]).replace('\0', '字'));
        send.findViewById(R.id.send_bt).performClick();
        assertEquals("字数超过限制", ShadowToast.getTextOfLatestToast());
        // A wait whose condition is already true, so any request the refused send had started
        // would have ended before the checks below.
        Host.waitFor(() -> true);
        assertFalse(send.isFinishing());
        assertEquals(stored, Store.table("privatemsgs").size());

        // an empty reply
        MessagesRoutes.send(Store.find("users", "username", "hexin"),
                Store.find("users", "username", "xuming"), "在吗？", null);
        MsgPrivateMsgContentActivity thread = open(loaded(tab(messages("xuming"), 1),
                R.id.chat_list), 0);
        thread.findViewById(R.id.send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> true);
        // One more than before, from the message stored at the start of this part; the empty reply
        // added none.
        assertEquals(stored + 1, Store.table("privatemsgs").size());
    }

    /** Logs in and opens the messages section from the hub. */
    private static MsgHomeActivity messages(String username) {
        FunctionActivity hub = Host.login(username, "123456");
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        // Item 2 of the hub's grid opens the messages section; the position serves as the id too.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        return Host.follow(hub);
    }

    private static Activity current(MsgHomeActivity home) {
        // The home hosts each tab as a child activity through its LocalActivityManager.
        return home.getLocalActivityManager().getCurrentActivity();
    }

    private static MsgHomeActivity tab(MsgHomeActivity home, int position) {
        GridView footer = (GridView) home.findViewById(R.id.footer_bar);
        footer.performItemClick(footer.getChildAt(position), position, position);
        return home;
    }

    /** The home's current tab, once its list has come. */
    private static Activity loaded(MsgHomeActivity home, int listId) {
        Activity tab = current(home);
        // Either the list has an adapter or, when there is nothing to show, the no_data view is
        // visible.
        Host.waitFor(() -> ((ListView) tab.findViewById(listId)).getAdapter() != null
                || tab.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        return tab;
    }

    /** Opens the conversation at the position, as a tap on it does. */
    private static MsgPrivateMsgContentActivity open(Activity chats, int position) {
        ListView lv = (ListView) chats.findViewById(R.id.chat_list);
        // The list's item-click listener is called with a null view; only the position selects the
        // conversation.
        lv.performItemClick(null, position, position);
        // The tab starts the thread through its parent, so the home's shadow records the intent;
        // peek leaves it in the queue, and a test can still take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(chats.getParent()).peekNextStartedActivityForResult().intent;
        MsgPrivateMsgContentActivity thread = Host.launch(intent);
        Host.waitFor(() -> ((ListView) thread.findViewById(R.id.chat_detail)).getAdapter() != null);
        return thread;
    }

    /** The visible texts of a view in each entry of the list, in order. */
    private static List<String> rows(Activity screen, int listId, int textId) {
        ListView lv = (ListView) screen.findViewById(listId);
        ListAdapter adapter = lv.getAdapter();
        List<String> out = new ArrayList<String>();
        // Footer rows are left out; a list with no adapter gives an empty result.
        for (int i = 0; adapter != null && i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            // getView with no view to reuse builds each row afresh, so entries not laid out on
            // screen are read too.
            TextView text = (TextView) adapter.getView(i, null, lv).findViewById(textId);
            // An entry whose text sits in a hidden parent is left out, so the list holds only what
            // is shown.
            if (((View) text.getParent()).getVisibility() == View.VISIBLE) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    private static void assertNoData(Activity tab, int listId) {
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, tab.findViewById(listId).getVisibility());
    }

    /** A birthday (yyyyMMdd, of a year long past) that comes in the number of days. */
    private static String birthday(int days) {
        Calendar c = Calendar.getInstance();
        // The days are added before the year is set, so the month and day are the ones that many
        // days ahead even when that passes into the next year; the year becomes 2000.
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.YEAR, 2000);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private static List<String> list(String... items) {
        List<String> out = new ArrayList<String>();
        for (String s : items) {
            out.add(s);
        }
        return out;
    }
}
