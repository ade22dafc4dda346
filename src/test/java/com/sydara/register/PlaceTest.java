/*
 * Drives the place search reached from the grade step's area button. It checks the province list
 * and its search box, then the letter strip beside the list, then the area and place lists, ending
 * on the school step with the chosen place. Screens are followed through Steps, and each list is
 * read by the first text of each of its rows.
 */
package com.sydara.register;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.register.activity.ChooseProvinceActivity;
import com.sydara.register.activity.SetSchoolActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing the province, the area and the place, from the grade step's search by area. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void provincesFilterByPinyinAndJumpByLetterThenAreaAndPlace() {
        Activity grade = Steps.register("place_a", "张三", false);
        Activity way = Steps.click(grade, R.id.seventh_bt);
        ChooseProvinceActivity provinces = Steps.click(way, R.id.search_by_area);
        // Steps.rows gives an empty list while the adapter is null, so the rows are read only once
        // it is set.
        Host.waitFor(() -> ((ListView) provinces.findViewById(R.id.province_lv)).getAdapter() != null);
        assertEquals(Arrays.asList("北京", "广东", "江苏", "上海"), Steps.rows(provinces, R.id.province_lv));

        // The search key matches pinyin as well as characters: "jiang" keeps only 江苏, "广" keeps
        // 广东, and an empty key brings back all four.
        Steps.type(provinces, R.id.et_search_key, "jiang");
        assertEquals(Arrays.asList("江苏"), Steps.rows(provinces, R.id.province_lv));
        Steps.type(provinces, R.id.et_search_key, "广");
        assertEquals(Arrays.asList("广东"), Steps.rows(provinces, R.id.province_lv));
        Steps.type(provinces, R.id.et_search_key, "");
        assertEquals(4, Steps.rows(provinces, R.id.province_lv).size());

        ListView list = (ListView) provinces.findViewById(R.id.province_lv);
        View strip = provinces.findViewById(R.id.iv_fast_control);
        // 'S' selects 上海 at index 3, and 'G', reached by moving within the same touch, selects 广东
        // at index 1.
        touch(strip, MotionEvent.ACTION_DOWN, 'S');
        assertEquals(3, list.getSelectedItemPosition());
        touch(strip, MotionEvent.ACTION_MOVE, 'G');
        assertEquals(1, list.getSelectedItemPosition());
        touch(strip, MotionEvent.ACTION_UP, 'G');
        // The same letters again, in a new touch.
        touch(strip, MotionEvent.ACTION_DOWN, 'S');
        assertEquals(3, list.getSelectedItemPosition());
        touch(strip, MotionEvent.ACTION_MOVE, 'G');
        assertEquals(1, list.getSelectedItemPosition());
        touch(strip, MotionEvent.ACTION_UP, 'G');

        Activity areas = Steps.pick(provinces, R.id.province_lv, "广东");
        assertEquals("广东", ((TextView) areas.findViewById(R.id.search_province)).getText().toString());
        assertEquals(Arrays.asList("广州市", "深圳市"), Steps.rows(areas, R.id.area_list));
        // An area picked, left and another picked: only the last counts.
        Steps.pick(areas, R.id.area_list, "广州市");
        Activity places = Steps.pick(areas, R.id.area_list, "深圳市");
        assertEquals(Arrays.asList("福田区", "南山区"), Steps.rows(places, R.id.place_list));
        SetSchoolActivity schools = Steps.pick(places, R.id.place_list, "南山区");
        assertEquals("广东深圳市南山区", ((TextView) schools.findViewById(R.id.seleced_place)).getText().toString());
        // The picks go on as one comma-separated extra, beside the shown name checked above.
        assertEquals("44,4403,440305", schools.getIntent().getStringExtra("provinceValue"));
    }

    /** Touches the letter strip at the letter's slot: the strip's 28 slots begin two early. */
    private static void touch(View strip, int action, char letter) {
        // The slot height is integer-divided first. With a height of 560 each slot is 20, and 'S',
        // which is 18 past 'A', lands at 20 × 20.25 = 405, a quarter of the way into its slot.
        float y = strip.getHeight() / 28 * (letter - 'A' + 2.25f);
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
        // Host.frame runs after each event, so the strip's response is in place before the caller
        // reads the selection.
        Host.frame();
    }
}
