package com.sydara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.LeaveMessageActivity;
import com.sydara.main.activity.MyDynamicActivity;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.main.activity.MyInformationActivity;
import com.sydara.main.activity.VisitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyHomePageTest {

    @After
    public void settle() {
        Pages.settle();
    }

    /** The hub's footer opens one's own page; its bottom bar reaches each of its screens. */
    @Test
    public void ownPageFromTheHub() {
        FunctionActivity hub = Pages.login("liming");
        Pages.clickItem((GridView) hub.findViewById(R.id.footer_bar), 0);
        Intent intent = Host.nextStarted(hub);
        assertEquals(MyHomePageActivity.class.getName(), intent.getComponent().getClassName());
        MyHomePageActivity page = Host.launch(intent);
        Host.waitFor(() -> Pages.tab(page) != null);
        assertEquals("李明", Pages.text(page, R.id.friend_name));
        assertEquals(View.GONE, page.findViewById(R.id.friend_func_layout).getVisibility());
        assertTrue(Pages.tab(page) instanceof MyDynamicActivity);
        Class<?>[] screens = { LeaveMessageActivity.class, VisitorActivity.class,
                MyInformationActivity.class, MyDynamicActivity.class };
        GridView bar = (GridView) page.findViewById(R.id.footer_grid);
        for (int i = 0; i < 4; i++) {
            Pages.clickItem(bar, (i + 1) % 4);
            assertEquals(screens[i], Pages.tab(page).getClass());
        }
    }

    /** Another user's page, opened as the friend list opens it, shows that user's summary. */
    @Test
    public void friendsPage() {
        Pages.login("wangfang");
        MyHomePageActivity page = Pages.page("1", "1");
        assertEquals("李明", Pages.text(page, R.id.friend_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.friend_func_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.add_friend).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.manage_friend).getVisibility());
    }
}
