/*
 * Covers the ways from the grade step to a class: the twelve grade buttons, the place path to a
 * school and its classes, search by school name, and search by class number. It also covers
 * creating a school or class when none fits. Each test registers its own account and follows
 * screens through Steps and Host. Most tests end with assertJoined, which reads the user's record
 * in Store. Creation goes through dialogs opened by a list's adding row or by the create button,
 * and toastAfter catches the dialogs' empty-name refusals.
 */
package com.sydara.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.register.activity.SetNewSchoolActivity;
import com.sydara.register.activity.SetPhotoActivity;
import com.sydara.server.Store;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding the school and the class: by place, by school name and by class number. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

    /**
     * These are the row texts of the adding rows. The school and class lists show them after their
     * entries, so they come last in the expected rows.
     */
    private static final String ADD_SCHOOL = "没有找到学校？点此添加";
    private static final String ADD_CLASS = "没有找到班级？点此创建";

    @Before
    public void setUp() {
        Host.startServer();
    }

    /** Registers and goes by the grade button and the place to the place's schools. */
    private static Activity schools(String account, int gradeButton) {
        Activity grade = Steps.register(account, "张三", false);
        Activity way = Steps.click(grade, gradeButton);
        Activity provinces = Steps.click(way, R.id.search_by_area);
        // The provinces, like the schools further on, are read only once their adapter is set;
        // otherwise Steps.pick would find no 北京 in an empty list and throw.
        Host.waitFor(() -> ((ListView) provinces.findViewById(R.id.province_lv)).getAdapter() != null);
        Activity areas = Steps.pick(provinces, R.id.province_lv, "北京");
        Activity places = Steps.pick(areas, R.id.area_list, "北京市");
        Activity schools = Steps.pick(places, R.id.place_list, "海淀区");
        Host.waitFor(() -> ((ListView) schools.findViewById(R.id.school_list)).getAdapter() != null);
        return schools;
    }

    @Test
    public void eachOfTheTwelveGradesGoesOnWithItsIdStageAndName() {
        Activity grade = Steps.register("school_e", "张三", false);
        int[] buttons = {R.id.first_bt, R.id.second_bt, R.id.third_bt, R.id.forth_bt, R.id.fifth_bt,
            R.id.sixth_bt, R.id.seventh_bt, R.id.eighth_bt, R.id.ninth_bt, R.id.tenth_bt,
            R.id.eleventh_bt, R.id.twelve_bt};
        int[] stages = {R.array.grade_level, R.array.grade_junior, R.array.grade_senior};
        // id runs across all three arrays, so gradeId counts from 1 to 12 while gradeType is the
        // array's index plus one. The first name of the second array, for example, gets gradeType
        // "2" and a gradeId one past the size of the first array.
        int id = 0;
        for (int stage = 0; stage < stages.length; stage++) {
            for (String name : grade.getResources().getStringArray(stages[stage])) {
                grade.findViewById(buttons[id++]).performClick();
                // getNextStartedActivity takes the intent off the queue, and the grade screen
                // stays current. The next button's intent is therefore the next one read.
                Intent next = shadowOf(grade).getNextStartedActivity();
                assertEquals(SetNewSchoolActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(String.valueOf(id), next.getStringExtra("gradeId"));
                assertEquals(String.valueOf(stage + 1), next.getStringExtra("gradeType"));
                assertEquals(name, next.getStringExtra("gradeName"));
            }
        }
        // Fails unless the three arrays together hold exactly one name per button.
        assertEquals(buttons.length, id);
    }

    @Test
    public void placeSchoolThenAClassOfTheGradeInTheGallery() {
        Activity schools = schools("school_a", R.id.eighth_bt);
        assertEquals(Arrays.asList("第一中学", "人大附中", ADD_SCHOOL), Steps.rows(schools, R.id.school_list));

        Activity classes = Steps.pick(schools, R.id.school_list, "人大附中");
        Gallery gallery = (Gallery) classes.findViewById(R.id.class_lvl_gy);
        Host.waitFor(() -> Steps.rows(classes, R.id.class_list).size() > 1);
        // With the eighth button chosen, the gallery starts on position 1, whose list holds
        // 初二(1)班.
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(Arrays.asList("初二(1)班", ADD_CLASS), Steps.rows(classes, R.id.class_list));
        // Moving left selects position 0 and reloads the list; the wait for more than two rows
        // lets 初一's two classes arrive.
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        Host.waitFor(() -> Steps.rows(classes, R.id.class_list).size() > 2);
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(Arrays.asList("初一(1)班", "初一(2)班", ADD_CLASS), Steps.rows(classes, R.id.class_list));

        Activity photo = Steps.pick(classes, R.id.class_list, "初一(2)班");
        assertTrue(photo instanceof SetPhotoActivity);
        // The user must end up in 初一(2)班, which is expected under the id "602".
        assertJoined("school_a", "602");
    }

    @Test
    public void schoolsFilterByPinyinAndANewSchoolGetsANewClass() {
        Activity schools = schools("school_b", R.id.seventh_bt);
        // Schools also match by pinyin: "ren" keeps 人大附中 and "diyi" keeps 第一中学, with the adding
        // row still last.
        Steps.type(schools, R.id.et_search_school_name, "ren");
        assertEquals(Arrays.asList("人大附中", ADD_SCHOOL), Steps.rows(schools, R.id.school_list));
        Steps.type(schools, R.id.et_search_school_name, "diyi");
        assertEquals(Arrays.asList("第一中学", ADD_SCHOOL), Steps.rows(schools, R.id.school_list));
        Steps.type(schools, R.id.et_search_school_name, "");

        Dialog add = addDialog(schools, R.id.school_list, ADD_SCHOOL);
        // An empty name is refused with a toast, and the same dialog then takes the name.
        assertEquals("请输入学校名称！", toastAfter(add, R.id.create_school_bt));
        ((TextView) add.findViewById(R.id.school_name_info)).setText("海淀外国语学校");
        add.findViewById(R.id.create_school_bt).performClick();
        // A created school opens its class screen straight away; with no classes yet, no_data
        // shows and only the adding row is listed.
        Activity classes = Host.follow(schools);
        Host.waitFor(() -> classes.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(ADD_CLASS), Steps.rows(classes, R.id.class_list));

        Dialog addClass = addDialog(classes, R.id.class_list, ADD_CLASS);
        assertEquals("请输入班级名称！", toastAfter(addClass, R.id.create_class_bt));
        ((TextView) addClass.findViewById(R.id.class_name_info)).setText("初一(6)班");
        addClass.findViewById(R.id.create_class_bt).performClick();
        assertTrue(Host.follow(classes) instanceof SetPhotoActivity);
        Store.Rec school = Store.find("schools", "name", "海淀外国语学校");
        // The class's grade "7" is the gradeId that the seventh button sends, as the twelve-grade
        // test counts it.
        assertEquals("11,1101,110108", school.s("pcd"));
        assertEquals("2", school.s("gradetype"));
        Store.Rec created = Store.find("classes", "schoolid", school.id());
        assertEquals("初一(6)班", created.s("name"));
        assertEquals("7", created.s("grade"));
        assertJoined("school_b", created.id());

        // The schools screen stays open behind, so its adding row is clicked again. A second
        // school with the same name is refused and is not stored twice.
        add = addDialog(schools, R.id.school_list, ADD_SCHOOL);
        ((TextView) add.findViewById(R.id.school_name_info)).setText("海淀外国语学校");
        add.findViewById(R.id.create_school_bt).performClick();
        Host.waitFor(() -> "创建失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Store.all("schools", "name", "海淀外国语学校").size());

        // An existing school picked after one was created shows its own classes.
        Activity existing = Steps.pick(schools, R.id.school_list, "人大附中");
        Host.waitFor(() -> Steps.rows(existing, R.id.class_list).size() > 1);
        assertEquals(Arrays.asList("初一(1)班", "初一(2)班", ADD_CLASS), Steps.rows(existing, R.id.class_list));
    }

    @Test
    public void searchByNameSaysWhenNothingMatchesThenAddsAClass() {
        Activity way = Steps.click(Steps.register("school_c", "张三", false), R.id.seventh_bt);
        Activity search = Steps.click(way, R.id.search_by_school);
        Steps.type(search, R.id.et_search_key, "不存在");
        search.findViewById(R.id.search_bt).performClick();
        // With no match, the list is hidden and no_data is shown instead.
        Host.waitFor(() -> search.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.school_lv).getVisibility());

        Steps.type(search, R.id.et_search_key, "上海");
        search.findViewById(R.id.search_bt).performClick();
        Host.waitFor(() -> search.findViewById(R.id.school_lv).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("上海中学"), Steps.rows(search, R.id.school_lv));

        Activity classes = Steps.pick(search, R.id.school_lv, "上海中学");
        assertEquals("上海中学", ((TextView) classes.findViewById(R.id.school_name)).getText().toString());
        Host.waitFor(() -> classes.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // With no classes, this screen offers create_bt instead of an adding row, and the dialog
        // it opens is taken as the latest one shown.
        classes.findViewById(R.id.create_bt).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.class_name_info)).setText("初一(1)班");
        add.findViewById(R.id.create_class_bt).performClick();
        assertTrue(Host.follow(classes) instanceof SetPhotoActivity);
        Store.Rec created = Store.find("classes", "schoolid", Store.find("schools", "name", "上海中学").id());
        assertEquals("初一(1)班", created.s("name"));
        // The grade is again "7", from the seventh button.
        assertEquals("7", created.s("grade"));
        assertJoined("school_c", created.id());
    }

    @Test
    public void findsAClassByItsNumber() {
        Activity way = Steps.click(Steps.register("school_d", "张三", false), R.id.seventh_bt);
        Activity search = Steps.click(way, R.id.search_by_class);
        TextView found = (TextView) search.findViewById(R.id.class_name);
        Steps.type(search, R.id.et_search_key, "99");
        search.findViewById(R.id.search_bt).performClick();
        // An unknown number shows a message in the result row, and clicking that row opens
        // nothing; Host.frame lets pending work run before the check.
        Host.waitFor(() -> "未查找到相应班级".equals(found.getText().toString()));
        search.findViewById(R.id.class_layout).performClick();
        Host.frame();
        assertNull(shadowOf(search).getNextStartedActivity());

        Steps.type(search, R.id.et_search_key, "603");
        search.findViewById(R.id.search_bt).performClick();
        // A found class shows as its place and class names joined by dashes, and its row then
        // opens the photo step.
        Host.waitFor(() -> "北京-北京市-初二(1)班".equals(found.getText().toString()));
        assertTrue(Steps.click(search, R.id.class_layout) instanceof SetPhotoActivity);
        assertJoined("school_d", "603");
    }

    /** Clicks the list's adding row and returns the dialog that it opens. */
    private static Dialog addDialog(Activity screen, int listId, String row) {
        Steps.clickRow(screen, listId, row);
        // getLatestDialog returns the most recently shown dialog, so the row click must have shown
        // one.
        return ShadowDialog.getLatestDialog();
    }

    private static String toastAfter(Dialog dialog, int buttonId) {
        // Reset first, so the text returned comes from this click and not from an earlier toast.
        ShadowToast.reset();
        dialog.findViewById(buttonId).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user is stored in the class, set up as a student. */
    private static void assertJoined(String account, String classId) {
        Store.Rec user = Store.find("users", "username", account);
        // Polls until the status is "1" (a new user has "0", as RegisterTest checks) before
        // comparing classid.
        Host.waitFor(() -> "1".equals(user.s("status")));
        assertEquals(classId, user.s("classid"));
    }
}
