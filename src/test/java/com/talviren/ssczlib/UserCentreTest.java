/*
 * Tests the lobby's user centre tab and the screens it opens: name and balance, logout, bet and
 * recharge records filtered by day, messages, PIN change, the promotion QR code and saving it.
 * centre signs a user up, builds the lobby, switches to the last tab and returns that fragment's
 * view. It also leaves main set, so tests can open started screens from it. rows waits until a
 * refresh list's adapter reaches a given count and lays the list out so that getChildAt returns
 * rows. The rebate row test drives ReappearanceRecordAdapter directly in a plain activity with
 * native graphics.
 */
package com.talviren.ssczlib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talviren.commonlib.weight.adapter.BaseViewHolder;
import com.talviren.commonlib.weight.refreshview.CustomRefreshView;
import com.talviren.ssczlib.api.HomeApi;
import com.talviren.ssczlib.api.LotteryUserApi;
import com.talviren.ssczlib.entity.ReappearanceRecordResp.RebateLogBean.HeaderBean;
import com.talviren.ssczlib.module.game.fragment.GameHomeFragment;
import com.talviren.ssczlib.module.game.fragment.UserCenterFragment;
import com.talviren.ssczlib.module.tikuan.activity.SheZhiMiMaActivity;
import com.talviren.ssczlib.module.usercenter.activity.BettingRecordActivity;
import com.talviren.ssczlib.module.usercenter.activity.RechargeRecordActivity;
import com.talviren.ssczlib.module.usercenter.activity.SaveSsczQrCodeActivity;
import com.talviren.ssczlib.module.usercenter.activity.UpdateWithdrawalPwdActivity;
import com.talviren.ssczlib.module.usercenter.activity.UserMessageActivity;
import com.talviren.ssczlib.module.usercenter.adapter.ReappearanceRecordAdapter;
import com.talviren.ssczlib.network.RetrofitClient;
import com.talviren.ssczlib.session.UserSession;
import com.talviren.ttzc.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import stubserver.LotteryRoutes;
import stubserver.StandInServer;

import static com.talviren.ttzc.StandIn.open;
import static com.talviren.ssczlib.LobbyTest.shown;
import static com.talviren.ssczlib.LobbyTest.text;
import static com.talviren.ssczlib.LobbyTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the user centre tab, its records, messages, PIN change and promotion QR, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    private StandInServer server;
    /**
     * Set by centre. The open calls read started screens from it.
     */
    private SsczActivity main;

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

    /** Signs the user up, starts the lobby and opens its last tab. */
    private View centre(String user) throws Exception {
        StandIn.signedUp(user);
        main = Robolectric.buildActivity(SsczActivity.class).setup().get();
        main.findViewById(R.id.rbMine).performClick();
        // The fragment is shown only after the tab click is processed, hence the wait.
        StandIn.waitFor(() -> shown(main, UserCenterFragment.class) != null);
        return shown(main, UserCenterFragment.class).getView();
    }

    /** A recharge order of 100 at the stand-in, as ChongZhiActivity submits it, then paid. */
    private static void recharge() {
        StandIn.paid(100);
    }

    /**
     * The count includes the total row. The list is measured and laid out at 720×1280 so that its
     * children exist before tests read them.
     */
    private static RecyclerView rows(Activity screen, int id, int count) throws Exception {
        RecyclerView list = ((CustomRefreshView) screen.findViewById(id)).getRecyclerView();
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** Picks yesterday in the screen's date picker. */
    private static void pickYesterday(Activity screen) {
        screen.findViewById(R.id.tvSelectDay).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Yesterday by the device clock. add carries over into the month and year, so on the 1st
        // it gives the last day of the previous month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, which matches what updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the picked date, and the screen reloads its records for that
        // day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void userTabShowsNameAndServerBalanceAndLogOutReturnsToTheLobby() throws Exception {
        View centre = centre("uc10");
        assertEquals("uc10", text(centre, R.id.tvUserName));
        // The balance is 0.00 before any recharge.
        StandIn.waitFor(() -> "余额: 0.00".equals(text(centre, R.id.tvBalance)));
        recharge();
        // Switching away from the tab and back makes the centre fetch the balance again, which is
        // now 100.00.
        main.findViewById(R.id.rbHome).performClick();
        main.findViewById(R.id.rbMine).performClick();
        StandIn.waitFor(() -> "余额: 100.00".equals(text(centre, R.id.tvBalance)));

        centre.findViewById(R.id.btnLogout).performClick();
        // Logging out clears the session, checks the home tab and shows the home fragment.
        assertFalse(UserSession.INSTANCE.isLoggedIn());
        assertTrue(((RadioButton) main.findViewById(R.id.rbHome)).isChecked());
        StandIn.waitFor(() -> shown(main, GameHomeFragment.class) != null);
    }

    @Test
    public void recordsShowTodaysBetAndRechargeAndNothingForAnotherDay() throws Exception {
        View centre = centre("uc11");
        recharge();
        ArrayList<String> items = new ArrayList<>();
        items.add("big@冠军 大@1.98");
        // A bet placed straight through HomeApi, so the records screen must list it with a total
        // of 10.00.
        RetrofitClient.INSTANCE.createService(HomeApi.class).placeBet("bjpk10", "20240101001", items, "10").blockingFirst();

        centre.findViewById(R.id.tvBettingRecord).performClick();
        BettingRecordActivity bets = open(main, BettingRecordActivity.class);
        // Two rows: the bet and the 合计 total row.
        RecyclerView list = rows(bets, R.id.crvContent, 2);
        assertEquals("冠军 大", text(list.getChildAt(0), R.id.tvName));
        assertEquals("合计", text(list.getChildAt(1), R.id.tvNum));
        assertEquals("10.00", text(list.getChildAt(1), R.id.tvPrice));
        pickYesterday(bets);
        // Yesterday has no bets, so only the total row remains, at 0.00.
        list = rows(bets, R.id.crvContent, 1);
        assertEquals("0.00", text(list.getChildAt(0), R.id.tvPrice));

        centre.findViewById(R.id.tvRechargeRecord).performClick();
        RechargeRecordActivity pays = open(main, RechargeRecordActivity.class);
        // The paid recharge row and a total of 100.00.
        list = rows(pays, R.id.crvContent, 2);
        assertEquals("已支付", text(list.getChildAt(0), R.id.tvState));
        assertEquals("100.00", text(list.getChildAt(1), R.id.tvPrice));
        pickYesterday(pays);
        // Yesterday has no recharges, so only the total row remains.
        list = rows(pays, R.id.crvContent, 1);
        assertEquals("合计", text(list.getChildAt(0), R.id.tvNum));
    }

    @Test
    public void messagesListAndRefreshReplacesThem() throws Exception {
        View centre = centre("uc12");
        centre.findViewById(R.id.tvUserMessage).performClick();
        UserMessageActivity messages = open(main, UserMessageActivity.class);
        RecyclerView list = rows(messages, R.id.msgContainer, 2);
        assertEquals("系统通知", text(list.getChildAt(0), R.id.tvTitle));
        CustomRefreshView refresh = messages.findViewById(R.id.msgContainer);
        // Starting a refresh by hand reloads the messages. The wait ends when refreshing stops.
        refresh.setRefreshing(true);
        StandIn.waitFor(() -> !refresh.isRefreshing());
        // Still 2 items after the refresh, so the reload replaced the list rather than appending
        // to it.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void pinChangeNeedsTheRightOldPin() throws Exception {
        View centre = centre("uc13");
        centre.findViewById(R.id.tvUpdateWithdrawalPwd).performClick();
        // Before any PIN exists, the change entry opens the set-PIN screen instead.
        assertEquals(SheZhiMiMaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the PIN set as SheZhiMiMaActivity sets it
        RetrofitClient.INSTANCE.createService(LotteryUserApi.class).addPincode("123456", "123456").blockingFirst();
        UserSession.INSTANCE.setPinCodeSet(true);

        centre.findViewById(R.id.tvUpdateWithdrawalPwd).performClick();
        UpdateWithdrawalPwdActivity change = open(main, UpdateWithdrawalPwdActivity.class);
        // A wrong old PIN is refused with a toast, and the screen stays open.
        type(change, R.id.etWithdrawalPwdOld, "654321");
        type(change, R.id.etWithdrawalPwd, "111111");
        type(change, R.id.etWithdrawalPwdRep, "111111");
        change.findViewById(R.id.btnAction).performClick();
        StandIn.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        centre.findViewById(R.id.tvUpdateWithdrawalPwd).performClick();
        // A fresh change screen is opened for the second try.
        change = open(main, UpdateWithdrawalPwdActivity.class);
        type(change, R.id.etWithdrawalPwdOld, "123456");
        type(change, R.id.etWithdrawalPwd, "111111");
        type(change, R.id.etWithdrawalPwdRep, "111111");
        change.findViewById(R.id.btnAction).performClick();
        StandIn.waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** The QR screen opened from this user's centre, once its code is drawn. */
    private SaveSsczQrCodeActivity qrScreen(String user) throws Exception {
        centre(user).findViewById(R.id.tvQrCode).performClick();
        SaveSsczQrCodeActivity qr = open(main, SaveSsczQrCodeActivity.class);
        ImageView image = qr.findViewById(R.id.ivQrCode);
        // The code is drawn after the screen starts, so the test waits until the image holds a
        // BitmapDrawable.
        StandIn.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        return qr;
    }

    @Test
    public void qrScreenShowsTheCodeOfThePromotionLink() throws Exception {
        SaveSsczQrCodeActivity qr = qrScreen("uc14");
        ImageView image = qr.findViewById(R.id.ivQrCode);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The ARGB pixels are copied out so that zxing can read them through RGBLuminanceSource.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Decoding the drawn image proves that it encodes the expected link, not just that some
        // image is shown.
        assertEquals("http://backend.example/share", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    /** Binds a row to one rebate and lets its posted ellipsis check run. */
    private static void bind(ReappearanceRecordAdapter adapter, BaseViewHolder row, int position) {
        adapter.onBindViewHolder(row, position);
        // The row is measured with an unspecified height so that it takes its natural height.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.itemView.layout(0, 0, 720, row.itemView.getMeasuredHeight());
        // Idling the main looper runs work that was posted during binding, such as the ellipsis
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Issue 22: a record row bound to a cut-off remark and then to a short one no longer opens the old remark. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lays the remark out with real text widths, so it is cut off
    public void recordRowReboundToAShortRemarkForgetsTheOldOne() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(screen);
        screen.setContentView(parent);
        ArrayList<HeaderBean> rebates = new ArrayList<>();
        // A remark long enough to be cut off at 720 px, followed by a short one.
        rebates.add(new HeaderBean("1", "1.50", "投注返水投注返水投注返水投注返水投注返水投注返水", "day 12:00:00"));
        rebates.add(new HeaderBean("2", "1.50", "返水", "day 12:00:00"));
        ReappearanceRecordAdapter adapter = new ReappearanceRecordAdapter(screen, rebates);
        BaseViewHolder row = adapter.onCreateViewHolder(parent, 0);
        parent.addView(row.itemView);
        // The same holder is bound to the long remark and then to the short one, as happens when a
        // list recycles a row.
        bind(adapter, row, 0);
        bind(adapter, row, 1);
        row.itemView.findViewById(R.id.tvResult).performClick();
        // The short remark opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Bound to the long remark again, a click shows the full remark in the dialog.
        bind(adapter, row, 0);
        row.itemView.findViewById(R.id.tvResult).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(com.talviren.commonlib.R.id.cTvDialogMessage);
        assertEquals(rebates.get(0).getRemark(), message.getText().toString());
    }

    /** Issue 22: saving the QR code where external storage is missing says it failed instead of crashing. */
    @Test
    public void qrSaveWithoutStorageSaysItFailed() throws Exception {
        SaveSsczQrCodeActivity qr = qrScreen("uc15");
        ImageView image = qr.findViewById(R.id.ivQrCode);
        // Points external storage at a directory under the cache directory that is never created.
        ShadowEnvironment.setExternalStorageDirectory(new File(qr.getCacheDir(), "absent/sdcard").toPath());
        // The permission is granted so the long-press leads to the save attempt itself rather than
        // to a permission request.
        shadowOf(qr.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.performLongClick();
        // Picks the first item of the long-press menu.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }
}
