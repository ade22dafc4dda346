package com.sydara.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.friends.activity.FriendsSetRequestActivity;
import com.sydara.host.Host;
import com.sydara.server.Store;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    public void ignoreRefuseAndRefuseForever() {
        // 王磊 (802) asks 周强 (807), who ignores it: the sender hears nothing.
        assertEquals("1", FriendsFlow.send("802", "807", "我是王磊"));
        FriendsHomePageActivity home = FriendsFlow.open("zhouqiang");
        TextView tips = (TextView) home.findViewById(R.id.tips);
        assertEquals("1", tips.getText().toString());
        Activity requests = FriendsFlow.requests(home);
        assertEquals(View.GONE, tips.getVisibility());
        List<String> rows = FriendsFlow.texts(requests.findViewById(R.id.request_list));
        assertTrue(rows.contains("王磊 请求加您为好友"));
        assertTrue(rows.contains("我是王磊"));
        FriendsSetRequestActivity answer = FriendsFlow.answer(home, requests, 0);
        assertEquals("王磊", ((TextView) answer.findViewById(R.id.friend_name)).getText().toString());
        // Confirming with no answer chosen is refused.
        answer.findViewById(R.id.confirm).performClick();
        assertEquals("请选择组", ShadowToast.getTextOfLatestToast());
        assertFalse(answer.isFinishing());
        answer.findViewById(R.id.ignore).performClick();
        answer.findViewById(R.id.confirm).performClick();
        FriendsFlow.back(home, answer);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The list comes again, now empty.
        Activity after = FriendsFlow.tab(home);
        Host.waitFor(() -> after.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertTrue(Store.all("requests", "userid", "802").isEmpty());

        // Asked again, he refuses: the sender is told.
        assertEquals("1", FriendsFlow.send("802", "807", "再加一次"));
        home = FriendsFlow.open("zhouqiang");
        answer = FriendsFlow.answer(home, FriendsFlow.requests(home), 0);
        answer.findViewById(R.id.refuse).performClick();
        answer.findViewById(R.id.confirm).performClick();
        Host.waitFor(answer::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        FriendsHomePageActivity sender = FriendsFlow.open("wanglei");
        assertEquals(View.GONE, sender.findViewById(R.id.tips).getVisibility());
        rows = FriendsFlow.texts(FriendsFlow.requests(sender).findViewById(R.id.request_list));
        assertTrue(rows.contains("周强"));
        assertTrue(rows.contains("拒绝了您的好友请求"));

        // Refused for ever, the sender can't ask again; nor can he answer the same request twice.
        assertEquals("1", FriendsFlow.send("802", "807", "第三次"));
        home = FriendsFlow.open("zhouqiang");
        answer = FriendsFlow.answer(home, FriendsFlow.requests(home), 0);
        FriendsSetRequestActivity again = Host.launch(answer.getIntent());
        answer.findViewById(R.id.refuse_forever).performClick();
        answer.findViewById(R.id.confirm).performClick();
        Host.waitFor(answer::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.ignore).performClick();
        again.findViewById(R.id.confirm).performClick();
        Host.waitFor(again::isFinishing);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", FriendsFlow.send("802", "807", "第四次"));
    }

    @Test
    public void requestsComeFifteenAPage() {
        // 汪洋 (803) has asked 李娜 (804) sixteen times; the newest shows first.
        for (int i = 1; i <= 16; i++) {
            assertEquals("1", FriendsFlow.send("803", "804", "第" + i + "次"));
        }
        FriendsHomePageActivity home = FriendsFlow.open("lina");
        assertEquals("16", ((TextView) home.findViewById(R.id.tips)).getText().toString());
        Activity requests = FriendsFlow.requests(home);
        ListView list = (ListView) requests.findViewById(R.id.request_list);
        assertEquals(15 + 1, list.getAdapter().getCount());
        assertEquals(1, list.getFooterViewsCount());
        assertTrue(FriendsFlow.texts(list).contains("第16次"));

        // Scrolled to the loading footer, the next page comes and the footer goes.
        list.setSelection(15);
        FriendsFlow.texts(list);
        ((android.widget.AbsListView.OnScrollListener) requests).onScrollStateChanged(list,
                android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.waitFor(() -> FriendsFlow.texts(list) != null && list.getFooterViewsCount() == 0);
        assertEquals(16, list.getAdapter().getCount());
        list.setSelection(15);
        assertTrue(FriendsFlow.texts(list).contains("第1次"));
    }
}
