/*
 * Robolectric tests that build the K3 HomeActivity against a StandInServer and check its start-up
 * update dialog, the home and Mine tabs, the messages dialog, the avatar upload and the switch to
 * another server line. Each test starts logged out with no countdowns. Each ends by emptying the
 * model's server URL and stopping the server. The static helpers build the activity, click a
 * bottom tab, wait for the fragment tagged with that tab's index, and lay lists out so their rows
 * can be searched; K3MoneyTest reuses them.
 */
package com.talviren.ttzclib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talviren.commonlib.base.App;
import com.talviren.commonlib.utils.SharedPrefs;
import com.talviren.commonlib.weight.update.UpdateDialog;
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity;
import com.talviren.ssczlib.session.UserSession;
import com.talviren.ttzc.StandIn;
import com.talviren.ttzclib.module.chessgames.ChangeNetEnvActivity;
import com.talviren.ttzclib.module.gamek3.activity.HomeActivity;
import com.talviren.ttzclib.module.gamek3.home.HomeFragment;
import com.talviren.ttzclib.module.gamek3.banner.CountdownTimer;
import com.talviren.ttzclib.module.usercenter.activity.UpdateUserThumbActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.K3Routes;
import stubserver.StandInServer;

import static com.talviren.ttzc.StandIn.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The K3 lobby (issue 10): its start, home tab, messages, the Mine tab, the avatar and the server lines. */
@RunWith(RobolectricTestRunner.class)
public class K3LobbyTest {
    /**
     * Started before each test and stopped after it; its port builds the links expected in the
     * update and line tests.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        UserSession.INSTANCE.logout();
        // Logging out and clearing the countdowns first means a session or countdown left by an
        // earlier test cannot change what the lobby loads or shows.
        CountdownTimer.INSTANCE.getCountdowns().clear();
    }

    @After
    public void stop() {
        // Empties the server URL held by the app model before the server stops, so a URL set
        // during one test is not carried into the next.
        App.INSTANCE.getModel().setServerUrl("");
        server.stop();
    }

    static HomeActivity home() {
        // setup() takes the activity through create, start and resume, so its fragments are added
        // and its start-up requests are sent before this returns; tests that need the answers wait
        // for them.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The view of bottom tab i once it shows. */
    static View tab(HomeActivity home, int i) throws Exception {
        // Fragments carry their tab index as a string tag; the wait needs both the fragment and
        // its view, since either can appear after the click or build returns.
        StandIn.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(String.valueOf(i)) != null
                && home.getSupportFragmentManager().findFragmentByTag(String.valueOf(i)).getView() != null);
        return home.getSupportFragmentManager().findFragmentByTag(String.valueOf(i)).getView();
    }

    static RecyclerView laidOut(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // Measuring 720 px wide exactly and at most 4000 px tall, then laying out at the measured
        // height, makes the list create child views for its items.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list;
    }

    /** The clickable row of a list that shows this text. */
    static View row(RecyclerView list, String text) {
        // Only the list's current children are searched, so it must have been laid out first; the
        // first matching row wins, and its item_root view is returned when the row layout has one,
        // else the whole row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandIn.findText(list.getChildAt(i), text) != null) {
                View root = list.getChildAt(i).findViewById(R.id.item_root);
                return root != null ? root : list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void clickTab(HomeActivity home, int i) {
        // Tabs are the RadioGroup's children in order: 0 is the home tab and 3 the Mine tab, the
        // same indexes tab() looks up as fragment tags.
        RadioGroup tabs = home.findViewById(R.id.radioGroup);
        tabs.getChildAt(i).performClick();
    }

    @Test
    public void updateCheckOpensTheNewerVersionsLinkAndShowsTheDialog() throws Exception {
        String link = "http://localhost:" + server.port() + "/app/k3-1.1.apk";
        // Publishes version code 2, named 1.1, with a link on this server; the lobby must treat it
        // as newer, show UpdateDialog with that name and start a VIEW intent for the link.
        K3Routes.publishRelease(2, "1.1", link);
        HomeActivity home = home();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("发现新版本 1.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cTvUpdateVersion)).getText().toString());
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }

    @Test
    public void startsOnHomeTabAndMineTabLoggedOutOpensLogin() throws Exception {
        HomeActivity home = home();
        assertNotNull(tab(home, 0));
        clickTab(home, 3);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Idling the main looper 200 ms lets posted work run; after it the home tab must be
        // checked again and no Mine fragment may have been added.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        StandIn.waitFor(() -> ((android.widget.RadioButton) ((RadioGroup) home.findViewById(R.id.radioGroup)).getChildAt(0)).isChecked());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("3") == null);
    }

    @Test
    public void loggedInTheMessagesDialogPagesThroughTheNonEmptyMessages() throws Exception {
        // Logging in before building the activity makes the lobby load messages at start; two
        // pages are expected, counted from the non-empty messages.
        StandIn.signedUp("k3msg");
        home();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(R.id.viewPager).getRootView();
        assertEquals("1/2", text(content, R.id.tvPages));
        assertEquals(2, ((ViewPager) dialog.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The confirm button moves one page on while pages remain, so 1/2 becomes 2/2 and its
        // label changes; pressed on the last page it closes the dialog.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("2/2", text(content, R.id.tvPages));
        assertEquals("确定", text(content, R.id.btnConfirm));
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeTabFillsFromTheStandIn() throws Exception {
        StandIn.signedUp("k3home");
        StandIn.paid(1000);
        View page = tab(home(), 0);
        StandIn.waitFor(() -> text(page, R.id.tvBalance).equals("1000.00"));
        assertEquals("k3home", text(page, R.id.tvUserName));
        assertEquals("公告：快三每分钟一期，全天开奖。", text(page, R.id.tvNotice));
        // publicity tile first, then the other lotteries; the K3 type goes to its own grid
        RecyclerView lotteries = laidOut(page, R.id.recyclerViewGame1);
        // Five tiles: the publicity tile plus four lotteries, while the two K3 games go to their
        // own grid below.
        assertEquals(5, lotteries.getAdapter().getItemCount());
        assertNotNull(StandIn.findText(lotteries, "重庆时时彩"));
        RecyclerView k3 = laidOut(page, R.id.recyclerViewGameK3);
        assertEquals(2, k3.getAdapter().getItemCount());
        assertNotNull(StandIn.findText(k3, "江苏快三"));
        RecyclerView chess = laidOut(page, R.id.recyclerViewGameQP);
        assertNotNull(StandIn.findText(chess, "额度转换"));
        assertEquals("http://backend.example", text(page, R.id.tvWebSite));
    }

    @Test
    public void mineTabShowsTheUserAndLogsOut() throws Exception {
        StandIn.signedUp("k3mine");
        StandIn.paid(1000);
        HomeActivity home = home();
        clickTab(home, 3);
        View mine = tab(home, 3);
        assertEquals("k3mine", text(mine, R.id.tvUserName));
        StandIn.waitFor(() -> text(mine, R.id.tvBalance).equals("1000.00"));
        mine.findViewById(R.id.tvLogout).performClick();
        assertFalse(UserSession.INSTANCE.isLoggedIn());
        assertTrue(((android.widget.RadioButton) ((RadioGroup) home.findViewById(R.id.radioGroup)).getChildAt(0)).isChecked());
    }

    @Test
    public void avatarFromTheHomeTabIsUploadedAndServedBack() throws Exception {
        StandIn.signedUp("k3thumb");
        HomeActivity home = home();
        tab(home, 0).findViewById(R.id.ivAvatar).performClick();
        UpdateUserThumbActivity thumb = open(home, UpdateUserThumbActivity.class);
        // The pick button starts an activity for a result; the test answers that intent with a
        // file Uri instead of running a real picker.
        thumb.findViewById(R.id.btnPick).performClick();
        Intent pick = shadowOf(thumb).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("avatar", ".png");
        // The first four bytes start the PNG signature, followed by four filler bytes; the
        // download below must return them byte for byte, so any change to the file on upload fails
        // the test.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(picture.toPath(), bytes);
        shadowOf(thumb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandIn.waitFor(() -> !UserSession.INSTANCE.getAvatar().isEmpty());
        try (InputStream in = new URL(UserSession.INSTANCE.getAvatar()).openStream()) {
            assertArrayEquals(bytes, okio.Okio.buffer(okio.Okio.source(in)).readByteArray());
        }
    }

    @Test
    public void choosingTheSecondLineStoresItAndTheNextRequestGoesToIt() throws Exception {
        StandIn.signedUp("k3line");
        HomeActivity home = home();
        clickTab(home, 3);
        tab(home, 3).findViewById(R.id.tvChangeLine).performClick();
        ChangeNetEnvActivity lines = open(home, ChangeNetEnvActivity.class);
        StandIn.waitFor(() -> ((RecyclerView) lines.findViewById(R.id.rvLines)).getAdapter().getItemCount() == 2);
        RecyclerView list = laidOut(lines.findViewById(R.id.llRoot), R.id.rvLines);
        assertEquals("线路2", text(list.getChildAt(1), R.id.tvLineName));
        // Clicking the second line asks for confirmation; the right button of that dialog accepts
        // it, which stores this test server's address as the server URL.
        list.getChildAt(1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.talviren.commonlib.R.id.cBtnDialogRight).performClick();
        String line = "http://localhost:" + server.port();
        assertEquals(line, SharedPrefs.INSTANCE.getStoredServerUrl());
        // the app restarts into the K3 lobby, whose requests go to the chosen line
        StandIn.waitFor(() -> shadowOf(lines).peekNextStartedActivity() != null);
        HomeActivity restarted = open(lines, HomeActivity.class);
        tab(restarted, 0);
        HomeFragment page = (HomeFragment) restarted.getSupportFragmentManager().findFragmentByTag("0");
        // The restarted home page's app link must be built from the chosen line, which shows its
        // home request went to that line.
        StandIn.waitFor(() -> page.getAndroidUrl().equals(line + "/app/k3.apk"));
    }
}
