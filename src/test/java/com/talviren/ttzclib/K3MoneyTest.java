/*
 * Robolectric tests that reach the money screens from the K3 lobby: recharge, withdrawal, the
 * history and service tabs, discounts and their banner, and the app-download QR code. They reuse
 * K3LobbyTest's static helpers and the LobbyTest and PayTest helpers of the other lobby. Each test
 * starts a fresh StandInServer with a logged-out session and no countdowns. Tests reset
 * HomeFragment's last click time to 0 before a later click, so an earlier click does not count
 * against it.
 */
package com.talviren.ttzclib;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talviren.commonlib.weight.refreshview.CustomRefreshView;
import com.talviren.ssczlib.LobbyTest;
import com.talviren.ssczlib.PayTest;
import com.talviren.ssczlib.module.chongzhi.activity.ChongZhiActivity;
import com.talviren.ssczlib.module.chongzhi.activity.RenGongActivity;
import com.talviren.ssczlib.module.homepage.activity.DiscountActivity;
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity;
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity;
import com.talviren.ssczlib.session.UserSession;
import com.talviren.ttzc.StandIn;
import com.talviren.ttzclib.module.gamek3.activity.GameK3Activity;
import com.talviren.ttzclib.module.gamek3.activity.HomeActivity;
import com.talviren.ttzclib.module.gamek3.banner.CountdownTimer;
import com.talviren.ttzclib.module.gamek3.home.HomeFragment;
import com.talviren.ttzclib.module.gamepk.activity.AppDownloadActivity;
import com.talviren.ttzclib.module.gamepk.activity.DiscountDetailActivity;
import com.talviren.ttzclib.module.gamepk.activity.NewWebKeFuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LotteryRoutes;
import stubserver.StandInServer;

import static com.talviren.ttzclib.K3LobbyTest.clickTab;
import static com.talviren.ttzclib.K3LobbyTest.home;
import static com.talviren.ttzclib.K3LobbyTest.laidOut;
import static com.talviren.ttzclib.K3LobbyTest.row;
import static com.talviren.ttzclib.K3LobbyTest.text;
import static com.talviren.ttzc.StandIn.open;
import static com.talviren.ttzclib.K3LobbyTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge, draw money, draw history, customer service, discounts and the app download from the K3 lobby (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class K3MoneyTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        UserSession.INSTANCE.logout();
        CountdownTimer.INSTANCE.getCountdowns().clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static HomeFragment homeTab(HomeActivity home) throws Exception {
        tab(home, 0);
        // Returns the fragment itself, after tab() has waited for its view, so tests can reset its
        // click time and read its app link.
        return (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("0");
    }

    private static RecyclerView filledList(View root, int refreshViewId) throws Exception {
        CustomRefreshView refresh = root.findViewById(refreshViewId);
        // The list sits inside a CustomRefreshView; the wait ends once an adapter is set with at
        // least one item, since the data arrives after the screen opens.
        StandIn.waitFor(() -> refresh.getRecyclerView().getAdapter() != null && refresh.getRecyclerView().getAdapter().getItemCount() > 0);
        return refresh.getRecyclerView();
    }

    @Test
    public void rechargeAndDrawMoneyNeedALoginThenRechargeIsRecordedUnpaidAndAWithdrawalTakesTheMoney() throws Exception {
        HomeActivity home = home();
        HomeFragment page = homeTab(home);
        // Tapping recharge while logged out starts LoginActivity instead.
        page.getView().findViewById(R.id.tvCharge).performClick();
        // taken off the started list, which the next screens are read from last first
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the logged-out home's own requests are answered first: a late "not logged in" answer would end the new session
        long settled = System.currentTimeMillis() + 1000;
        // settled is one second after now, and waitFor keeps polling until the wall clock passes
        // it.
        StandIn.waitFor(() -> System.currentTimeMillis() > settled);
        StandIn.signedUp("k3money");
        // Resetting the last click time lets this second tap on the recharge button through right
        // after the first.
        page.setLastClickTime(0);
        page.getView().findViewById(R.id.tvCharge).performClick();
        ChongZhiActivity charge = open(home, ChongZhiActivity.class);
        StandIn.waitFor(() -> charge.findViewById(R.id.tvYuE) != null && ((TextView) charge.findViewById(R.id.tvYuE)).length() > 0);
        // The channel list comes from the other lobby's helper; choosing a channel and pressing
        // next opens RenGongActivity.
        View channels = LobbyTest.filled(charge.getWindow().getDecorView(), R.id.rvChongZhi, 3);
        PayTest.click(channels, "银行转账");
        PayTest.click(channels, "下一步");
        RenGongActivity order = PayTest.next(charge, RenGongActivity.class);
        StandIn.waitFor(() -> order.findViewById(R.id.tvOrderSn) != null);
        // the order is recorded unpaid: only this call pays it
        assertTrue(LotteryRoutes.markRechargePaid(((TextView) order.findViewById(R.id.tvOrderSn)).getText().toString().replace("订单号：", "")));
        page.setLastClickTime(0);
        StandIn.paid(200); // 300 with the 100 just paid
        // one account for both lobbies: the K3 game screen fetches it on opening, it pays a K3 bet, the home tab shows it
        row(laidOut(page.getView(), R.id.recyclerViewGameK3), "江苏快三").performClick();
        GameK3Activity game = open(home, GameK3Activity.class);
        StandIn.waitFor(() -> text(game.getWindow().getDecorView(), R.id.tvGameBalance).equals("300.00"));
        // The bet drops the game balance from 300.00 to 290.00, so it costs 10 in all.
        K3GamesTest.betTwoOfSanJun(game, "5");
        StandIn.waitFor(() -> text(game.getWindow().getDecorView(), R.id.tvGameBalance).equals("290.00"));
        clickTab(home, 3);
        // The home tab is left and re-entered before its balance is expected to read 290.00.
        clickTab(home, 0);
        StandIn.waitFor(() -> text(page.getView(), R.id.tvBalance).equals("290.00"));
        page.setLastClickTime(0);
        page.getView().findViewById(R.id.tvTikuan).performClick();
        // withdraw100 is given 190, the 290 balance less the 100 it withdraws.
        PayTest.withdraw100(open(home, TiKuanActivity.class), 190f);
    }

    @Test
    public void historyTabListsResultsAndServiceTabLoadsTheServicePage() throws Exception {
        HomeActivity home = home();
        homeTab(home);
        clickTab(home, 1);
        // Tab 1 holds the history list, which must fill with at least one result.
        RecyclerView history = filledList(tab(home, 1), R.id.crvContent);
        assertTrue(history.getAdapter().getItemCount() > 0);

        clickTab(home, 2);
        // Tab 2 starts NewWebKeFuActivity rather than showing a fragment, and its WebView must
        // have loaded the service page from the backend.
        NewWebKeFuActivity service = open(home, NewWebKeFuActivity.class);
        assertEquals("http://backend.example/Api/Ajax/discount/kefu.html", shadowOf((WebView) service.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void discountsListAndASlideOpensItsPage() throws Exception {
        HomeActivity home = home();
        HomeFragment page = homeTab(home);
        page.getView().findViewById(R.id.tvYouhui).performClick();
        DiscountActivity discounts = open(home, DiscountActivity.class);
        // The discount list must fill before the banner is checked.
        filledList(discounts.getWindow().getDecorView(), R.id.crvContent);

        android.support.v4.view.ViewPager slides = (android.support.v4.view.ViewPager) ((android.view.ViewGroup) page.getView().findViewById(R.id.banner)).getChildAt(0);
        StandIn.waitFor(() -> slides.getAdapter() != null);
        // Measuring the pager 720 by 300 px and laying it out makes it create its slide views, so
        // the first one can be clicked.
        slides.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        slides.layout(0, 0, 720, 300);
        page.setLastClickTime(0);
        // The first slide opens DiscountDetailActivity, whose WebView loads the page of discount
        // 1.
        slides.getChildAt(0).performClick();
        DiscountDetailActivity detail = open(home, DiscountDetailActivity.class);
        assertEquals("http://backend.example/Api/Ajax/discount/1.html", shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void appDownloadShowsTheQrOfTheHomeDataLink() throws Exception {
        HomeActivity home = home();
        HomeFragment page = homeTab(home);
        // The QR is made from the app link in the home data, so the test waits for that link
        // before opening the screen.
        StandIn.waitFor(() -> page.getAndroidUrl().length() > 0);
        page.getView().findViewById(R.id.tvAPP).performClick();
        AppDownloadActivity download = open(home, AppDownloadActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) download.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The bitmap's ARGB pixels are copied row by row into one array and decoded with ZXing's
        // QRCodeReader; the text must equal the K3 apk link from the home data.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://backend.example/app/k3.apk", decoded);
    }
}
