package com.talviren.ttzc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.Callable;

import com.talviren.ssczlib.api.PayApi;
import com.talviren.ssczlib.api.UserApi;
import com.talviren.ssczlib.entity.VerificationCodeResp;
import com.talviren.ssczlib.network.RetrofitClient;
import com.talviren.ssczlib.session.UserSession;

import org.robolectric.Robolectric;

import stubserver.LotteryRoutes;
import stubserver.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server as the app's HTTP proxy, and waiting on the main looper. */
public final class StandIn {
    private StandIn() {
    }

    /** Starts the stand-in server and points the JVM's HTTP proxy at it. */
    public static StandInServer start() throws IOException {
        // Runs before the new server starts, so no answer from the previous test lands on it.
        settlePreviousTest();
        // Port 0 lets the OS pick any free port.
        StandInServer server = StandInServer.start(0);
        proxyTo(server.port());
        return server;
    }

    /**
     * Signs a new user up at the stand-in through the app's own UserApi, as SignUpActivity does,
     * and keeps the session as the app does after a login. The password is "secret1".
     */
    public static void signedUp(String username) {
        UserApi api = RetrofitClient.INSTANCE.createService(UserApi.class);
        // blockingFirst() makes each call synchronous and throws if the request fails.
        VerificationCodeResp captcha = api.getPicToken().blockingFirst().getData();
        // The captcha is solved from its pic token through the route's own record of the code.
        String code = LotteryRoutes.captchaCode(captcha.getPicToken());
        UserSession.INSTANCE.saveUser(api.register(username, "secret1", "secret1", code, captcha.getPicToken()).blockingFirst().getData());
    }

    /** A recharge of money for the logged-in user, submitted as ChongZhiActivity does, then paid through the stand-in's test hook. */
    public static void paid(int money) {
        // The arguments match ChongZhiActivity's; only money and the logged-in username vary.
        String sn = RetrofitClient.INSTANCE.createService(PayApi.class).submitRecharge("/api/lottery/pay/submit", "",
                String.valueOf(money), 1, 0, 0, "", 0, "", "online", UserSession.INSTANCE.getUsername(), 1).blockingFirst().getData().getOrderSn();
        // False when the server holds no unpaid order with this sn.
        if (!LotteryRoutes.markRechargePaid(sn)) {
            throw new AssertionError("no unpaid order " + sn);
        }
    }

    /**
     * Only the http.* properties are set, so only plain HTTP requests go through the proxy.
     */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Screens of a previous test stay alive: their last HTTP calls end here, against its stopped
     * server, and their answers run now, so that none of them (a "not logged in" answer logs the
     * lottery user out) lands in the next test.
     */
    private static void settlePreviousTest() {
        // This is the app's shared OkHttp client, the same one every screen's calls go through.
        okhttp3.Dispatcher calls = RetrofitClient.INSTANCE.getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        // Idles at least once even with no running calls, because answers already delivered may
        // still be queued on the main looper.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end);
        // One more pass runs callbacks posted by the last calls to finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the activity that from started last, after checking it is a cls. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity() consumes the intent, so each started activity can be opened
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getName() + " but was " + intent.getComponent().getClassName());
        }
        // Built with the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before the deadline, so a condition that holds at the deadline
        // still passes.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives OkHttp's background threads time to deliver answers to the looper.
            Thread.sleep(20);
        }
        // Runs work posted together with the answer that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root that shows exactly this text. */
    public static View findText(View root, String text) {
        // Depth-first and in child order, so the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
