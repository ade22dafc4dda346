package com.sydara.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.SydaraAppActivity;
import com.sydara.canon.CanonMianActivity;
import com.sydara.draw.activity.DrawHomePage;
import com.sydara.dynamics.activity.DynamicsHomeActivity;
import com.sydara.famous.activity.FamousHomeActivity;
import com.sydara.faq.activity.FaqHomeActivity;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.funchat.activity.FunChatHomeActivity;
import com.sydara.host.Host;
import com.sydara.login.activity.LoginActivity;
import com.sydara.login.activity.QQBindingActivity;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.messages.activity.MsgHomeActivity;
import com.sydara.myclass.activity.MyClassHomeActivity;
import com.sydara.register.activity.ChooseIdentityActivity;
import com.sydara.register.activity.SetNewGradeActivity;
import com.sydara.register.activity.SydaRaArticleActivity;
import com.sydara.server.Store;
import com.tencent.tauth.TAuthView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    /**
     * Starting the entry screen, which picks the next screen itself from the saved account and the
     * version record.
     */
    private static Activity start() {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), SydaraAppActivity.class));
    }

    private static LoginActivity loginScreen() {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String toastAfter(Activity screen, int buttonId) {
        ShadowToast.reset();
        screen.findViewById(buttonId).performClick();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startChecksTheUpdateFile() {
        // With no account saved, start-up goes to the login screen.
        assertEquals(LoginActivity.class.getName(),
                Host.nextStarted(start()).getComponent().getClassName());

        Store.Rec version = Store.get("version", "1");
        // A version record above "1" makes start-up offer an update. The content holds two items
        // joined by '#', and each is checked on its own below.
        version.with("version", "2").with("versionName", "1.1").with("content", "新的首页#更快的登录");
        try {
            start();
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.update_info) != null);
            String texts = Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
            assertTrue(texts, texts.contains("1.1"));
            assertTrue(texts, texts.contains("新的首页"));
            assertTrue(texts, texts.contains("更快的登录"));
        } finally {
            version.with("version", "1").with("versionName", "1.0").with("content", "");
        }
    }

    @Test
    public void savedAccountLogsInByItself() {
        // Logging in saves the account, so the start-up that follows skips the login screen and
        // goes straight to the hub, passing identity 1 for this user.
        Host.login("liming", "123456");
        Intent next = Host.nextStarted(start());
        assertEquals(FunctionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("identity", 0));

        // Declining a newer version goes on to the hub.
        Store.Rec version = Store.get("version", "1");
        version.with("version", "2").with("versionName", "1.1");
        try {
            Activity app = start();
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt) != null);
            // Pressing cancel declines the update.
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt).performClick();
            assertEquals(FunctionActivity.class.getName(), Host.nextStarted(app).getComponent().getClassName());
        } finally {
            version.with("version", "1").with("versionName", "1.0");
        }
    }

    @Test
    public void goodLoginOpensTheHubAndTheAccountIsOfferedAgain() {
        Activity hub = Host.login("liming", "123456");
        assertTrue(hub instanceof FunctionActivity);

        // A fresh login screen offers the saved account through its autocomplete adapter, with
        // "liming" as its first entry.
        AutoCompleteTextView account = (AutoCompleteTextView) loginScreen().findViewById(R.id.at_account);
        assertNotNull(account.getAdapter());
        assertEquals("liming", account.getAdapter().getItem(0));
    }

    @Test
    public void badLoginsAreRefused() {
        LoginActivity login = loginScreen();
        // Empty fields are refused on the screen itself, and no screen is started.
        assertEquals("用户名和密码不能为空", toastAfter(login, R.id.bt_login));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.at_account, "liming");
        type(login, R.id.password, "654321");
        assertEquals("密码不正确！", toastAfter(login, R.id.bt_login));

        // Only the account changes here; the wrong password typed above stays in its field.
        type(login, R.id.at_account, "nobody");
        assertEquals("账户不存在！", toastAfter(login, R.id.bt_login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerFromTheLoginScreen() {
        LoginActivity login = loginScreen();
        // regi switches the screen to its register form, and sydara_article then opens the article
        // screen.
        login.findViewById(R.id.regi).performClick();
        login.findViewById(R.id.sydara_article).performClick();
        Activity article = Host.follow(login);
        assertTrue(article instanceof SydaRaArticleActivity);
        assertTrue(((TextView) article.findViewById(R.id.article_content)).getText().length() > 0);

        type(login, R.id.et_register_account, "xiaohong");
        type(login, R.id.et_register_password, "abc123");
        type(login, R.id.et_confirm_password, "abc123");
        type(login, R.id.et_name, "小红");
        // The new account leads on to the grade step with identity 1, and its name is found in the
        // Store's users.
        login.findViewById(R.id.regist_bt).performClick();
        Intent next = Host.nextStarted(login);
        assertEquals(SetNewGradeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("identity", 0));
        assertEquals("小红", Store.find("users", "username", "xiaohong").s("truename"));

        // A fresh screen, set to register a teacher with the account just created. The first
        // attempt checks that mismatched passwords are refused. The second checks that the account
        // already taken is refused.
        login = loginScreen();
        login.findViewById(R.id.bt_teacher).performClick();
        type(login, R.id.et_register_account, "xiaohong");
        type(login, R.id.et_register_password, "abc123");
        type(login, R.id.et_confirm_password, "abc124");
        type(login, R.id.et_name, "小红");
        assertEquals("两次输入的密码不一致！", toastAfter(login, R.id.regist_bt));
        type(login, R.id.et_confirm_password, "abc123");
        assertEquals("账号存在", toastAfter(login, R.id.regist_bt));
    }

    @Test
    public void findPasswordSendsTheMail() {
        LoginActivity login = loginScreen();
        // The forget-password dialog is read at once, because it opens during the click.
        login.findViewById(R.id.forget_password).performClick();
        Dialog find = ShadowDialog.getLatestDialog();
        ((TextView) find.findViewById(R.id.new_account_et)).setText("liming");
        ShadowToast.reset();
        find.findViewById(R.id.confirm).performClick();
        // An address without a proper mail format fails on the screen itself, so the toast is
        // there without waiting.
        assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());

        ((TextView) find.findViewById(R.id.new_account_et)).setText("nobody@example.com");
        find.findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> "账号不存在！".equals(ShadowToast.getTextOfLatestToast()));

        // Counting the mails first lets the last assert check that exactly one mail was added.
        int mails = Store.table("mails").size();
        ((TextView) find.findViewById(R.id.new_account_et)).setText("liming@example.com");
        find.findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.email_address) != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("liming@example.com",
                ((TextView) sent.findViewById(R.id.email_address)).getText().toString());
        assertEquals(mails + 1, Store.table("mails").size());
    }

    @Test
    public void qqUserCreatesAnAccountThenLogsInByQq() {
        // With every openid removed, no account is bound to the QQ login, so it leads to the
        // binding screen.
        for (Store.Rec user : Store.table("users")) {
            user.remove("openid");
        }
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_use_qq_account).performClick();
        // The login screen starts two screens in turn: the QQ auth view first, then the binding
        // screen.
        Activity auth = Host.follow(login);
        assertTrue(auth instanceof TAuthView);
        Activity binding = Host.follow(login);
        assertTrue(binding instanceof QQBindingActivity);

        // unregist_qx switches the binding screen to creating a new account; the frame lets that
        // change run.
        binding.findViewById(R.id.unregist_qx).performClick();
        Host.frame();
        type(binding, R.id.new_account_et, "qquser");
        type(binding, R.id.new_password_et, "qq1234");
        binding.findViewById(R.id.bt_create).performClick();
        assertEquals(ChooseIdentityActivity.class.getName(),
                Host.nextStarted(binding).getComponent().getClassName());

        // This second QQ login finds the openid now bound to "qquser", so after the auth view it
        // goes to the grade step.
        login = loginScreen();
        login.findViewById(R.id.tv_use_qq_account).performClick();
        Host.follow(login);
        Intent next = Host.nextStarted(login);
        assertEquals(SetNewGradeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void qqUserBindsAnExistingAccount() {
        for (Store.Rec user : Store.table("users")) {
            user.remove("openid");
        }
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_use_qq_account).performClick();
        Host.follow(login);
        Activity binding = Host.follow(login);
        // "wangfang" exists in the Store, so this wrong password is refused with a binding
        // failure.
        type(binding, R.id.new_account_et, "wangfang");
        type(binding, R.id.new_password_et, "000000");
        ShadowToast.reset();
        binding.findViewById(R.id.bt_create).performClick();
        Host.waitFor(() -> "绑定失败！账号不存在。".equals(ShadowToast.getTextOfLatestToast()));

        type(binding, R.id.new_password_et, "123456");
        binding.findViewById(R.id.bt_create).performClick();
        // The right password binds the account and opens the hub. The openid then stored on
        // wangfang's record finds that same record again.
        assertTrue(Host.follow(binding) instanceof FunctionActivity);
        assertEquals(Store.find("users", "username", "wangfang"),
                Store.find("users", "openid", Store.find("users", "username", "wangfang").s("openid")));
    }

    @Test
    public void theHubOpensEachSection() {
        FunctionActivity hub = Host.login("liming", "123456");
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        // Listed in grid order: position i must open sections[i], and the count check makes sure
        // no section is left untested.
        Class<?>[] sections = { FaqHomeActivity.class, FunChatHomeActivity.class, MsgHomeActivity.class,
                FriendsHomePageActivity.class, DynamicsHomeActivity.class, MyClassHomeActivity.class,
                FamousHomeActivity.class, DrawHomePage.class, CanonMianActivity.class };
        assertEquals(sections.length, grid.getAdapter().getCount());
        for (int i = 0; i < sections.length; i++) {
            // Clicking by position with a null view is enough for the grid's listener, which gets
            // i as both position and id.
            grid.performItemClick(null, i, i);
            assertEquals(sections[i].getName(),
                    shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        GridView footer = (GridView) hub.findViewById(R.id.footer_bar);
        // The footer's first item opens the user's own home page, passing the user's Store record
        // id as userId.
        footer.performItemClick(null, 0, 0);
        Intent own = shadowOf(hub).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(Store.find("users", "username", "liming").id(), own.getStringExtra("userId"));
    }
}
