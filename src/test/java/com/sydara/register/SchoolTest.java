package com.sydara.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ListView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.register.activity.SetPhotoActivity;
import com.sydara.server.Store;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding the school and the class: by place, by school name and by class number. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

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
        Host.waitFor(() -> ((ListView) provinces.findViewById(R.id.province_lv)).getAdapter() != null);
        Activity areas = Steps.pick(provinces, R.id.province_lv, "北京");
        Activity places = Steps.pick(areas, R.id.area_list, "北京市");
        Activity schools = Steps.pick(places, R.id.place_list, "海淀区");
        Host.waitFor(() -> ((ListView) schools.findViewById(R.id.school_list)).getAdapter() != null);
        return schools;
    }

    @Test
    public void placeSchoolThenAClassOfTheGradeInTheGallery() {
        Activity schools = schools("school_a", R.id.eighth_bt);
        assertEquals(Arrays.asList("北京市第一中学", "人大附中", ADD_SCHOOL), Steps.rows(schools, R.id.school_list));

        Activity classes = Steps.pick(schools, R.id.school_list, "北京市第一中学");
        Gallery gallery = (Gallery) classes.findViewById(R.id.class_lvl_gy);
        Host.waitFor(() -> Steps.rows(classes, R.id.class_list).size() > 1);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(Arrays.asList("初二(1)班", ADD_CLASS), Steps.rows(classes, R.id.class_list));
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        Host.waitFor(() -> Steps.rows(classes, R.id.class_list).size() > 2);
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(Arrays.asList("初一(1)班", "初一(2)班", ADD_CLASS), Steps.rows(classes, R.id.class_list));

        Activity photo = Steps.pick(classes, R.id.class_list, "初一(2)班");
        assertTrue(photo instanceof SetPhotoActivity);
        Store.Rec user = Store.find("users", "username", "school_a");
        Host.waitFor(() -> "1".equals(user.s("status")));
        assertEquals("2", user.s("classid"));
    }
}
