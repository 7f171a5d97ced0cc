/*
 * Tests card-game flows reached from the lobby: a provider list, a game page in a web view with a
 * floating pay button and charge dialog, and a score transfer screen. fromLobby funds a user
 * through BetTest.funded, waits until the lobby's session balance reaches 1000, taps an entry and
 * builds the activity that was started. pokerGame goes one step further, into the game page.
 * Balances are read from UserSession and from the server through HomeApi for both the user and the
 * "ky" provider, so a charge shows up as money moving from one to the other. WebViewClient
 * callbacks are called directly instead of coming from a page load.
 */
package com.talviren.ssczlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.talviren.ssczlib.api.HomeApi;
import com.talviren.ssczlib.module.game.activity.PokerListActivity;
import com.talviren.ssczlib.module.game.activity.QipaiWebActivity;
import com.talviren.ssczlib.module.game.activity.ScoreChangeActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import stubserver.LotteryRoutes;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: card-game providers, a card game in the web view and score transfer, from the lobby against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PokerTest {
    private StandInServer server;
    /**
     * Created in start once the server is up. Only the two balance helpers use it.
     */
    private HomeApi api;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        LotteryRoutes.reset();
        UserSession.INSTANCE.logout();
        api = RetrofitClient.INSTANCE.createService(HomeApi.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A funded user in the lobby, once the lobby has fetched the balance, taps this provider entry. */
    private static <T extends Activity> T fromLobby(String name, String entry, Class<T> opens) throws Exception {
        BetTest.funded(name, 1000);
        SsczActivity lobby = Robolectric.buildActivity(SsczActivity.class).setup().get();
        // Waits for the lobby's balance fetch, so later charges are measured from a known 1000.
        StandIn.waitFor(() -> UserSession.INSTANCE.getBalance() == 1000f);
        BetTest.tap(lobby, R.id.pokerRecyclerView, entry);
        return next(opens);
    }

    private static <T extends Activity> T next(Class<T> opens) {
        // Reads the application-wide queue of started activities, so the helper needs no starting
        // screen. The component check fails fast if a different screen opened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(opens, intent).setup().get();
    }

    private float userBalance() {
        return api.getUserBalance().blockingFirst().getData().getBalanceResult().getBalance();
    }

    private float providerBalance() {
        return api.getPokerBalance("ky").blockingFirst().getData().getBalance();
    }

    /**
     * The page the game screen is expected to load. It is also passed to the client callbacks as
     * the finished page.
     */
    private static final String GAME_URL = "http://poker.example/game/620?service=ky";

    /** A funded user's card game, once it has asked for its page. */
    private static QipaiWebActivity pokerGame(String name) throws Exception {
        PokerListActivity list = fromLobby(name, "开元棋牌", PokerListActivity.class);
        BetTest.tap(list, R.id.pokerRecyclerView, "德州扑克");
        QipaiWebActivity game = next(QipaiWebActivity.class);
        WebView web = game.findViewById(R.id.wb_qipai);
        // Waits until the web view's last loadUrl is exactly this address.
        StandIn.waitFor(() -> GAME_URL.equals(shadowOf(web).getLastLoadedUrl()));
        return game;
    }

    /** Lays the game screen out and taps its floating pay button; the pay dialog it shows. */
    private static Dialog tapPayButton(QipaiWebActivity game) throws Exception {
        View root = game.getWindow().getDecorView();
        // Lays the screen out at 720×1280 so that the floating button has a size and a position on
        // screen for the touch to hit.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StandIn.waitFor(() -> true);
        int[] at = new int[2];
        game.findViewById(R.id.iv_float).getLocationOnScreen(at);
        ViewGroup drag = game.findViewById(R.id.dragview);
        long now = SystemClock.uptimeMillis();
        // The DOWN and UP events go to the drag container at the same point, 2 px inside the
        // button's top-left corner, 50 ms apart. With no movement between them, the pair is a tap.
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
        // Returns null if no dialog was shown. Callers assert on it or use its views.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void providerGameLoadsStandInUrlAndChargeMovesBalance() throws Exception {
        QipaiWebActivity game = pokerGame("poker1");
        WebView web = game.findViewById(R.id.wb_qipai);

        // The page finishes loading: the floating button shows; a tap on it opens the charge dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, GAME_URL);
        Dialog dialog = tapPayButton(game);
        assertNotNull(dialog);

        // The 50 button fills the amount field with 50.
        dialog.findViewById(R.id.iv50).performClick();
        assertEquals("50", ((EditText) dialog.findViewById(R.id.et_qipai)).getText().toString());
        dialog.findViewById(R.id.iv_qipai_ok).performClick();
        StandIn.waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        // 1000 − 50 = 950 for the user, both in the session and on the server, and 50 for the
        // provider.
        assertEquals(950f, UserSession.INSTANCE.getBalance(), 0f);
        assertEquals(950f, userBalance(), 0f);
        assertEquals(50f, providerBalance(), 0f);

        // The returned dialog is ignored, and the views of the first dialog are used again.
        tapPayButton(game);
        ((EditText) dialog.findViewById(R.id.et_qipai)).setText("951");
        dialog.findViewById(R.id.iv_qipai_ok).performClick();
        StandIn.waitFor(() -> true);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(950f, userBalance(), 0f);
        assertEquals(50f, providerBalance(), 0f);
    }

    @Test
    public void scoreChangeInUpdatesTitleAndRowBalances() throws Exception {
        ScoreChangeActivity change = fromLobby("poker2", "额度转换", ScoreChangeActivity.class);
        BetTest.tap(change, R.id.scoreRecyclerView, "500");
        change.findViewById(R.id.item_btn_up).performClick();
        // The row's balance refresh that follows reuses the toast, so the main thread runs one
        // task at a time and the text is read between them.
        long end = System.currentTimeMillis() + 10_000;
        // Polls with a 10-second deadline, running one main-thread task per round.
        while (!"上分成功".equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // The row and the screen title both show the provider's new balance of 500.00.
        BetTest.shown(change, R.id.scoreRecyclerView, "500.00");
        assertNotNull(StandIn.findText(change.getWindow().getDecorView(), "额度转换(余额：500.00)"));
        assertEquals(500f, providerBalance(), 0f);
    }

    @Test
    public void scoreChangeEmptyAmountShowsItsMessage() throws Exception {
        ScoreChangeActivity change = fromLobby("poker3", "额度转换", ScoreChangeActivity.class);
        BetTest.shown(change, R.id.scoreRecyclerView, "开元棋牌");
        ((EditText) change.findViewById(R.id.item_et)).setText("");
        change.findViewById(R.id.item_btn_up).performClick();
        assertEquals(change.getString(R.string.s_game_input_coin), ShadowToast.getTextOfLatestToast());
        assertEquals(0f, providerBalance(), 0f);
    }

    @Test
    public void failedSubresourceKeepsThePageAndItsPayButton() throws Exception {
        QipaiWebActivity game = pokerGame("poker4");
        WebView web = game.findViewById(R.id.wb_qipai);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A request for an image that is not the main frame; only isForMainFrame separates it from
        // a page failure.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://poker.example/img/missing.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Started, error, then finished, in the order a real load reports them. The error object
        // is null.
        client.onPageStarted(web, GAME_URL, null);
        client.onReceivedError(web, image, null);
        client.onPageFinished(web, GAME_URL);
        // The pay button's container stays visible and the error image stays hidden, so a failing
        // subresource is not treated as a failed page.
        assertEquals(View.VISIBLE, game.findViewById(R.id.dragview).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.iv_error).getVisibility());
    }

    @Test
    public void payDialogAnswersANonNumberAmountWithAToast() throws Exception {
        QipaiWebActivity game = pokerGame("poker5");
        WebView web = game.findViewById(R.id.wb_qipai);
        shadowOf(web).getWebViewClient().onPageFinished(web, GAME_URL);
        Dialog dialog = tapPayButton(game);
        // Both the recharge mode and the score-back mode reject "." with the same toast.
        for (int mode : new int[]{R.id.iv_qipai_chongzhi, R.id.iv_qipai_tuifen}) {
            dialog.findViewById(mode).performClick();
            ((EditText) dialog.findViewById(R.id.et_qipai)).setText(".");
            dialog.findViewById(R.id.iv_qipai_ok).performClick();
            assertEquals("输入异常", ShadowToast.getTextOfLatestToast());
        }
        // Neither attempt reached the provider, whose balance stays at 0.
        assertEquals(0f, providerBalance(), 0f);
    }

    @Test
    public void scoreChangeBalanceRefreshKeepsTheTypedAmount() throws Exception {
        ScoreChangeActivity change = fromLobby("poker6", "额度转换", ScoreChangeActivity.class);
        // The provider row shows 0.00 before the refresh.
        BetTest.shown(change, R.id.scoreRecyclerView, "0.00");
        ((EditText) change.findViewById(R.id.item_et)).setText("123");
        change.findViewById(R.id.item_refresh).performClick();
        // showedToast looks at every toast shown, not just the latest, so a later toast cannot
        // hide this one.
        StandIn.waitFor(() -> ShadowToast.showedToast("余额刷新成功"));
        LobbyTest.idle(1000);
        BetTest.shown(change, R.id.scoreRecyclerView, "0.00");
        // The refreshed row still shows 0.00, and the 123 typed before the refresh is kept.
        assertEquals("123", ((EditText) change.findViewById(R.id.item_et)).getText().toString());
    }
}
