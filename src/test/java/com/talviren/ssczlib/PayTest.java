/*
 * Drives the recharge and withdrawal screens with Robolectric against a local HTTP server started
 * for each test. Each test checks what the screens show, the toasts they raise, and the balance
 * that PayApi reports afterwards. The recharge and withdrawal helpers sign a user up and return a
 * screen whose lists are already filled. next, click and dialog wait for a started activity, click
 * a visible label, or find a shown dialog fragment. PostingWebView takes over WebView.postUrl so
 * that a test can read the last posted URL and body. withdraw100 is public and static, so other
 * test classes can call it.
 */
package com.talviren.ssczlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.ssczlib.api.LotteryUserApi;
import com.talviren.ssczlib.api.PayApi;
import com.talviren.ssczlib.module.chongzhi.activity.ChongZhiActivity;
import com.talviren.ssczlib.module.chongzhi.activity.NormalPayActivity;
import com.talviren.ssczlib.module.chongzhi.activity.RenGongActivity;
import com.talviren.ssczlib.module.chongzhi.activity.ShowBigImgActivity;
import com.talviren.ssczlib.module.chongzhi.bank.BankSelectDialog;
import com.talviren.ssczlib.module.tikuan.activity.SheZhiMiMaActivity;
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity;
import com.talviren.ssczlib.module.tikuan.dialog.AddBankCardDialog;
import com.talviren.ssczlib.module.tikuan.dialog.ConfirmDialog;
import com.talviren.ssczlib.module.tikuan.dialog.PwdInputDialog;
import com.talviren.ssczlib.network.RetrofitClient;
import com.talviren.ssczlib.session.UserSession;
import com.talviren.ttzc.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import stubserver.LotteryRoutes;
import stubserver.StandInServer;

import static com.talviren.ssczlib.LobbyTest.filled;
import static com.talviren.ssczlib.LobbyTest.home;
import static com.talviren.ttzc.StandIn.open;
import static com.talviren.ssczlib.LobbyTest.text;
import static com.talviren.ssczlib.LobbyTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: recharge (L8) and withdrawal (L9) from the lottery lobby against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Started in start and stopped in stop, so each test has its own server.
     */
    private StandInServer server;

    /** Robolectric's WebView keeps no posted page: this one keeps the last postUrl. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so a test can read it without reaching the shadow instance. Only the latest call
         * is kept.
         */
        static String url;
        /**
         * The post data is decoded as UTF-8 so that tests can search it as a form-encoded string.
         */
        static String body;

        @Implementation
        protected void postUrl(String u, byte[] postData) {
            url = u;
            body = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /**
     * Each test gets a fresh server, reset route state and a logged-out session, so users, orders
     * and balances do not carry over from one test to the next.
     */
    @Before
    public void start() throws Exception {
        server = StandIn.start();
        LotteryRoutes.reset();
        UserSession.INSTANCE.logout();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The recharge screen opened from the lobby's 充值, once its channels and amounts are in. */
    static ActivityController<ChongZhiActivity> recharge(String user) throws Exception {
        StandIn.signedUp(user);
        // setup runs create, start and resume, so the lobby's views exist before the click.
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        // Under Robolectric the click only queues the started intent. The next step builds the
        // recharge screen from that intent.
        home(main).findViewById(R.id.tvCharge).performClick();
        ActivityController<ChongZhiActivity> cz = Robolectric.buildActivity(ChongZhiActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        View root = cz.get().findViewById(R.id.rvChongZhi);
        // The channel labels and the amount grid both come from server replies. Until both are in,
        // a click on a channel or an amount would find no view.
        StandIn.waitFor(() -> StandIn.findText(root, "在线支付") != null && ((RecyclerView) root.findViewById(R.id.rvJinE)).getAdapter() != null);
        filled(cz.get().getWindow().getDecorView(), R.id.rvChongZhi, 3);
        return cz;
    }

    /** The withdrawal screen of a user with 300, the PIN abc123 and one card, once the card shows. */
    static ActivityController<TiKuanActivity> withdrawal(String user) throws Exception {
        StandIn.signedUp(user);
        // Starts the balance at 300, so withdrawing 100 leaves 200.
        StandIn.paid(300);
        LotteryUserApi api = RetrofitClient.INSTANCE.createService(LotteryUserApi.class);
        // The PIN and the card are created through the API rather than through the screens, so the
        // withdrawal screen opens with both already in place. blockingFirst waits for each reply.
        api.addPincode("abc123", "abc123").blockingFirst();
        api.addCard("ICBC", "李四", "6222111122223333", "工商银行").blockingFirst();
        // Sets the session flag directly so that it matches the PIN just stored on the server.
        UserSession.INSTANCE.setPinCodeSet(true);
        ActivityController<TiKuanActivity> tk = Robolectric.buildActivity(TiKuanActivity.class).setup();
        // Waits for the card list to fill before returning, so callers can click its rows at once.
        filled(tk.get().getWindow().getDecorView(), R.id.rvBankCardList, 3);
        return tk;
    }

    /**
     * True if any fragment in the support manager is an instance of cls. After recreate, this
     * checks that a dialog was not restored.
     */
    static boolean has(FragmentActivity host, Class<?> cls) {
        return host.getSupportFragmentManager().getFragments().stream().anyMatch(cls::isInstance);
    }

    /** The screen that from starts, once a request's answer has started it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // The activity is started only after a network reply, hence the wait. peek leaves the
        // intent queued so that open can still read it.
        StandIn.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(from, cls);
    }

    /**
     * Clicks the view that shows text. When that view is not clickable, its parent is clicked
     * instead, as in list rows where the whole item takes the click.
     */
    public static void click(View root, String text) {
        // findText returns null when no view shows the text, and the next line then throws a
        // NullPointerException.
        View v = StandIn.findText(root, text);
        (v.isClickable() ? v : (View) v.getParent()).performClick();
    }

    /**
     * Waits until a fragment of cls has a view. It then returns the view of the last matching
     * fragment, so after a recreate the newest instance is used.
     */
    static <T extends DialogFragment> View dialog(FragmentActivity host, Class<T> cls) throws Exception {
        StandIn.waitFor(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(f -> cls.isInstance(f) && f.getView() != null));
        return host.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).reduce((a, b) -> b).get().getView();
    }

    @Test
    public void manualTransferCreatesAnUnpaidOrderAndShowsTheAccountToPay() throws Exception {
        ChongZhiActivity cz = recharge("pay1").get();
        View root = cz.findViewById(R.id.rvChongZhi);
        // The amount field starts at 100 before any choice is made.
        assertEquals("100", ((EditText) root.findViewById(R.id.etJine)).getText().toString());
        // Choosing 500 and the bank transfer channel. The order later credits exactly this 500.
        click(root, "500元");
        click(root, "银行转账");
        click(root, "下一步");
        RenGongActivity rg = next(cz, RenGongActivity.class);
        StandIn.waitFor(() -> rg.findViewById(R.id.tvOrderSn) != null);
        assertEquals("账号：6222000000000000000", text(rg.getWindow().getDecorView(), R.id.tvBankCard));
        // The order number is read from its label by dropping the prefix. It is then typed as the
        // remark and used to mark the order paid.
        String sn = text(rg.getWindow().getDecorView(), R.id.tvOrderSn).replace("订单号：", "");
        rg.findViewById(R.id.ivQrCode).performClick();
        // Tapping the QR image only starts the enlarged-image screen. getNextStartedActivity also
        // takes that intent off the queue.
        assertEquals(ShowBigImgActivity.class.getName(), shadowOf(rg).getNextStartedActivity().getComponent().getClassName());

        rg.findViewById(R.id.btnNext).performClick();
        // The empty form is refused at once with a toast, before any request is made.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        View form = rg.findViewById(R.id.llCunKuanXinXi);
        ((EditText) ((View) StandIn.findText(form, "存款人姓名").getParent()).findViewById(R.id.tvValue)).setText("张三");
        ((EditText) ((View) StandIn.findText(form, "备注").getParent()).findViewById(R.id.tvValue)).setText(sn);
        rg.findViewById(R.id.btnNext).performClick();
        StandIn.waitFor(rg::isFinishing);
        assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
        // Marking the order paid on the server is what credits the money. Until then the order
        // stays unpaid.
        assertTrue(LotteryRoutes.markRechargePaid(sn));
        PayApi api = RetrofitClient.INSTANCE.createService(PayApi.class);
        // The balance goes from 0 to 0 + 500 = 500, compared within 0.001.
        assertEquals(500f, api.getPayBalance().blockingFirst().getData().getBalanceResult().getBalance(), 0.001f);
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void webPayAsksForABankAndPostsItsFormToTheWebView() throws Exception {
        // The plus sign in the name is checked further down, after the posted body is parsed.
        ChongZhiActivity cz = recharge("pay+2").get();
        View root = cz.findViewById(R.id.rvChongZhi);
        ((EditText) root.findViewById(R.id.etJine)).setText("");
        click(root, "下一步");
        // With the amount cleared, the next button is refused before any dialog appears.
        assertEquals("选择或输入充值金额", ShadowToast.getTextOfLatestToast());

        click(root, "在线支付");
        ((EditText) root.findViewById(R.id.etJine)).setText("200");
        click(root, "下一步");
        // Online pay with an amount first asks for a bank in BankSelectDialog.
        View banks = dialog(cz, BankSelectDialog.class);
        filled(banks, R.id.rvBanks, 3);
        click(banks, "建设银行");
        click(banks, "完成");
        NormalPayActivity pay = next(cz, NormalPayActivity.class);
        assertEquals("https://web.paysite.example/api/lottery/pay/submit", PostingWebView.url);
        // The fields are matched as substrings bounded by & so that neighbouring fields delimit
        // them. The body itself serves as the failure message.
        assertTrue(PostingWebView.body, PostingWebView.body.contains("money=200&channel=2&showNum=2&"));
        assertTrue(PostingWebView.body, PostingWebView.body.contains("&bank=CCB&") && PostingWebView.body.contains("&sid=" + UserSession.INSTANCE.getSid()));
        // The username is compared through StandInServer.parseQuery rather than as a substring,
        // because a form body may carry the plus sign encoded.
        assertEquals("pay+2", StandInServer.parseQuery(PostingWebView.body).get("username"));
        // The pay screen stays open after posting its form.
        assertFalse(pay.isFinishing());
    }

    /** A pay page's link to an app (intent:) opens as a browser opens it. */
    @Test
    public void payPageOpensAnAppLinkAsABrowserDoes() {
        // Built straight from an intent with url and title extras; no server call is involved.
        Intent jd = new Intent(RuntimeEnvironment.getApplication(), NormalPayActivity.class).putExtra("url", "https://h5pay.jd.com/jdpay/pay").putExtra("title", "在线支付");
        NormalPayActivity pay = Robolectric.buildActivity(NormalPayActivity.class, jd).setup().get();
        WebView web = pay.findViewById(R.id.wvContent);
        // A true result means the screen handles the intent: link itself. The activity it starts
        // carries the browsable category.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://pay?order=1#Intent;scheme=wallet;package=com.example.wallet;end"));
        assertTrue(shadowOf(pay).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** With no network the pay screen closes at once, though it has no page to clear. */
    @Test
    public void payScreenClosesWithNoNetwork() {
        // With the active network set to null, ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent jd = new Intent(RuntimeEnvironment.getApplication(), NormalPayActivity.class).putExtra("url", "https://h5pay.jd.com/jdpay/pay").putExtra("title", "在线支付");
        // create alone is enough: the screen is already finishing before start or any page load.
        assertTrue(Robolectric.buildActivity(NormalPayActivity.class, jd).create().get().isFinishing());
    }

    /** Recreated with their screen (rotation), dialogs whose caller's callback is gone close. */
    @Test
    public void dialogsWhoseCallbackIsGoneCloseWhenTheirScreenIsRecreated() throws Exception {
        ActivityController<ChongZhiActivity> cz = recharge("pay3");
        click(cz.get().findViewById(R.id.rvChongZhi), "在线支付");
        click(cz.get().findViewById(R.id.rvChongZhi), "下一步");
        // Waits for the dialog to be attached before recreating, so that the check below tests a
        // dialog that really existed.
        dialog(cz.get(), BankSelectDialog.class);
        // recreate destroys and rebuilds the activity. The fragment manager would normally bring
        // the dialog back, and the assertion checks that it does not.
        cz.recreate();
        assertFalse(has(cz.get(), BankSelectDialog.class));

        ActivityController<TiKuanActivity> tk = withdrawal("draw2");
        click(tk.get().findViewById(R.id.rvBankCardList), "+ 添加提款方式");
        // Opens the bank chooser from inside the add-card dialog before recreating.
        dialog(tk.get(), AddBankCardDialog.class).findViewById(R.id.tvBank).performClick();
        tk.recreate();
        assertFalse(has(tk.get(), AddBankCardDialog.class));
        // After recreation the list is refilled. Row 1, the card, offers delete, which asks for
        // confirmation through ConfirmDialog.
        filled(tk.get().getWindow().getDecorView(), R.id.rvBankCardList, 3).getChildAt(1).findViewById(R.id.tvDelete).performClick();
        dialog(tk.get(), ConfirmDialog.class);
        tk.recreate();
        assertFalse(has(tk.get(), ConfirmDialog.class));
    }

    /** The PIN box recreated with its screen (rotation) still withdraws the amount to the card it was opened for. */
    @Test
    public void pinBoxRecreatedWithItsScreenStillWithdraws() throws Exception {
        ActivityController<TiKuanActivity> tk = withdrawal("draw3");
        View list = tk.get().findViewById(R.id.rvBankCardList);
        ((EditText) list.findViewById(R.id.et_draw_money)).setText("100");
        click(list, "下一步");
        dialog(tk.get(), PwdInputDialog.class);
        tk.recreate();
        // dialog returns the latest instance, which is the one restored with the recreated screen.
        View box = dialog(tk.get(), PwdInputDialog.class);
        ((TextView) box.findViewById(R.id.pivPwd)).setText("abc123");
        box.findViewById(R.id.btnQueDing).performClick();
        StandIn.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // 300 − 100 = 200: the restored box still withdrew the amount typed before recreation.
        assertEquals(200f, RetrofitClient.INSTANCE.createService(PayApi.class).getPayBalance().blockingFirst().getData().getBalanceResult().getBalance(), 0.001f);
    }

    @Test
    public void withdrawWithANewCardAndThePinTakesTheMoneyOffTheBalance() throws Exception {
        StandIn.signedUp("draw1");
        StandIn.paid(300);
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        // No PIN is set for this user, so the withdrawal screen starts the set-PIN screen for a
        // result, which is what withdraw100 expects.
        home(main).findViewById(R.id.tvDrawMoney).performClick();
        withdraw100(open(main, TiKuanActivity.class), 200f);
    }

    /** On a withdrawal screen just opened: set the PIN, add a card, withdraw 100 with a wrong then the right PIN; left is the balance after it. */
    public static void withdraw100(TiKuanActivity tk, float left) throws Exception {
        // The intent is kept so that the PIN screen's result can be delivered against it later.
        // peek leaves it queued for open.
        Intent toPin = shadowOf(tk).peekNextStartedActivityForResult().intent;
        SheZhiMiMaActivity pin = open(tk, SheZhiMiMaActivity.class);
        type(pin, R.id.et_draw_money_password_1, "abc123");
        type(pin, R.id.et_draw_money_password_2, "abc123");
        pin.findViewById(R.id.btn_set_password).performClick();
        StandIn.waitFor(pin::isFinishing);
        // Robolectric does not pass results between activities that were built separately, so the
        // PIN screen's result is fed to tk by hand.
        shadowOf(tk).receiveResult(toPin, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // After the result arrives, the screen loads the add row and a non-empty bank list from
        // the server.
        StandIn.waitFor(() -> StandIn.findText(tk.getWindow().getDecorView(), "+ 添加提款方式") != null && !TiKuanActivity.Companion.getBankList().isEmpty());

        View list = tk.findViewById(R.id.rvBankCardList);
        click(list, "+ 添加提款方式");
        View add = dialog(tk, AddBankCardDialog.class);
        assertEquals("工商银行", text(add, R.id.tvBank));
        ((EditText) add.findViewById(R.id.draw_money_tv_name_people)).setText("李四");
        ((EditText) add.findViewById(R.id.draw_money_card_number)).setText("6222111122223333");
        add.findViewById(R.id.btnQueDing).performClick();
        // After the card is added, the list is refilled and the new card appears as the child at
        // index 1.
        RecyclerView cards = filled(tk.getWindow().getDecorView(), R.id.rvBankCardList, 3);
        assertEquals("工商银行", text(cards.getChildAt(1), R.id.tvBankName));
        assertEquals("6222111122223333", text(cards.getChildAt(1), R.id.tvCardNumber));

        ((EditText) list.findViewById(R.id.et_draw_money)).setText("100");
        // Wrong PIN first, then the right one. Each round reopens the PIN dialog and waits for its
        // own toast, so the balance drops only once.
        for (String code : new String[]{"zzz999", "abc123"}) {
            click(list, "下一步");
            View box = dialog(tk, PwdInputDialog.class);
            ((TextView) box.findViewById(R.id.pivPwd)).setText(code);
            box.findViewById(R.id.btnQueDing).performClick();
            String expected = code.equals("abc123") ? "提交成功" : "提款密码错误";
            StandIn.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // With a starting balance of 300, left is 200.
        assertEquals(left, RetrofitClient.INSTANCE.createService(PayApi.class).getPayBalance().blockingFirst().getData().getBalanceResult().getBalance(), 0.001f);
    }
}
