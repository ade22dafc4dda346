/*
 * Checks the registration form. A valid form stores the user and opens the grade step, while each
 * invalid form, and an account already taken, shows its own toast and stores nothing. Each test
 * opens the form through the login screen, and fill sets all four fields before each click.
 */
package com.sydara.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.register.activity.RegisterActivity;
import com.sydara.register.activity.SetNewGradeActivity;
import com.sydara.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The registration screen, reached from the login screen's register button. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void registersLogsInAndOpensTheGradeStep() {
        RegisterActivity register = registerScreen();
        fill(register, "newcomer", "abc123", "abc123", "小红");
        register.findViewById(R.id.regist_bt).performClick();

        // Host.nextStarted yields the screen that the click opened, and it must be the grade step.
        Intent next = Host.nextStarted(register);
        assertEquals(SetNewGradeActivity.class.getName(), next.getComponent().getClassName());
        Store.Rec user = Store.find("users", "username", "newcomer");
        assertEquals("小红", user.s("truename"));
        // A new user's status is "0"; SchoolTest's assertJoined waits for "1" once a class is
        // joined.
        assertEquals("0", user.s("status"));
    }

    @Test
    public void refusesEmptyFieldsMismatchesAndTakenAccounts() {
        RegisterActivity register = registerScreen();
        // Each row holds the account, password, repeat, name and the toast expected; each row
        // breaks one rule of an otherwise valid form.
        String[][] forms = {
            {"", "abc123", "abc123", "小红", register.getString(R.string.account_tip)},
            {"reg_xiaolan", "", "abc123", "小兰", register.getString(R.string.password_tip)},
            {"reg_xiaolan", "abc123", "", "小兰", register.getString(R.string.password_tip)},
            {"reg_xiaolan", "abc123", "abc124", "小兰", "两次输入的密码不一致！"},
            {"reg_xiaolan", "abc123", "abc123", "", register.getString(R.string.real_name_tip)},
            {"reg_xiaolan", "abc", "abc", "小兰", "密码长度必须为6-20位"},
            {"reg_xiaolan", "abc123", "abc123", "lan", "姓名请输入中文"},
        };
        for (String[] form : forms) {
            fill(register, form[0], form[1], form[2], form[3]);
            register.findViewById(R.id.regist_bt).performClick();
            assertEquals(form[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused forms may have stored the account.
        assertNull(Store.find("users", "username", "reg_xiaolan"));

        fill(register, "liming", "abc123", "abc123", "李明");
        register.findViewById(R.id.regist_bt).performClick();
        // liming already exists, so the refusal comes back as a toast, which is waited for rather
        // than read at once.
        Host.waitFor(() -> "邮箱存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        // The existing record keeps its own password, not the form's abc123.
        assertEquals("123456", Store.find("users", "username", "liming").s("password"));
    }

    /** The login screen's register button, below its login form. */
    private static RegisterActivity registerScreen() {
        Activity login = Steps.loginScreen();
        // The logi view is clicked before bt_register, in the same order that Steps.register uses.
        login.findViewById(R.id.logi).performClick();
        return Steps.click(login, R.id.bt_register);
    }

    /**
     * Sets every field on each call, so a row never keeps a value from the row before it.
     */
    private static void fill(Activity a, String account, String password, String repeat, String name) {
        ((EditText) a.findViewById(R.id.et_register_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_register_password)).setText(password);
        ((EditText) a.findViewById(R.id.et_confirm_password)).setText(repeat);
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
    }
}
