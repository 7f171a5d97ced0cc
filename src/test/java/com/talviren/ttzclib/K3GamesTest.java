package com.talviren.ttzclib;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.talviren.commonlib.weight.dragview.DragView;
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity;
import com.talviren.ssczlib.session.UserSession;
import com.talviren.ttzc.StandIn;
import com.talviren.ttzclib.entity.gamek3.LotteryGameBalance;
import com.talviren.ttzclib.module.extension.ExtensionActivity;
import com.talviren.ttzclib.module.gamek3.activity.GameK3Activity;
import com.talviren.ttzclib.module.gamek3.activity.HomeActivity;
import com.talviren.ttzclib.module.gamek3.activity.LotteryGameListActivity;
import com.talviren.ttzclib.module.gamek3.activity.ScoreChangeActivity;
import com.talviren.ttzclib.module.gamek3.api.GameService;
import com.talviren.ttzclib.module.gamek3.banner.CountdownTimer;
import com.talviren.ttzclib.module.gamepk.activity.QipaiWebActivity;
import com.talviren.ttzclib.net.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Map;

import stubserver.K3Routes;
import stubserver.StandInServer;

import static com.talviren.ttzclib.K3LobbyTest.home;
import static com.talviren.ttzclib.K3LobbyTest.laidOut;
import static com.talviren.ttzc.StandIn.open;
import static com.talviren.ttzclib.K3LobbyTest.row;
import static com.talviren.ttzclib.K3LobbyTest.tab;
import static com.talviren.ttzclib.K3LobbyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K3 betting, the chess platforms and their game page, credit transfer and promotion (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class K3GamesTest {
    /**
     * Started in start before anything else and stopped in stop after each test.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        // Clears any user left by an earlier test; tests that need one sign up again, and the
        // logged-out bet test depends on this.
        UserSession.INSTANCE.logout();
        // The countdowns live in a singleton, so without clearing, timers from an earlier test's
        // screens would remain.
        CountdownTimer.INSTANCE.getCountdowns().clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static double platformCoin(String id) {
        for (LotteryGameBalance b : ApiClient.Companion.create(GameService.class).getUserCoins().blockingFirst().getData()) {
            if (b.getId().equals(id)) {
                return b.getCoin();
            }
        }
        throw new AssertionError("no platform " + id);
    }

    @Test
    public void betOnTwoOddsOfAPlayFromTheK3Grid() throws Exception {
        StandIn.signedUp("k3bet");
        // The new user starts with a balance of 1000.
        StandIn.paid(1000);
        HomeActivity home = home();
        RecyclerView k3 = laidOut(tab(home, 0), R.id.recyclerViewGameK3);
        row(k3, "江苏快三").performClick();
        GameK3Activity game = open(home, GameK3Activity.class);
        betTwoOfSanJun(game, "5");
        // Two bets of 5 each take 10 from 1000, so the shown balance becomes 990.00.
        StandIn.waitFor(() -> text(game.getWindow().getDecorView(), R.id.tvGameBalance).equals("990.00"));
        Map<String, String> bet = K3Routes.lastBet();
        assertEquals("10", bet.get("id"));
        assertEquals("sj1,sj2", bet.get("number"));
        assertEquals("5", bet.get("bet"));
        // A successful bet resets the picks.
        assertEquals("已选0注", text(game.getWindow().getDecorView(), R.id.tvPicked));
    }

    /** Picks the first two odds of 三军 in the game screen and bets amount on each. */
    static void betTwoOfSanJun(GameK3Activity game, String amount) throws Exception {
        // Waits for the three menu rows and an issue number, because tapping before the list fills
        // would find no row.
        StandIn.waitFor(() -> ((RecyclerView) game.findViewById(R.id.rvLeftMenu)).getAdapter().getItemCount() == 3
                && text(game.getWindow().getDecorView(), R.id.tvIssue).length() > 0);
        RecyclerView left = laidOut(game.getWindow().getDecorView(), R.id.rvLeftMenu);
        row(left, "三军").performClick();
        StandIn.waitFor(() -> game.findViewById(R.id.fragOddsRecycleview) != null);
        RecyclerView odds = laidOut(game.getWindow().getDecorView(), R.id.fragOddsRecycleview);
        // The first odds row's cells; the first two children of its first group are the two odds
        // that get tapped.
        ViewGroup cells = odds.getChildAt(0).findViewById(R.id.llOddsCells);
        ((ViewGroup) cells.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) cells.getChildAt(0)).getChildAt(1).performClick();
        // Two tapped odds give two bets.
        assertEquals("已选2注", text(game.getWindow().getDecorView(), R.id.tvPicked));
        ((EditText) game.findViewById(R.id.etAmount)).setText(amount);
        game.findViewById(R.id.btnBet).performClick();
    }

    @Test
    public void bettingLoggedOutOpensTheLoginAndClosesWithoutOne() {
        // Built directly with the game's extras while no user is logged in, because start logged
        // out.
        GameK3Activity game = Robolectric.buildActivity(GameK3Activity.class,
                new android.content.Intent().putExtra("id", 10).putExtra("type", 4).putExtra("title", "江苏快三")).setup().get();
        // The game asks for a result from LoginActivity rather than starting it plainly.
        android.content.Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login must close the game.
        shadowOf(game).receiveResult(login, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(game.isFinishing());
    }

    @Test
    public void platformGameOpensTheStandInUrlAndAChargeOf50Moves50() throws Exception {
        StandIn.signedUp("k3chess");
        StandIn.paid(1000);
        HomeActivity home = home();
        RecyclerView chess = laidOut(tab(home, 0), R.id.recyclerViewGameQP);
        row(chess, "开元棋牌").performClick();
        LotteryGameListActivity list = open(home, LotteryGameListActivity.class);
        RecyclerView games = laidOut(list.getWindow().getDecorView(), R.id.gameRecyclerView);
        row(games, "斗地主").performClick();
        QipaiWebActivity page = open(list, QipaiWebActivity.class);
        WebView web = page.findViewById(R.id.wb_qipai);
        StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://backend.example/game/1.html", shadowOf(web).getLastLoadedUrl());

        float before = UserSession.INSTANCE.getBalance();
        ((DragView) page.findViewById(R.id.dragview)).getListener().click();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv50).performClick();
        dialog.findViewById(R.id.iv_qipai_ok).performClick();
        StandIn.waitFor(() -> !dialog.isShowing());
        // The wallet falls by 50 and platform 1, which starts empty for a new user, holds 50.
        assertEquals(before - 50, UserSession.INSTANCE.getBalance(), 0.001);
        assertEquals(50.0, platformCoin("1"), 0.001);
    }

    @Test
    public void aFailedImageLeavesTheGamePageAndItsButtonShowing() throws Exception {
        StandIn.signedUp("k3img");
        QipaiWebActivity page = Robolectric.buildActivity(QipaiWebActivity.class, new android.content.Intent().putExtra("id", "1")).setup().get();
        WebView web = page.findViewById(R.id.wb_qipai);
        StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // Every call on this proxy answers false, so only its boolean methods can be used.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false); // isForMainFrame() is false
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Replays a page load in which a sub-resource fails between start and finish; the drag
        // button must stay visible.
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, image, null);
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, page.findViewById(R.id.dragview).getVisibility());
    }

    @Test
    public void creditTransferMovesTheAmountAndTheTitleShowsTheBalance() throws Exception {
        StandIn.signedUp("k3score");
        StandIn.paid(1000);
        HomeActivity home = home();
        RecyclerView chess = laidOut(tab(home, 0), R.id.recyclerViewGameQP);
        row(chess, "额度转换").performClick();
        ScoreChangeActivity score = open(home, ScoreChangeActivity.class);
        StandIn.waitFor(() -> ((RecyclerView) score.findViewById(R.id.scoreRecyclerView)).getAdapter().getItemCount() == 2);
        View row = laidOut(score.getWindow().getDecorView(), R.id.scoreRecyclerView).getChildAt(1);
        // Without a chosen amount, the up button only shows the input toast.
        row.findViewById(R.id.item_btn_up).performClick();
        assertEquals(score.getString(R.string.game_input_coin), ShadowToast.getTextOfLatestToast());
        // This amount button moves 100: the wallet goes from 1000 to 900 and platform 2 shows
        // 100.00.
        row.findViewById(R.id.item_ic_3).performClick();
        row.findViewById(R.id.item_btn_up).performClick();
        StandIn.waitFor(() -> StandIn.findText(score.getWindow().getDecorView(), "额度转换(余额 : 900.00)") != null);
        // The list is laid out again on each check so that the row shows its refreshed balance.
        StandIn.waitFor(() -> "100.00".equals(text(laidOut(score.getWindow().getDecorView(), R.id.scoreRecyclerView).getChildAt(1), R.id.item_balance)));
        assertEquals(100.0, platformCoin("2"), 0.001);
    }

    @Test
    public void promotionTabsListMembersAndBetsWithMaskedNames() throws Exception {
        StandIn.signedUp("k3ext");
        HomeActivity home = home();
        tab(home, 0).findViewById(R.id.tvTuiguang).performClick();
        ExtensionActivity ext = open(home, ExtensionActivity.class);
        ViewPager pager = ext.findViewById(R.id.vpExtension);
        // The expected masked names for each of the four tabs; the second and fourth tabs list a
        // third member.
        String[][] expected = {{"zha******1", "lis****4"}, {"zha******1", "lis****4", "wan*****8"}, {"zha******1", "lis****4"}, {"zha******1", "lis****4", "wan*****8"}};
        for (int i = 0; i < 4; i++) {
            final int page = i;
            // Waits until all four pages are in the pager and this page's list has rows.
            StandIn.waitFor(() -> pager.getChildCount() == 4 && ((RecyclerView) pager.getChildAt(page).findViewById(R.id.rvList)).getAdapter().getItemCount() > 0);
            RecyclerView list = laidOut(pager.getChildAt(page), R.id.rvList);
            for (String name : expected[i]) {
                assertNotNull("tab " + i + " " + name, StandIn.findText(list, name));
            }
        }
        // The referrer's name is also shown masked.
        assertNotNull(StandIn.findText(pager, "推广人: k3p****r"));
    }
}
