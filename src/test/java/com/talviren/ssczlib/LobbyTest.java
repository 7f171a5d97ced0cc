/*
 * Robolectric tests of the lottery lobby SsczActivity, together with static helpers that
 * HomepageTest also imports. The helpers find the visible fragment, read a screen's captcha from
 * its private field and look up its code in LotteryRoutes, type into fields, read text, wait for
 * lists, and move the main looper's clock forward. Before each test a StandInServer is started,
 * the routes are reset and the UserSession singleton is logged out, and the server is stopped
 * after. The tests cover the tabs, the update offer, sign up, log in and log out through activity
 * results, the home content with its turning winners pager, and the unread-message dialog.
 */
package com.talviren.ssczlib;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talviren.commonlib.weight.update.UpdateDialog;
import com.talviren.ssczlib.api.HomeApi;
import com.talviren.ssczlib.entity.VerificationCodeResp;
import com.talviren.ssczlib.module.game.fragment.GameHomeFragment;
import com.talviren.ssczlib.module.game.fragment.UserCenterFragment;
import com.talviren.ssczlib.module.homepage.activity.CustomerServiceActivity;
import com.talviren.ssczlib.module.homepage.fragment.LotteryHistoryFragment;
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity;
import com.talviren.ssczlib.module.usercenter.activity.SignUpActivity;
import com.talviren.ssczlib.network.RetrofitClient;
import com.talviren.ssczlib.session.UserSession;
import com.talviren.ttzc.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.LotteryRoutes;
import stubserver.StandInServer;

import static com.talviren.ttzc.StandIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the lottery lobby SsczActivity, its tabs, log in / sign up / log out, the lobby tab and unread messages. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        LotteryRoutes.reset();
        // UserSession.INSTANCE is shared state, so logging out here makes every test start logged
        // out.
        UserSession.INSTANCE.logout();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The fragment of this class that SsczActivity shows now, or null. */
    static Fragment shown(Activity main, Class<?> cls) {
        // Returns the first fragment of the class that is visible, so a tab fragment that is kept
        // but hidden counts as not shown.
        for (Fragment f : ((SsczActivity) main).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Waits until the home fragment is visible, then returns its root view; it polls forever if
     * another tab stays on top.
     */
    static View home(Activity main) throws Exception {
        StandIn.waitFor(() -> shown(main, GameHomeFragment.class) != null);
        return shown(main, GameHomeFragment.class).getView();
    }

    /** The code drawn on the captcha the screen shows (the stand-in gives it for the screen's token). */
    static String captcha(Activity screen) throws Exception {
        // getDeclaredField looks only at the screen's own class, so verificationCode must be
        // declared there and not in a superclass.
        Field field = screen.getClass().getDeclaredField("verificationCode");
        field.setAccessible(true);
        // The captcha response arrives asynchronously; until then the field is null.
        StandIn.waitFor(() -> field.get(screen) != null);
        // The screen's picture token is looked up in LotteryRoutes to get the code drawn on that
        // picture.
        return LotteryRoutes.captchaCode(((VerificationCodeResp) field.get(screen)).getPicToken());
    }

    /**
     * Casts the view to EditText, so an id of another view type throws ClassCastException.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * getText gives a CharSequence, which is turned into a String for equals comparisons.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits for exactly count items, then lays the list out at 720x1280 so its rows are bound and
     * getChildAt can return them.
     */
    public static RecyclerView filled(View root, int id, int count) throws Exception {
        RecyclerView list = root.findViewById(id);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Moves the main looper's clock forward by millis and runs the tasks that fall due, such as
     * delayed tab resets and pager turns.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Checks the lottery tab swaps fragments, while the service and mine tabs start activities and
     * the home tab is checked again afterwards.
     */
    @Test
    public void tabsOpenTheirScreensAndTheUserCentreNeedsALogin() throws Exception {
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        home(main);
        RadioButton homeTab = main.findViewById(R.id.rbHome);
        main.findViewById(R.id.rbLottery).performClick();
        StandIn.waitFor(() -> shown(main, LotteryHistoryFragment.class) != null);
        // Once the history fragment is shown, the home fragment is hidden and so counts as not
        // shown.
        assertNull(shown(main, GameHomeFragment.class));

        main.findViewById(R.id.rbService).performClick();
        assertEquals(CustomerServiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After 150 ms of looper time the bottom bar is back on the home tab.
        idle(150);
        assertTrue(homeTab.isChecked());

        main.findViewById(R.id.rbMine).performClick();
        // With nobody logged in, the mine tab starts the login screen and does not show the user
        // centre.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idle(150);
        assertTrue(homeTab.isChecked());
        assertNull(shown(main, UserCenterFragment.class));
        home(main);

        // A single back press only shows the toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /**
     * A published release with a newer version makes the lobby show the update dialog and queue
     * one DownloadManager request for its link.
     */
    @Test
    public void updateCheckOffersTheNewerVersionAndStartsItsDownload() throws Exception {
        LotteryRoutes.publishRelease(2, "1.1", "http://backend.example/download/sscz-1.1.apk");
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1", text(dialog.getWindow().getDecorView(), R.id.cTvUpdateVersion));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request's shadow gives back the Uri it was built with, which must be the published
        // link.
        assertEquals("http://backend.example/download/sscz-1.1.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /**
     * Signs up from the home header, passes the results back through login to the lobby, logs out,
     * then tries a wrong password.
     */
    @Test
    public void signUpFromTheHeaderShowsTheUserThenLogOutAndAWrongPasswordShowsTheServersMessage() throws Exception {
        ActivityController<SsczActivity> controller = Robolectric.buildActivity(SsczActivity.class).setup();
        SsczActivity main = controller.get();
        View home = home(main);
        home.findViewById(R.id.tvLoginStatus).performClick();
        // peek leaves the started intent queued; the Intent is kept so the login result can be
        // delivered to the lobby later.
        Intent toLogin = shadowOf(main).peekNextStartedActivityForResult().intent;
        LoginActivity login = open(main, LoginActivity.class);
        login.findViewById(R.id.btnSignUp).performClick();
        Intent toSignUp = shadowOf(login).peekNextStartedActivityForResult().intent;
        SignUpActivity signUp = open(login, SignUpActivity.class);
        type(signUp, R.id.etUserName, "lobby2");
        type(signUp, R.id.etUserPwd, "secret1");
        type(signUp, R.id.etUserPwdRep, "secret1");
        type(signUp, R.id.etCode, captcha(signUp));
        signUp.findViewById(R.id.btnDoSignUp).performClick();
        StandIn.waitFor(signUp::isFinishing);
        // Delivering sign-up's result code to the login screen makes it finish too.
        shadowOf(login).receiveResult(toSignUp, shadowOf(signUp).getResultCode(), null);
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        // The header is checked after a pause and resume of the lobby, once the login result has
        // been delivered.
        controller.pause().resume();
        assertEquals("lobby2", text(home, R.id.tvUserName));
        assertEquals("退出", text(home, R.id.tvLoginStatus));

        Thread.sleep(1600); // the lobby's buttons ignore a tap within 1.5 s of the last one
        home.findViewById(R.id.tvLoginStatus).performClick();
        assertFalse(UserSession.INSTANCE.isLoggedIn());
        assertEquals("登录注册", text(home, R.id.tvLoginStatus));

        main.findViewById(R.id.rbMine).performClick();
        login = open(main, LoginActivity.class);
        type(login, R.id.etUserName, "lobby2");
        // The password differs from the one signed up with, so the server refuses the login and
        // its message is shown as a toast.
        type(login, R.id.etUserPwd, "wrong12");
        type(login, R.id.etCode, captcha(login));
        login.findViewById(R.id.btnDoLogin).performClick();
        StandIn.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.INSTANCE.isLoggedIn());
    }

    /**
     * Checks that the home tab fills its notice, domain, game and provider lists and ranking pager
     * from the server, and that tapping the notice opens it in a dialog.
     */
    @Test
    public void lobbyFillsFromTheStandIn() throws Exception {
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        View home = home(main);
        // While logged out, the charge entry starts the login screen.
        home.findViewById(R.id.tvCharge).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        StandIn.waitFor(() -> "欢迎光临，祝您好运！".equals(text(home, R.id.tvNotice)));
        assertEquals("backend.example", text(home, R.id.tvDomain));
        // The game list must hold exactly 4 items and the provider list exactly 2.
        RecyclerView games = filled(home, R.id.gameRecyclerView, 4);
        assertEquals("北京赛车", text(games.getChildAt(0), R.id.item_name));
        RecyclerView providers = filled(home, R.id.pokerRecyclerView, 2);
        assertEquals("开元棋牌", text(providers.getChildAt(0), R.id.item_name));
        assertEquals("额度转换", text(providers.getChildAt(1), R.id.item_name));

        ViewPager winners = home.findViewById(R.id.rankVerticalViewPager);
        int page = winners.getCurrentItem();
        // 3100 ms of looper time turns the pager exactly one page.
        idle(3100);
        assertEquals(page + 1, winners.getCurrentItem());
        // that turn fetched the stand-in's six ranks: the pages after the bundled ones show them
        StandIn.waitFor(() -> {
            // Each poll moves the clock another 3000 ms so the pager keeps turning until a fetched
            // rank is on a page.
            idle(3000);
            return StandIn.findText(winners, "user***4") != null;
        });

        Thread.sleep(1600); // the lobby's buttons ignore a tap within 1.5 s of the last one
        home.findViewById(R.id.tvNotice).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && StandIn.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "欢迎光临，祝您好运！") != null);
    }

    /**
     * A freshly signed-up user with two unread messages logs in, the dialog shows them in turn,
     * and afterwards the server lists none.
     */
    @Test
    public void loginShowsTheUnreadMessagesOneByOneAndMarksThemRead() throws Exception {
        StandIn.signedUp("lobby4");
        // signedUp leaves the session logged in, so it is logged out to make the lobby start from
        // the logged-out header.
        UserSession.INSTANCE.logout();
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        home(main).findViewById(R.id.tvLoginStatus).performClick();
        Intent toLogin = shadowOf(main).peekNextStartedActivityForResult().intent;
        LoginActivity login = open(main, LoginActivity.class);
        type(login, R.id.etUserName, "lobby4");
        type(login, R.id.etUserPwd, "secret1");
        type(login, R.id.etCode, captcha(login));
        login.findViewById(R.id.btnDoLogin).performClick();
        StandIn.waitFor(login::isFinishing);
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View box = dialog.getWindow().getDecorView();
        // The page counter reads current over total, so two messages show 1/2 first.
        assertEquals("1/2", text(box, R.id.tvPages));
        assertTrue(StandIn.findText(box, "欢迎注册，祝您游戏愉快！") != null);
        box.findViewById(R.id.btnConfirm).performClick();
        // The next page shows after 1000 ms of looper time.
        idle(1000);
        assertEquals("2/2", text(box, R.id.tvPages));
        box.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());

        HomeApi api = RetrofitClient.INSTANCE.createService(HomeApi.class);
        // blockingFirst calls the API synchronously; the poll ends once the server's message list
        // is empty, meaning both were marked read.
        StandIn.waitFor(() -> api.getHomeMessages().blockingFirst().getData().getMsgResult().getMsg_list().isEmpty());
    }
}
