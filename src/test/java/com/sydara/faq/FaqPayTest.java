/*
 * Drives the purchase of emergency questions through Robolectric screens. With none left, the
 * hub's emergency entry opens the package list. A package opens its payment screen, which pays
 * either through the stubbed Alipay service or from the site balance behind a password dialog. The
 * helpers packages, choose and balance are chained in that order, and each returns the next screen
 * once its data has loaded. Server state is read and changed directly through Store records and
 * FaqRoutes, so a test can set a password or money between screen steps.
 */
package com.sydara.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.stub.PayService;
import com.sydara.R;
import com.sydara.faq.activity.FaqEmeQuestionActivity;
import com.sydara.faq.activity.FaqPayActivity;
import com.sydara.faq.activity.FaqPayTypeActivity;
import com.sydara.faq.activity.FaqSendQuestionActivity;
import com.sydara.host.Host;
import com.sydara.server.FaqRoutes;
import com.sydara.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Emergency questions are paid: with none left the user buys a package, through Alipay or from
 * the site balance behind the payment password. Only this test's own calls pay or credit.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqPayTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @After
    public void tearDown() {
        // PayService keeps its paid flag in a static, so a test that set it true would otherwise
        // leave later tests paying without being asked.
        PayService.setPaid(false);
    }

    @Test
    public void anEmergencyQuestionNeedsAPaidPackage() {
        Store.Rec user = Faq.newUser("faqbuyer");
        FaqPayActivity packages = packages("faqbuyer");
        ListView lv = (ListView) packages.findViewById(R.id.pay_listview);
        // Rows are built straight from the adapter. The first package grants 5 emergency questions
        // with no bonus, and the second grants 20 with 5 more given on top.
        assertEquals("[体验套餐, 紧急数：5次, 优惠：无]", Host.texts(lv.getAdapter().getView(0, null, lv)).toString());
        assertEquals("[优惠套餐, 紧急数：20次, 优惠：送5次]", Host.texts(lv.getAdapter().getView(1, null, lv)).toString());
        FaqPayTypeActivity pay = choose(packages, 0);

        // Alipay answers unpaid: nothing is granted and the user stays.
        pay.findViewById(R.id.pay_btn).performClick();
        // The stub answers unpaid first, so the screen only shows a toast, and it must neither
        // finish nor credit anything.
        Host.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // The order string handed to the Alipay stub names the chosen package as its subject.
        assertTrue(PayService.getLastOrder().contains("subject=\"体验套餐\""));
        assertEquals(0, FaqRoutes.emergency(user));

        PayService.setPaid(true);
        pay.findViewById(R.id.pay_btn).performClick();
        FaqEmeQuestionActivity bought = Host.follow(pay);
        // Once paid, the first package credits its 5 questions, and the screen moves on to the
        // emergency screen that shows the confirmation.
        assertEquals(5, FaqRoutes.emergency(user));
        Host.waitFor(() -> "充值成功，当前紧急数为5次".equals(FaqAskTest.text(bought, R.id.pay_ok_txt)));

        bought.findViewById(R.id.pay_ok_btn).performClick();
        FaqSendQuestionActivity ask = Host.follow(bought);
        assertEquals("紧急提问", FaqAskTest.text(ask, R.id.send_title));
        FaqAskTest.choose(ask, "数学");
        ((EditText) ask.findViewById(R.id.qt_title)).setText("明天考试，因式分解怎么做");
        ((EditText) ask.findViewById(R.id.msg)).setText("x²-5x+6 怎么分解？");
        ask.findViewById(R.id.send_bt).performClick();
        FaqEmeQuestionActivity sent = Host.follow(ask);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.ok_lay).getVisibility());
        // The stored question carries qtype "1", the value asserted for a question sent through
        // the emergency path.
        assertEquals("1", Store.find("faqs", "title", "明天考试，因式分解怎么做").s("qtype"));
        // Sending spent one question: 5 - 1 = 4.
        assertEquals(4, FaqRoutes.emergency(user));
    }

    @Test
    public void theBalancePaysOnlyWithItsPasswordAndEnoughMoney() {
        Store.Rec user = Faq.newUser("faqsaver");
        FaqPayTypeActivity pay = choose(packages("faqsaver"), 1);
        // Picks the balance option before pressing pay. The record has no payment password, so no
        // dialog opens, only a toast.
        pay.findViewById(R.id.pay_qx_lay).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        Host.waitFor(() -> "您还未设置支付密码，请登录趣学网设置支付密码".equals(ShadowToast.getTextOfLatestToast()));

        // The user sets a payment password on the web site: a wrong one is refused, and the
        // balance is empty.
        user.put("paypass", "654321");
        // The password is set on the record directly, so the next press opens the dialog, which is
        // awaited until it shows a balance of 0.
        Dialog dialog = balance(pay, "余额：0");
        ((EditText) dialog.findViewById(R.id.pw_edt)).setText("111111");
        dialog.findViewById(R.id.ok_btn).performClick();
        Host.waitFor(() -> "支付密码输入错误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the dialog open for another try.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.pw_edt)).setText("654321");
        dialog.findViewById(R.id.ok_btn).performClick();
        // The password is right but the money is 0, so payment is refused and nothing is credited.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("你的趣学网余额不足"));
        assertEquals(0, FaqRoutes.emergency(user));

        user.put("money", "30");
        // The dialog is opened again so that it reads the new balance of 30 from the record.
        dialog = balance(pay, "余额：30");
        ((EditText) dialog.findViewById(R.id.pw_edt)).setText("654321");
        dialog.findViewById(R.id.ok_btn).performClick();
        Host.waitFor(pay::isFinishing);
        // Worked numbers: the second package costs 20 here, since 30 leaves 10. It grants 20
        // questions plus the gift of 5, which makes 25.
        assertEquals("支付成功,您当前余额为：10", ShadowToast.getTextOfLatestToast());
        // The payment screen finishes with result code 100 for the screen that started it.
        assertEquals(100, shadowOf(pay).getResultCode());
        assertEquals(25, FaqRoutes.emergency(user));
        assertEquals(10, FaqRoutes.money(user));
    }

    /** From the hub, an emergency question with none left leads to the packages. */
    static FaqPayActivity packages(String username) {
        FaqEmeQuestionActivity none = Host.launch(FaqAskTest.kind(Faq.open(username), R.id.emergency_questions_btn));
        // A new user has no emergency questions, so the no-count layout shows, with its button to
        // the packages.
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_count_lay).getVisibility());
        none.findViewById(R.id.to_pay_btn).performClick();
        FaqPayActivity packages = Host.follow(none);
        ListView lv = (ListView) packages.findViewById(R.id.pay_listview);
        // The package list fills asynchronously, so waiting on its adapter keeps later getView
        // calls from meeting a null adapter.
        Host.waitFor(() -> lv.getAdapter() != null);
        assertEquals("有效期：30天", FaqAskTest.text(packages, R.id.pay_type_txt));
        return packages;
    }

    /** Taps the package at the position; its payment screen. */
    static FaqPayTypeActivity choose(FaqPayActivity packages, int position) {
        ListView lv = (ListView) packages.findViewById(R.id.pay_listview);
        // A row built fresh by getView is clicked directly. This relies on the adapter putting a
        // click listener on the row view itself, not on the ListView's item listener.
        lv.getAdapter().getView(position, null, lv).performClick();
        return Host.follow(packages);
    }

    /** Pays from the balance: the password dialog, once it shows the balance. */
    static Dialog balance(FaqPayTypeActivity pay, String shown) {
        pay.findViewById(R.id.pay_btn).performClick();
        // Waits for a dialog that is showing and has the user_money view, so only the password
        // dialog passes.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.user_money) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(shown, ((TextView) dialog.findViewById(R.id.user_money)).getText().toString());
        return dialog;
    }
}
