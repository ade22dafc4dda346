/*
 * Drives the identity step of registration under Robolectric and checks the user record left in
 * Store. qqLogin() clears every openid, goes through a QQ login to the binding screen, and binds
 * an account or creates one, which leads to the identity step. identity() registers a teacher and
 * then runs that QQ login on the same login screen. place() picks a row on the identity step and
 * then Beijing, its city and Haidian in turn, and returns the screen that follows: the school
 * list, or the grade list for a teacher outside schools. Each test then goes on to classes or
 * grades and subjects, and checks the stored status, class, subjects and place.
 */
package com.sydara.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.register.activity.ChooseIdentityActivity;
import com.sydara.register.activity.SetPhotoActivity;
import com.sydara.server.Store;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Set-ups that start at the identity step (after a QQ login): a student's, and a teacher's with the
 * grade or class and then the subjects taught.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    /** Logs in by QQ and binds the QQ user to the account, or creates it if asked. */
    private static ChooseIdentityActivity qqLogin(Activity login, String account, boolean create) {
        // With openid removed from every user, no account is bound to the QQ user, so the login
        // goes on to the binding screen.
        for (Store.Rec user : Store.table("users")) {
            user.remove("openid");
        }
        login.findViewById(R.id.tv_use_qq_account).performClick();
        // The login starts two screens in turn: the QQ step, then the binding screen that is used
        // below.
        Host.follow(login);
        Activity binding = Host.follow(login);
        if (create) {
            // The create option turns the binding screen into a new-account form; Host.frame lets
            // the change take effect before typing.
            binding.findViewById(R.id.unregist_qx).performClick();
            Host.frame();
        }
        Steps.type(binding, R.id.new_account_et, account);
        Steps.type(binding, R.id.new_password_et, "abc123");
        // Steps.click returns the screen that the button starts, here the identity step.
        return Steps.click(binding, R.id.bt_create);
    }

    /**
     * Registers a teacher, goes back to the login screen and binds the QQ user to the new account
     * on the QQ login; returns the identity step that the login opens for a teacher not set up.
     */
    private static ChooseIdentityActivity identity(String account) {
        Activity login = Steps.loginScreen();
        Steps.register(login, account, "王老师", true);
        return qqLogin(login, account, false);
    }

    /** Chooses the identity's row (and outside a school if asked), then the place. */
    private static <T extends Activity> T place(ChooseIdentityActivity identity, String row, boolean outside) {
        ListView list = (ListView) identity.findViewById(R.id.identity_list);
        // The row is found by its text among the laid-out rows, so callers pass the exact text
        // shown.
        list.getChildAt(Steps.rows(list).indexOf(row)).performClick();
        if (outside) {
            // The checkbox marks a teacher outside schools; the students' test shows it is hidden
            // for students.
            identity.findViewById(R.id.cb_is_school_teacher).performClick();
        }
        Activity provinces = Steps.click(identity, R.id.bt_next);
        // The provinces come from a request, so the first pick waits for the adapter.
        Host.waitFor(() -> ((ListView) provinces.findViewById(R.id.province_lv)).getAdapter() != null);
        Activity areas = Steps.pick(provinces, R.id.province_lv, "北京");
        Activity places = Steps.pick(areas, R.id.area_list, "北京市");
        return Steps.pick(places, R.id.place_list, "海淀区");
    }

    private static void waitForSubjects(Activity subjects) {
        Host.waitFor(() -> ((ListView) subjects.findViewById(R.id.subject_list)).getAdapter() != null);
        // The five subjects in this order; the stored subject numbers follow their 1-based
        // positions.
        assertEquals(Arrays.asList("语文", "数学", "英语", "物理", "化学"), Steps.rows(subjects, R.id.subject_list));
    }

    @Test
    public void studentFromQqChoosesTheStageThenPlaceSchoolAndClass() {
        ChooseIdentityActivity identity = qqLogin(Steps.loginScreen(), "qq_student", true);
        assertEquals(View.GONE, identity.findViewById(R.id.cb_is_school_teacher).getVisibility());
        assertEquals(Arrays.asList("小学生", "初中生", "高中生"), Steps.rows(identity, R.id.identity_list));
        Activity schools = place(identity, "初中生", false);
        Host.waitFor(() -> ((ListView) schools.findViewById(R.id.school_list)).getAdapter() != null);
        Activity classes = Steps.pick(schools, R.id.school_list, "人大附中");
        Host.waitFor(() -> Steps.rows(classes, R.id.class_list).contains("初一(2)班"));
        // For a student the class is the last choice, and the photo step comes next.
        assertTrue(Steps.pick(classes, R.id.class_list, "初一(2)班") instanceof SetPhotoActivity);
        Store.Rec user = Store.find("users", "username", "qq_student");
        // The status is written once the request ends, so it is waited for; 602 is the id of
        // 初一(2)班 in Store.
        Host.waitFor(() -> "1".equals(user.s("status")));
        assertEquals("602", user.s("classid"));
    }

    @Test
    public void teacherOutsideSchoolsChoosesAGradeAndUpToThreeSubjects() {
        ChooseIdentityActivity identity = identity("teacher_a");
        assertEquals(View.VISIBLE, identity.findViewById(R.id.cb_is_school_teacher).getVisibility());
        assertEquals(Arrays.asList("小学老师", "初中老师", "高中老师"), Steps.rows(identity, R.id.identity_list));
        Activity grades = place(identity, "初中老师", true);
        assertEquals("初中", ((TextView) grades.findViewById(R.id.choosed_grade)).getText().toString());
        assertEquals(Arrays.asList("初一", "初二", "初三"), Steps.rows(grades, R.id.grade_list));
        Steps.clickRow(grades, R.id.grade_list, "初二");
        Activity subjects = Steps.click(grades, R.id.bt_next);
        waitForSubjects(subjects);

        // The toast is reset, so the refusal checked next can only come from this click.
        ShadowToast.reset();
        subjects.findViewById(R.id.bt_next).performClick();
        assertEquals("请选择科目！", ShadowToast.getTextOfLatestToast());
        // The fourth pick is refused with a toast, leaving 语文, 数学 and 英语; then 数学 is taken off and
        // 物理 added.
        for (String subject : new String[] {"语文", "数学", "英语", "物理"}) {
            Steps.clickRow(subjects, R.id.subject_list, subject);
        }
        assertEquals("最多只能选择三科！", ShadowToast.getTextOfLatestToast());
        Steps.clickRow(subjects, R.id.subject_list, "数学");
        Steps.clickRow(subjects, R.id.subject_list, "物理");
        assertTrue(Steps.click(subjects, R.id.bt_next) instanceof SetPhotoActivity);

        Store.Rec user = Store.find("users", "username", "teacher_a");
        assertEquals("12", user.s("status"));
        // 语文, 英语 and 物理 sit at positions 1, 3 and 4 of the subject list, hence "1,3,4".
        assertEquals("1,3,4", user.s("subjects"));
        assertEquals("8", user.s("teachertp"));
        // The three place picks, province, city and district, are stored together in pcd.
        assertEquals("11,1101,110108", user.s("pcd"));
    }

    @Test
    public void teacherInASchoolChoosesAClassAndSubjects() {
        Activity schools = place(identity("teacher_b"), "初中老师", false);
        Host.waitFor(() -> ((ListView) schools.findViewById(R.id.school_list)).getAdapter() != null);
        Activity classes = Steps.pick(schools, R.id.school_list, "人大附中");
        Host.waitFor(() -> Steps.rows(classes, R.id.class_list).contains("初一(1)班"));
        Activity subjects = Steps.pick(classes, R.id.class_list, "初一(1)班");
        waitForSubjects(subjects);
        Steps.clickRow(subjects, R.id.subject_list, "英语");
        assertTrue(Steps.click(subjects, R.id.bt_next) instanceof SetPhotoActivity);

        Store.Rec user = Store.find("users", "username", "teacher_b");
        // Status is 11 for this teacher in a school and 12 for the teacher outside schools.
        assertEquals("11", user.s("status"));
        assertEquals("601", user.s("classid"));
        // Choosing the class also records this teacher on the class itself.
        assertEquals(user.id(), Store.get("classes", "601").s("teacher"));
        assertEquals("3", user.s("subjects"));
    }
}
