/*
 * Robolectric tests that walk from the lottery lobby into the discount, customer-service,
 * app-download and draw-history screens, each against a StandInServer that is started before every
 * test and stopped after it. A test builds an activity, clicks a view, follows the activity it
 * started with StandIn.open, and polls with StandIn.waitFor until asynchronous loads reach views,
 * WebView shadows, dialogs or files. The rows helper waits for a CustomRefreshView's list to fill
 * and lays it out so its rows can be read. Setup also empties FileProvider's static root cache, so
 * content Uris built in a test map to that test's folders.
 */
package com.talviren.ssczlib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.talviren.commonlib.weight.dialog.NumberProgressDialog;
import com.talviren.commonlib.weight.refreshview.CustomRefreshView;
import com.talviren.ssczlib.module.homepage.activity.AppDownloadActivity;
import com.talviren.ssczlib.module.homepage.activity.CustomerServiceActivity;
import com.talviren.ssczlib.module.homepage.activity.DiscountActivity;
import com.talviren.ssczlib.module.homepage.activity.DiscountDetailActivity;
import com.talviren.ssczlib.module.homepage.fragment.LotteryHistoryFragment;
import com.talviren.ttzc.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stubserver.LotteryRoutes;
import stubserver.StandInServer;

import static com.talviren.ssczlib.LobbyTest.home;
import static com.talviren.ttzc.StandIn.open;
import static com.talviren.ssczlib.LobbyTest.shown;
import static com.talviren.ssczlib.LobbyTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: discounts (L14), customer service (L15), app download (L16) and draw history (L17) from the lottery lobby. */
@RunWith(RobolectricTestRunner.class)
public class HomepageTest {
    /**
     * Set in start and stopped in stop, so each test runs against its own server.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        // Puts the route data back to its reset state, so one test's changes do not reach the
        // next.
        LotteryRoutes.reset();
        // each test gets new app folders, but FileProvider keeps the roots it first read in a static cache
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it must be made accessible and then read with a null
        // receiver.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The list inside a CustomRefreshView once it holds count rows, laid out. */
    static RecyclerView rows(View refreshView, int count) throws Exception {
        // Unlike LobbyTest.filled, which waits for exactly count items, this waits for at least
        // count, because a refresh list may hold more rows than the test reads.
        RecyclerView list = ((CustomRefreshView) refreshView).getRecyclerView();
        StandIn.waitFor(() -> list.getAdapter().getItemCount() >= count);
        // A fixed 720x1280 measure and layout makes the RecyclerView bind its visible rows;
        // getChildAt only returns laid-out children, so without this it would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Follows the discount entry on the home tab to its list, then taps the second row (index 1)
     * and checks that the detail screen shows the same event and its HTML body.
     */
    @Test
    public void discountListOpensTheEventsDetail() throws Exception {
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        home(main).findViewById(R.id.tvYouhui).performClick();
        DiscountActivity discounts = open(main, DiscountActivity.class);
        RecyclerView list = rows(discounts.findViewById(R.id.crvContent), 2);
        assertEquals("每日返水", text(list.getChildAt(1), R.id.tvTitle));
        assertEquals("活动时间 : 2024-01-02", text(list.getChildAt(1), R.id.tvTime));
        list.getChildAt(1).performClick();
        DiscountDetailActivity detail = open(discounts, DiscountDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        // The detail page fills asynchronously, so the title is polled before the other fields are
        // read.
        StandIn.waitFor(() -> "每日返水".equals(text(page, R.id.tvBannerTitle)));
        assertEquals("2024-01-02", text(page, R.id.tvBannerTime));
        // The shadow records the data passed to loadDataWithBaseURL, so the HTML string is
        // compared exactly as the screen handed it to the WebView.
        assertEquals("<p>投注次日自动返水。</p>", shadowOf((WebView) detail.findViewById(R.id.wbContent)).getLastLoadDataWithBaseURL().data);
    }

    /**
     * The service tab opens its own activity; the test then plays the page's file input twice,
     * once through the gallery and once through the camera.
     */
    @Test
    public void customerServiceLoadsTheServiceUrlAndHandsAPickedPictureToThePage() throws Exception {
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        main.findViewById(R.id.rbService).performClick();
        CustomerServiceActivity service = open(main, CustomerServiceActivity.class);
        WebView web = service.findViewById(R.id.mKeFuWeb);
        // The URL comes from the server, so the test waits until the WebView shadow records it.
        StandIn.waitFor(() -> "http://kefu.example/chat".equals(shadowOf(web).getLastLoadedUrl()));

        // The permission is granted before the chooser is shown, so picking can go on to the
        // gallery intent.
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A one-element array lets the lambda store the Uris the page receives, since a lambda can
        // only capture effectively final locals.
        Uri[][] picked = new Uri[1][];
        // The lambda plays the page's ValueCallback; true means the screen keeps that callback to
        // answer later.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        Intent gallery = shadowOf(service).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = new File(service.getCacheDir(), "picked.png");
        // The file is written with bytes so it exists when the result arrives; the next test shows
        // that a missing file is answered with null.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(service).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Arrays have no value equality, so both sides are wrapped as lists before comparing.
        assertEquals(Arrays.asList(Uri.fromFile(picture)), Arrays.asList(picked[0]));

        // 拍照: the camera gets a content:// Uri of the app's FileProvider, writes the photo through it, and the page gets that photo
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The same picked holder is reused, so after this call picked[0] holds the camera's
        // answer.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(service).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries its target in EXTRA_OUTPUT, and the test writes the photo
        // through that Uri as a camera app would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // a device creates the manifest's provider, Robolectric does not
        Robolectric.buildContentProvider(FileProvider.class).create(service.getPackageManager().resolveContentProvider(output.getAuthority(), 0));
        try (OutputStream out = service.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{4, 5, 6});
        }
        // A camera result carries no data Intent, so null is passed and the screen has to fall
        // back to the Uri it created.
        shadowOf(service).receiveResult(camera, Activity.RESULT_OK, null);
        // The page gets a Uri whose path is the real file, and its bytes must be the three written
        // through the content Uri.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(Paths.get(picked[0][0].getPath())));
    }

    /** A picked picture whose file is gone still answers the page (with none), so its file input works again. */
    @Test
    public void customerServiceAnswersThePageWhenThePickedPictureIsGone() throws Exception {
        // Built on its own rather than from the lobby, since only the chooser's answer is checked.
        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        WebView web = service.findViewById(R.id.mKeFuWeb);
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean[] answered = {false};
        // The flag turns true only if the callback is invoked with null.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answered[0] = uris == null, null));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(service).getNextStartedActivityForResult().intent;
        // gone.png is never created, so the returned Uri points at no file.
        shadowOf(service).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(service.getCacheDir(), "gone.png"))));
        assertTrue(answered[0]);
    }

    /**
     * Checks that the QR image encodes the download link, then runs the download to its end and
     * the install step.
     */
    @Test
    public void appDownloadShowsTheQrOfTheLinkAndDownloadsTheFile() throws Exception {
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        home(main).findViewById(R.id.tvAPP).performClick();
        AppDownloadActivity download = open(main, AppDownloadActivity.class);
        ImageView qrView = download.findViewById(R.id.ivAppQRCode);
        StandIn.waitFor(() -> qrView.getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) qrView.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, so the array needs width times
        // height entries.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing's QRCodeReader decodes the bitmap; HybridBinarizer turns the luminance of those
        // pixels into black and white before reading.
        assertEquals("http://backend.example/download/sscz.apk", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        Robolectric.setupContentProvider(OkDownloadProvider.class); // a device creates the manifest's provider, Robolectric does not
        // registerStats gives the external cache dir 1000 total, 1000 free and 1000 available
        // blocks.
        org.robolectric.shadows.ShadowStatFs.registerStats(download.getExternalCacheDir(), 1000, 1000, 1000); // and a device has free space
        download.findViewById(R.id.actionDownload).performClick();
        // The bytes the server sends are read from this path relative to the test's working
        // directory.
        byte[] served = Files.readAllBytes(Paths.get("stubs/data/lottery/download/sscz.apk"));
        // Passes only when exactly one file ending in sscz.apk exists and its bytes equal the
        // served ones.
        StandIn.waitFor(() -> {
            File[] files = download.getExternalCacheDir().listFiles((dir, name) -> name.endsWith("sscz.apk"));
            return files != null && files.length == 1 && Arrays.equals(served, Files.readAllBytes(files[0].toPath()));
        });
        assertTrue(ShadowDialog.getLatestDialog() instanceof NumberProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's button changes its label once the download completes, and only then is it
        // tapped.
        StandIn.waitFor(() -> "安装".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnAction)).getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction).performClick();
        assertEquals("content", shadowOf(download).getNextStartedActivity().getData().getScheme()); // the installer reads it through the FileProvider
    }

    /** Saving the QR code where its folder cannot be made (a file has its name) says it failed. */
    @Test
    public void savingTheQrCodeWhereItsFolderCannotBeMadeSaysSo() throws Exception {
        // A file named QrCode at the root of external storage takes the folder's name, so that
        // folder cannot be made.
        AppDownloadActivity download = Robolectric.buildActivity(AppDownloadActivity.class).setup().get();
        ImageView qrView = download.findViewById(R.id.ivAppQRCode);
        StandIn.waitFor(() -> qrView.getDrawable() instanceof BitmapDrawable);
        Files.write(new File(Environment.getExternalStorageDirectory(), "QrCode").toPath(), new byte[]{1});
        // With the write permission granted the save goes ahead and fails on the folder, instead
        // of stopping at a permission request.
        shadowOf(download.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        qrView.performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The long press opens a list dialog whose first item saves the image; the toast must
        // report the failure.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Switches the history to yesterday, then to two games in turn, and checks each game's row
     * layout and issue number.
     */
    @Test
    public void historySwitchesGameAndDateAndShowsTheRowKindOfTheGamesView() throws Exception {
        SsczActivity main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        main.findViewById(R.id.rbLottery).performClick();
        StandIn.waitFor(() -> shown(main, LotteryHistoryFragment.class) != null);
        View page = shown(main, LotteryHistoryFragment.class).getView();
        CustomRefreshView refresh = page.findViewById(R.id.crvContent);
        // The first load must show the default game and finish refreshing before the headers are
        // tapped.
        StandIn.waitFor(() -> "北京赛车".equals(text(page, R.id.tvHeadLeft)) && !refresh.isRefreshing());

        // Yesterday is now minus 86,400,000 ms (one day), formatted as yyyy-MM-dd like the date
        // header.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400_000L));
        page.findViewById(R.id.tvHeadRight).performClick();
        // Item 1 of the date picker is the day before today, as the next assertion confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(yesterday, text(page, R.id.tvHeadRight));
        // Each pair is a game's name and its index in the game picker, parsed with
        // Integer.parseInt when clicked.
        String[][] games = {{"香港六合彩", "3"}, {"江苏快3", "2"}};
        // The view id each game's row is expected to contain, in the same order as games.
        int[] kinds = {R.id.he6View, R.id.sievesView};
        for (int i = 0; i < games.length; i++) {
            // Waiting for the previous load to end first keeps its result from landing after the
            // game switch.
            StandIn.waitFor(() -> !refresh.isRefreshing());
            page.findViewById(R.id.tvHeadLeft).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(games[i][1]));
            assertEquals(games[i][0], text(page, R.id.tvHeadLeft));
            StandIn.waitFor(() -> !refresh.isRefreshing());
            View first = rows(refresh, 20).getChildAt(0);
            // The first row shows the issue as the date without dashes plus 288, then a newline
            // and the date, e.g. yyyyMMdd288 above yyyy-MM-dd.
            assertEquals(yesterday.replace("-", "") + "288\n" + yesterday, text(first, R.id.tvTime));
            assertNotNull(first.findViewById(kinds[i]));
            assertTrue(text(first, R.id.tvInfo).length() > 0);
        }
    }
}
