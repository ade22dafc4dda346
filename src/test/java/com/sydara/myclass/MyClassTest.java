package com.sydara.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.myclass.activity.MyClassHomeActivity;
import com.sydara.myclass.activity.MyClassWholeClassActivity;
import com.sydara.server.Store;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListView;
import org.robolectric.shadows.ShadowToast;

/** My class: the class home with its dynamics, members and information, and the class list. */
@RunWith(RobolectricTestRunner.class)
public class MyClassTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void classHomeAndItsDynamics() {
        MyClassHomeActivity home = home("liming");
        assertEquals("第一中学初一(1)班", ((TextView) home.findViewById(R.id.title)).getText().toString());
        List<String> dynamics = texts(loaded(home), R.id.dynamic_list, R.id.content);
        assertTrue(dynamics.contains("李明：今天的数学作业真难"));
        assertTrue(dynamics.contains("王芳加了李明为好友"));
        assertTrue(dynamics.contains("张老师：明天下午开家长会"));
        // a friend's, but in another class
        assertFalse(dynamics.contains("陈静：上传了新照片"));
    }

    @Test
    public void myClassesThenOthersOpenTheirHome() {
        // the user's class, then the others of its school, each with its count of members
        Activity list = classes(home("liming"));
        // A section's title shows only on its first row, so the second of the other classes reads
        // "".
        assertEquals(Arrays.asList("我的班级", "其他班级", ""),
                texts(list, R.id.class_list, R.id.title_name).subList(0, 3));
        assertEquals(Arrays.asList("初一(1)班 (" + members("1") + ")", "初一(2)班 (" + members("2") + ")",
                "初二(1)班 (0)"), texts(list, R.id.class_list, R.id.class_name).subList(0, 3));
        // not another school's
        assertFalse(texts(list, R.id.class_list, R.id.school_name).contains("实验中学"));
        // Row 1, the first of the other classes, must be of the user's school.
        assertEquals("第一中学", texts(list, R.id.class_list, R.id.school_name).get(1));

        MyClassHomeActivity other = open(list, 1);
        assertEquals("第一中学初一(2)班", ((TextView) other.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void informationAndTheLogoForManagersOnly() throws Exception {
        MyClassHomeActivity home = home("liming");
        Activity info = info(home);
        List<String> shown = Host.texts(info.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("班级名称：第一中学初一(1)班",
                "创建时间：2012-09-01", "班级人数：" + members("1"), "班级管理员：李明  张老师  ",
                "班级简介：团结友爱，勤奋好学")));

        // The manager replaces the logo with a picture from the gallery.
        assertEquals(View.VISIBLE, info.findViewById(R.id.set_logo).getVisibility());
        info.findViewById(R.id.set_logo).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        choose.findViewById(R.id.select_photo).performClick();
        // The pick is started by the class home, not by the info tab.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The width of 20 lets the file later fetched by URL be told apart as this picture.
        Bitmap chosen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The picker answers; Android hands a hosted screen's result to its group with the screen's id.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class,
                int.class, int.class, Intent.class, ComponentCaller.class, String.class);
        dispatch.setAccessible(true);
        // The gallery was started by the class home, which hosts the info tab, so the result is
        // dispatched to the home under the tab's id "subActivity".
        dispatch.invoke(home, "subActivity", pick.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("data", chosen), null, "picked");
        Host.waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));

        // The new logo is served where the app looks for it, and the class's dynamics tell of it.
        assertEquals("1", Store.get("classes", "1").s("logo"));
        try (InputStream in = new URL("http://res.school-site.example/uploadfiles/class/1/c_1.jpg").openStream()) {
            assertEquals(20, ImageIO.read(in).getWidth());
        }
        assertTrue(texts(tab(home, 0), R.id.dynamic_list, R.id.content)
                .contains("李明：更换了第一中学初一(1)班的班徽"));

        // A plain member sees the details without the logo's button.
        Activity other = info(home("wangfang"));
        assertTrue(Host.texts(other.getWindow().getDecorView()).contains("班级名称：第一中学初一(1)班"));
        assertEquals(View.GONE, other.findViewById(R.id.set_logo).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.set_info).getVisibility());
    }

    @Test
    public void membersByTagWithTheLetterStrip() {
        MyClassHomeActivity home = open(classes(home("liming")), 1);
        Activity menbers = tab(home, 1);
        assertEquals(Arrays.asList("安然", "陈静", "周涛"),
                texts(menbers, R.id.menber_list, R.id.menber_name));
        assertEquals(Arrays.asList("学生", "管理员", "学生"),
                texts(menbers, R.id.menber_list, R.id.menber_type));
        // the add button for those who are not yet friends
        ListView lv = (ListView) menbers.findViewById(R.id.menber_list);
        // Row 1 must hide the add button and row 2 show it.
        assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.add_friend_bt)
                .getVisibility());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.add_friend_bt)
                .getVisibility());

        // The strip's 28 bands: A to Z from the third; a letter jumps to its first member, and one
        // with no member leaves the list where it is.
        ImageView strip = (ImageView) menbers.findViewById(R.id.iv_fast_control);
        ShadowListView shadowList = shadowOf(lv);
        // Z reaches 周涛 at 2 and C reaches 陈静 at 1. B has no member, so the position stays at 1
        // from the touch before.
        touch(strip, 'Z');
        assertEquals(2, shadowList.getSmoothScrolledPosition());
        touch(strip, 'C');
        assertEquals(1, shadowList.getSmoothScrolledPosition());
        touch(strip, 'B');
        assertEquals(1, shadowList.getSmoothScrolledPosition());

        // A member's picture opens that user's page.
        View row = lv.getAdapter().getView(2, null, lv);
        row.findViewById(R.id.photo).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("100012", page.getStringExtra("userId"));
        assertEquals("0", page.getStringExtra("isFriend"));
    }

    /** Logs in and opens the class from the hub; its first tab, the class's dynamics, loads. */
    private static MyClassHomeActivity home(String username) {
        FunctionActivity hub = Host.login(username, "123456");
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        // Position 5 of the hub's function grid opens the class.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        MyClassHomeActivity home = Host.follow(hub);
        // The home hosts its tabs, and the first one exists only once it is current.
        Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() != null);
        return home;
    }

    /** The class list, from the class home's button. */
    private static Activity classes(MyClassHomeActivity home) {
        home.findViewById(R.id.class_bt).performClick();
        MyClassWholeClassActivity list = Host.follow(home);
        Host.waitFor(() -> ((ListView) list.findViewById(R.id.class_list)).getAdapter() != null);
        return list;
    }

    /** Opens the class at the position of the class list. */
    private static MyClassHomeActivity open(Activity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.class_list);
        lv.performItemClick(lv.getChildAt(position), position, position);
        MyClassHomeActivity home = Host.follow(list);
        Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() != null);
        return home;
    }

    private static Activity tab(MyClassHomeActivity home, int position) {
        GridView footer = (GridView) home.findViewById(R.id.footer_bar);
        footer.performItemClick(footer.getChildAt(position), position, position);
        return loaded(home);
    }

    private static Activity info(MyClassHomeActivity home) {
        Activity info = tab(home, 2);
        // The information tab has no list and is ready once the class name is filled in.
        Host.waitFor(() -> ((TextView) info.findViewById(R.id.class_name)).length() > 0);
        return info;
    }

    /** The home's tab, once its list has come. */
    private static Activity loaded(MyClassHomeActivity home) {
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        // The members tab has menber_list and the dynamics tab dynamic_list. A tab with neither
        // gives null and is returned without waiting.
        ListView lv = (ListView) tab.findViewById(tab.findViewById(R.id.menber_list) != null
                ? R.id.menber_list : R.id.dynamic_list);
        if (lv != null) {
            Host.waitFor(() -> lv.getAdapter() != null
                    || tab.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        }
        return tab;
    }

    /** How many members the server stand-in holds for the class. */
    private static int members(String classId) {
        // The expected member count follows the users whose classid matches.
        return Store.all("users", "classid", classId).size();
    }

    /** The texts of the view in each row of the list, in order ("" where it is not shown). */
    private static List<String> texts(Activity screen, int list, int view) {
        ListView lv = (ListView) screen.findViewById(list);
        ListAdapter adapter = lv.getAdapter();
        List<String> out = new ArrayList<String>();
        // Callers wait for the adapter first, since a null one is not guarded here.
        for (int i = 0; i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, lv).findViewById(view);
            // The text and its parent must both be visible. A hidden one counts as "" so positions
            // keep matching rows.
            boolean shown = text.getVisibility() == View.VISIBLE
                    && ((View) text.getParent()).getVisibility() == View.VISIBLE;
            out.add(shown ? text.getText().toString() : "");
        }
        return out;
    }

    /** Touches the strip on the letter's band and lets go. */
    private static void touch(ImageView strip, char letter) {
        // The integer division happens before the conversion to float. A height of 290 gives a
        // band of 10, leaving the bottom 10 pixels in no band.
        float band = strip.getHeight() / 28;
        // Two bands above A are skipped, and y is the band's middle. With a band of 10, 'C' gives
        // (2 + 2) * 10 + 5 = 45.
        float y = (letter - 'A' + 2) * band + band / 2;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The strip's handler runs between down and up. Both events share one time.
        Host.waitFor(() -> true);
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        Host.waitFor(() -> true);
    }
}
