/*
 * Robolectric tests of betting in the lottery screens against a local StandInServer and its
 * LotteryRoutes. A user is signed up and funded, a game is opened from the lobby or directly,
 * plays are tapped, an amount is entered and the confirm dialog is accepted. The test then checks
 * the bet string LotteryRoutes recorded and the balance shown. Helpers lay out the decor view at
 * 720 by 2560 and find visible text views by their text, so taps land on what the screen shows.
 * Other tests cover drawer game switching, amount limits, locking before a draw, logged-out play,
 * hk option bets, the lobby winners pager and option pages hosted alone.
 */
package com.talviren.ssczlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.commonlib.utils.MoneyFormatter;
import com.talviren.ssczlib.api.PayApi;
import com.talviren.ssczlib.entity.GameItemsResponse;
import com.talviren.ssczlib.module.game.activity.GameActivity;
import com.talviren.ssczlib.module.game.fragment.GameItemFragment2;
import com.talviren.ssczlib.module.game.fragment.NumberSelectFragment;
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import stubserver.LotteryRoutes;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: opening a lottery game and placing a bet (GameActivity, GameFragment and its item fragments) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BetTest {
    /**
     * A fresh server is started before each test and stopped after it.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        // Route state is reset, then drawIn(200) sets the default every test starts from;
        // lockingDisablesPlayAndOpenConfirm moves it to 32.
        LotteryRoutes.reset();
        LotteryRoutes.drawIn(200);
        // Every test starts logged out. loggedOutPlayOpensLogin relies on this, and the betting
        // tests call funded to get a user.
        UserSession.INSTANCE.logout();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A signed-up user whose recharge, made through the app's PayApi, the stand-in marks paid. */
    static void funded(String name, int money) {
        StandIn.signedUp(name);
        StandIn.paid(money);
    }

    /** The first shown view under root with this text. */
    static View shown(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search stops there and text
        // on hidden pages is never matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ViewGroup) {
            // The search is depth first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
            // A group is only searched, never matched itself.
            return null;
        }
        // contentEquals compares characters with the CharSequence, so styled text matches by its
        // content alone.
        return root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? root : null;
    }

    /** Lays the screen out until the view with this id shows the text; that text view. */
    static View shown(Activity activity, int within, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each poll measures and lays out the whole window at 720 by 2560, so RecyclerViews create
        // rows for newly arrived data before the search runs.
        StandIn.waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 2560);
            return shown(activity.findViewById(within), text) != null;
        });
        // Searched once more to return the view itself, because the wait only reports that it
        // exists.
        return shown(activity.findViewById(within), text);
    }

    /** Clicks the shown text (or the row that holds its click). */
    static void tap(Activity activity, int within, String text) throws Exception {
        View view = shown(activity, within, text);
        // Climbs from the matched TextView to the first ancestor with a click listener, such as
        // the row root an adapter bound the click to.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        StandIn.waitFor(() -> true);
    }

    private static GameActivity openFromLobby(String game) throws Exception {
        // setup() takes the lobby through create, start, resume and visible before tapping.
        SsczActivity lobby = Robolectric.buildActivity(SsczActivity.class).setup().get();
        tap(lobby, R.id.gameRecyclerView, game);
        // The lobby only starts GameActivity through an intent, so the test reads that recorded
        // intent and builds the game screen from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    private static GameActivity open(String game, String name, String category) {
        // start is given the application context; the intent it starts is read back and used to
        // build the activity.
        GameActivity.Companion.start(RuntimeEnvironment.getApplication(), game, name, category);
        return Robolectric.buildActivity(GameActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Enters the amount and taps the play button; the confirm dialog, if one opened. */
    private static Dialog play(Activity game, String money) throws Exception {
        ((EditText) game.findViewById(R.id.etMoney)).setText(money);
        // The amount must be in etMoney before the click, since the play button reads it.
        game.findViewById(R.id.btnPlay).performClick();
        StandIn.waitFor(() -> true);
        // This is the latest dialog ShadowDialog knows of. The refusal tests expect null, so no
        // dialog may have opened earlier in those tests.
        return ShadowDialog.getLatestDialog();
    }

    private static String balance(Activity game) {
        return ((TextView) game.findViewById(R.id.tvGameBalance)).getText().toString();
    }

    @Test
    public void betFromLobbyReachesStandInBalanceDropsAndBetsAgain() throws Exception {
        funded("bet1", 1000);
        GameActivity game = openFromLobby("重庆时时彩");
        // Waits until the balance line shows the funded 1000, formatted by MoneyFormatter, before
        // tapping any play.
        StandIn.waitFor(() -> balance(game).equals("bet1  余额：" + MoneyFormatter.INSTANCE.format(1000f)));
        tap(game, R.id.gameContentFrameLayout, "大");
        tap(game, R.id.gameContentFrameLayout, "小");
        // Two tapped plays make the play count 2.
        assertEquals("2", ((TextView) game.findViewById(R.id.tvPlayNum)).getText().toString());
        Dialog confirm = play(game, "10");
        // 2 plays at 10 each give the total of 20.
        assertEquals("【合计】 总注数：2  总金额：20", ((TextView) confirm.findViewById(R.id.tvTotalMoney)).getText().toString());
        confirm.findViewById(R.id.dialogRightBtn).performClick();
        StandIn.waitFor(() -> LotteryRoutes.lastBet() != null);
        // The recorded bet is the amount followed by one entry for each picked play.
        assertEquals("10 [zh@big@1.980, zh@small@1.980]", LotteryRoutes.lastBet());
        // 1000 minus the 20 staked leaves 980.
        StandIn.waitFor(() -> balance(game).equals("bet1  余额：" + MoneyFormatter.INSTANCE.format(980f)));
        // The bet cleared the selection; "bet again" brings the last bets back.
        assertEquals("0", ((TextView) game.findViewById(R.id.tvPlayNum)).getText().toString());
        game.findViewById(R.id.btnPlayAgain).performClick();
        assertEquals("2", ((TextView) game.findViewById(R.id.tvPlayNum)).getText().toString());
    }

    /** A second of display frames for the drawer: Robolectric draws none, and the drawer slides as it is drawn. */
    private static void slideDrawer(GameActivity game) {
        View drawer = game.findViewById(R.id.mDrawerLayout);
        // 60 idles of 16 ms cover about 960 ms, with computeScroll after each to move the drawer
        // one step.
        for (int frame = 0; frame < 60; frame++) {
            LobbyTest.idle(16);
            drawer.computeScroll();
        }
    }

    /** Opens the drawer from the title and picks a game there; the new game's cached and network items land. */
    private static void switchTo(GameActivity game, String name) throws Exception {
        // The title's right button opens the drawer that lists the games.
        game.findViewById(com.talviren.commonlib.R.id.cTitleRight).performClick();
        slideDrawer(game);
        tap(game, R.id.rightMenuRecyclerView, name);
        // the new game loads 300 ms after the tap; nothing runs until its cached and network items are both in
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The shared OkHttp dispatcher reports whether the new game's request is still running.
        okhttp3.Dispatcher calls = com.talviren.ssczlib.network.RetrofitClient.INSTANCE.getOkHttpClient().dispatcher();
        // The calls run on OkHttp's own threads, so the test sleeps on its thread until none
        // remain, then 300 ms more for the reply to be handled.
        while (calls.runningCallsCount() > 0) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        slideDrawer(game);
        // one page per menu position
        List<String> tags = new ArrayList<>();
        for (Fragment page : game.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            tags.add(page.getTag());
        }
        // Equal sizes mean no tag repeats, so switching games did not add a second page for the
        // same menu position.
        assertEquals(new HashSet<>(tags).size(), tags.size());
    }

    @Test
    public void afterGameSwitchesABetCarriesOnlyTheNewGamesItems() throws Exception {
        funded("bet6", 1000);
        GameActivity game = open("cqssc", "重庆时时彩", "ssc");
        // Two switches leave items of two earlier games that could linger in the selection.
        switchTo(game, "北京赛车");
        switchTo(game, "江苏快3");
        tap(game, R.id.gameContentFrameLayout, "大");
        play(game, "10").findViewById(R.id.dialogRightBtn).performClick();
        StandIn.waitFor(() -> LotteryRoutes.lastBet() != null);
        // Only the K3 game's picked item is sent, with nothing from the two earlier games.
        assertEquals("10 [hz@big@1.980]", LotteryRoutes.lastBet());
    }

    @Test
    public void emptyAmountOrOutsideLimitsIsRefused() throws Exception {
        funded("bet2", 1000);
        GameActivity game = open("cqssc", "重庆时时彩", "ssc");
        tap(game, R.id.gameContentFrameLayout, "大");
        // An empty amount is refused with a toast before any dialog opens.
        assertNull(play(game, ""));
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // 6000 is above the 5000 upper limit named in the toast, so it is refused the same way.
        assertNull(play(game, "6000"));
        assertEquals("总和 投注金额范围为2～5000", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached LotteryRoutes.
        assertNull(LotteryRoutes.lastBet());
    }

    @Test
    public void lockingDisablesPlayAndOpenConfirm() throws Exception {
        // A nearer draw than the default 200, so the game is locked by the end of the 2 seconds of
        // idling below.
        LotteryRoutes.drawIn(32);
        funded("bet3", 1000);
        GameActivity game = open("cqssc", "重庆时时彩", "ssc");
        tap(game, R.id.gameContentFrameLayout, "大");
        // Waits until play is clickable, so the confirm dialog opens before the lock arrives.
        StandIn.waitFor(() -> game.findViewById(R.id.btnPlay).isClickable());
        Dialog confirm = play(game, "10");
        // Running the main looper for 2 seconds lets the lock arrive while the dialog is still
        // open.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(game.findViewById(R.id.btnPlay).isClickable());
        assertEquals(game.getString(R.string.s_state_locked), ((TextView) game.findViewById(R.id.tvLockThis)).getText().toString());
        // The lock also disables the open dialog's confirm button, not only the play button.
        assertFalse(confirm.findViewById(R.id.dialogRightBtn).isEnabled());
        assertEquals(game.getString(R.string.s_state_locked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutPlayOpensLogin() throws Exception {
        // No funded user is set up, so the session from start() stays logged out.
        GameActivity game = open("cqssc", "重庆时时彩", "ssc");
        tap(game, R.id.gameContentFrameLayout, "大");
        play(game, "10");
        // Login is started for a result, and the test expects request code 1000.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1000, login.requestCode);
    }

    /** The hk game of a user with this balance, 连码 三中二 picked with 01 to 04. */
    private static GameActivity hkThreeOfFourPicked(String user, int balance) throws Exception {
        funded(user, balance);
        GameActivity game = open("hk6", "香港六合彩", "hk");
        // 连码 is chosen in the left menu first, so that page's 三中二 play is the one tapped next.
        tap(game, R.id.leftMenuRecyclerView, "连码");
        tap(game, R.id.gameContentFrameLayout, "三中二");
        for (String number : new String[]{"01", "02", "03", "04"}) {
            tap(game, R.id.gameContentFrameLayout, number);
        }
        return game;
    }

    @Test
    public void hkOptionBetSendsTypeAndOptionsUnderItsKey() throws Exception {
        GameActivity game = hkThreeOfFourPicked("bet5", 1000);
        // Four picked numbers make the play count 4. hkOptionBetsOverTheBalanceWarn relies on
        // this: 4 times 10 is 40, above its balance of 30.
        assertEquals("4", ((TextView) game.findViewById(R.id.tvPlayNum)).getText().toString());
        Dialog confirm = play(game, "10");
        // The first confirm line joins the picked numbers with commas and shows the odds 20 and
        // the amount 10.
        assertEquals("【连码 - 三中二01,02,03,04】  @20 x 10", ((TextView) ((ViewGroup) confirm.findViewById(R.id.llContent)).getChildAt(0)).getText().toString());
        confirm.findViewById(R.id.dialogRightBtn).performClick();
        StandIn.waitFor(() -> LotteryRoutes.lastBet() != null);
        // All four numbers go into one bet entry, not one entry per number.
        assertEquals("10 [lm@3z2@20.000@01,02,03,04]", LotteryRoutes.lastBet());
    }

    @Test
    public void hkOptionBetsOverTheBalanceWarn() throws Exception {
        GameActivity game = hkThreeOfFourPicked("bet7", 30);
        // 4 bets of 10 against a balance of 30
        Dialog warning = play(game, "10");
        // The warning text is found anywhere in the dialog's window through StandIn.findText.
        assertTrue(StandIn.findText(warning.getWindow().getDecorView(), game.getString(R.string.s_not_enough_money)) != null);
    }

    @Test
    public void lobbyWinnersShowAPageAtEveryTurn() throws Exception {
        SsczActivity lobby = Robolectric.buildActivity(SsczActivity.class).setup().get();
        ViewPager winners = lobby.findViewById(R.id.rankVerticalViewPager);
        for (int turn = 0; turn < 3; turn++) {
            // Each turn idles 3100 ms so the pager moves on, then lays the window out again before
            // checking.
            LobbyTest.idle(3100);
            View root = lobby.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 2560);
            boolean current = false;
            for (int i = 0; i < winners.getChildCount(); i++) {
                // With pages as wide as the pager, the current page's left edge is currentItem
                // times the width: item 2 on a 720 px pager sits at 1440.
                current |= winners.getChildAt(i).getLeft() == winners.getCurrentItem() * winners.getWidth();
            }
            assertTrue("turn " + turn, current);
        }
    }

    @Test
    public void lobbyStoppedWhileWinnersLoadIsDestroyedWithoutACrash() throws Exception {
        ActivityController<SsczActivity> lobby = Robolectric.buildActivity(SsczActivity.class).setup();
        okhttp3.Dispatcher calls = com.talviren.ssczlib.network.RetrofitClient.INSTANCE.getOkHttpClient().dispatcher();
        // Starts once the first loads have finished, so the next request is the one the winners
        // turn sends.
        StandIn.waitFor(() -> calls.runningCallsCount() == 0);
        synchronized (LotteryRoutes.class) { // the stand-in answers once the lobby has stopped
            LobbyTest.idle(3100); // the first turn asks for more winners
            lobby.pause().stop();
        }
        // The held reply goes out once the synchronized block releases the lock; waiting here lets
        // it reach the stopped lobby before destroy.
        StandIn.waitFor(() -> calls.runningCallsCount() == 0);
        lobby.destroy();
        // Idling 7000 ms after destroy runs any timers left behind; the test passes by not
        // throwing.
        LobbyTest.idle(7000);
    }

    private static GameItemsResponse.ItemsBean item(String title, String code, Integer... restrictions) {
        // Each item has odds 2.000, the given restriction list and limits 2 to 1000.
        return new GameItemsResponse.ItemsBean(title, code, "2.000", "", "", Arrays.asList(restrictions), Arrays.asList(2, 1000));
    }

    /** An hk option menu (no stand-in serves one like it) with these groups and two options. */
    private static GameItemsResponse.Menu menu(String title, GameItemsResponse.ItemsBean... items) {
        // A menu with no items gets no groups, which optionPageWithoutGroupsOpensChecksAndHides
        // needs.
        List<GameItemsResponse.GroupsBean> groups = items.length == 0 ? Collections.emptyList()
                : Collections.singletonList(new GameItemsResponse.GroupsBean(title, "g", Arrays.asList(items)));
        return new GameItemsResponse.Menu(title, "", "", "", groups,
                Arrays.asList(new GameItemsResponse.OptionBean("鼠", "1"), new GameItemsResponse.OptionBean("牛", "2")));
    }

    /** A bare screen showing the page. */
    private static AppCompatActivity host(Fragment page) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the page at once, so its views exist when the test goes on.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    /**
     * Builds a map with one empty pick list under the given key, the shape the pages take their
     * picks in.
     */
    private static HashMap<String, ArrayList<GameItemsResponse.OptionBean>> picked(String key) {
        HashMap<String, ArrayList<GameItemsResponse.OptionBean>> picks = new HashMap<>();
        picks.put(key, new ArrayList<>());
        return picks;
    }

    @Test
    public void optionPageWithoutGroupsOpensChecksAndHides() throws Exception {
        GameItemFragment2 page = GameItemFragment2.Companion.newInstance(menu("连码"), picked("连码@lm@3z2@三中二@20.000@@@1@3,10@2,1000"));
        host(page);
        // refreshAdapters runs after hosting, so the views exist. The selection must count as
        // valid with an empty pick list, and hiding the page must then go through.
        page.refreshAdapters();
        assertTrue(page.isSelectionValid());
        page.getFragmentManager().beginTransaction().hide(page).commitNow();
    }

    @Test
    public void typePageWithAnItemWithoutRestrictionsOpens() throws Exception {
        // The first item has no restrictions and the other two have restriction 2, so no item
        // matches restriction 3.
        NumberSelectFragment page = NumberSelectFragment.Factory.create(menu("合肖", item("中", "zx"), item("中", "z2", 2), item("不中", "bz2", 2)), new HashMap<>());
        host(page);
        assertNull(page.findItemByRestriction(3));
    }

    @Test
    public void typePageWithOneTypeTakesOptionTapsAndRefreshes() throws Exception {
        NumberSelectFragment page = NumberSelectFragment.Factory.create(menu("合肖", item("中", "z2", 2)), picked("合肖@hesx@z2@中@2.000@@@2@@2,1000@2"));
        AppCompatActivity host = host(page);
        // Taps the menu's 鼠 option on the number list; refreshSelection must then run without
        // failing.
        tap(host, R.id.numRecyclerView, "鼠");
        page.refreshSelection();
    }
}
