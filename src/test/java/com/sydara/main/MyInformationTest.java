/*
 * Covers the details tab, position 3 of a home page's bar, which info() opens and waits on until
 * the name has loaded. The owner edits the summary, e-mail, QQ and birthday through the row
 * dialogs, and edit() waits for the save toast after each one. Reopening the tab then shows the
 * new values, and the users table holds the new e-mail. On another user's page the editing rows
 * are hidden and the summary row opens no dialog.
 */
package com.sydara.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.main.activity.MyInformationActivity;
import com.sydara.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInformationTest {

    /** The owner edits the summary, e-mail, QQ and birthday; the page shows them after a reload. */
    @Test
    public void ownerEditsTheDetails() {
        Pages.login("wangfang");
        // 100002 is wangfang herself; isFriend is left null for one's own page.
        MyHomePageActivity page = Pages.page("100002", null);
        MyInformationActivity info = info(page);
        assertEquals("wangfang", Pages.text(info, R.id.account_info));
        assertEquals("王芳", Pages.text(info, R.id.name_info));
        assertEquals("女", Pages.text(info, R.id.sex));

        edit(info, R.id.summary_layout, "每天进步一点点");
        edit(info, R.id.email_layout, "wangfang@school.example");
        edit(info, R.id.qq_count_layout, "10086");
        // The birthday dialog opens on 15 June 1990; confirming it unchanged saves that day.
        ShadowToast.reset();
        info.findViewById(R.id.birthday_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        info = info(page);
        assertEquals("每天进步一点点", Pages.text(info, R.id.summary));
        assertEquals("wangfang@school.example", Pages.text(info, R.id.email));
        assertEquals("10086", Pages.text(info, R.id.qq_account));
        // The birthday is shown as year, month and day with two-digit month and day.
        assertEquals("1990年06月15日", Pages.text(info, R.id.birthday));
        // The e-mail is also checked on the server side, in the users record.
        assertEquals("wangfang@school.example", Store.get("users", "100002").s("email"));

        // The dialog is opened before the reset, but the reset still comes before the confirm, so
        // only this save's toast can match.
        info.findViewById(R.id.birthday_layout).performClick();
        ShadowToast.reset();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_pick)).updateDate(2001, 2, 9);
        dialog.findViewById(R.id.confirm_bt).performClick();
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2001年03月09日", Pages.text(info(page), R.id.birthday));
    }

    /** Another user's details show without the rows the owner edits. */
    @Test
    public void othersDetailsHaveNoEditingRows() {
        Pages.login("wangfang");
        MyInformationActivity info = info(Pages.page("100001", "1"));
        assertEquals("李明", Pages.text(info, R.id.name_info));
        assertEquals("男", Pages.text(info, R.id.sex));
        assertEquals("北京北京市海淀区", Pages.text(info, R.id.city));
        assertEquals("第一中学", Pages.text(info, R.id.school));
        // Birthday, e-mail, QQ, the basic-info row and the summary icon are all editing aids that
        // only the owner sees.
        for (int id : new int[] { R.id.basic_info, R.id.birthday_layout, R.id.email_layout,
                R.id.qq_count_layout, R.id.summary_icon }) {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
        // If the latest dialog is the same before and after the click, the summary row opened
        // none.
        Dialog before = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.summary_layout).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** Opens the page's details tab, once they have loaded. */
    private static MyInformationActivity info(MyHomePageActivity page) {
        Pages.clickItem((GridView) page.findViewById(R.id.footer_grid), 3);
        MyInformationActivity info = (MyInformationActivity) Pages.tab(page);
        // name_info is empty until the details load, so a non-empty name means the fields are
        // filled in.
        Host.waitFor(() -> Pages.text(info, R.id.name_info).length() > 0);
        return info;
    }

    /** Taps the row, types the text into its dialog and confirms; waits for the save. */
    private static void edit(MyInformationActivity info, int row, String text) {
        // The reset comes before the click so the wait matches only this save's toast.
        ShadowToast.reset();
        info.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText(text);
        dialog.findViewById(R.id.confirm_bt).performClick();
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
