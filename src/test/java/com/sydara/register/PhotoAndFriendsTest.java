package com.sydara.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.register.activity.AddChoosedFriendsActivity;
import com.sydara.server.Store;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        Activity way = Steps.click(Steps.register(account, name, false), R.id.seventh_bt);
        Activity search = Steps.click(way, R.id.search_by_class);
        Steps.type(search, R.id.et_search_key, classId);
        search.findViewById(R.id.search_bt).performClick();
        Host.waitFor(() -> search.findViewById(R.id.class_layout).isShown());
        return Steps.click(search, R.id.class_layout);
    }

    private static List<String> suggested(Activity friends) {
        ListView list = (ListView) friends.findViewById(R.id.search_friend_list);
        Host.waitFor(() -> list.getAdapter() != null);
        return Steps.rows(list);
    }

    @Test
    public void photoIsUploadedAndShownToClassmates() {
        Activity photo = joinClass("photo_a", "赵一", "603");
        ShadowToast.reset();
        photo.findViewById(R.id.save_bt).performClick();
        assertEquals("请选择图片！", ShadowToast.getTextOfLatestToast());

        photo.findViewById(R.id.select_pic_bt).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap picked = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        assertTrue(Steps.click(photo, R.id.save_bt) instanceof AddChoosedFriendsActivity);
        String pic = Store.find("users", "username", "photo_a").s("pic");
        assertTrue(pic.length() > 0);

        Activity friends = Steps.click(joinClass("photo_b", "钱二", "603"), R.id.jump_over);
        ListView list = (ListView) friends.findViewById(R.id.search_friend_list);
        int row = suggested(friends).indexOf("赵一");
        ImageView face = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.head_icon);
        Host.waitFor(() -> face.getDrawable() != null);
        // The uploaded picture, not the stand-in's 16-pixel placeholder of an unknown path.
        assertEquals(picked.getWidth(), face.getDrawable().getIntrinsicWidth());

        assertTrue(Steps.click(friends, R.id.jump_over) instanceof FunctionActivity);
    }

    @Test
    public void chosenSuggestedFriendsGetRequestsThenTheHub() {
        Activity friends = Steps.click(joinClass("friend_a", "陈五", "601"), R.id.jump_over);
        List<String> rows = suggested(friends);
        assertEquals(Arrays.asList("刘洋", "陈曦"), rows.subList(0, 2));
        ShadowToast.reset();
        friends.findViewById(R.id.bt_add).performClick();
        Host.waitFor(() -> "添加好友失败！".equals(ShadowToast.getTextOfLatestToast()));

        Steps.clickRow(friends, R.id.search_friend_list, "陈曦");
        Activity hub = Steps.click(friends, R.id.bt_add);
        assertTrue(hub instanceof FunctionActivity);
        assertEquals(1, hub.getIntent().getIntExtra("identity", 0));
        String me = Store.find("users", "username", "friend_a").id();
        List<Store.Rec> asked = Store.all("requests", "friendid", me);
        assertEquals(1, asked.size());
        assertEquals(Store.find("users", "username", "chenxi").id(), asked.get(0).s("userid"));
        assertEquals("0", asked.get(0).s("taskid"));
    }
}
