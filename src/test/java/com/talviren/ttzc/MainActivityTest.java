package com.talviren.ttzc;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @After
    public void stopServer() {
        // Stays null in tests that only redirect the proxy.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void homeTabShowsBothColumnPreviews() throws Exception {
        server = StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView shengHou = activity.findViewById(R.id.recy_shenghou);
        final RecyclerView xieBao = activity.findViewById(R.id.recy_xiebao);
        StandIn.waitFor(() -> shengHou.getAdapter() != null && xieBao.getAdapter() != null);
        assertEquals(5, shengHou.getAdapter().getItemCount());
        assertEquals(6, xieBao.getAdapter().getItemCount());
        // A zero measure spec is UNSPECIFIED; laying out 2000 pixels tall then creates at least
        // the first row.
        xieBao.measure(0, 0);
        xieBao.layout(0, 0, 480, 2000);
        TextView firstTitle = xieBao.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("鞋包搭配 1", firstTitle.getText().toString());
    }

    @Test
    public void homeTabWithoutServerToastsAndStaysUp() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket straight away leaves a port
        // where connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        StandIn.proxyTo(closedPort);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The failed request shows this toast; the activity must not finish because of it.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("服务器走丢了，请稍等一下,正在加紧修复中!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void columnsFailingAfterTheReaderIsClosedDoNotCrashIt() throws Exception {
        // This socket stays bound but nothing accepts from it, so requests sent to it hang until
        // the try block closes it.
        try (ServerSocket silent = new ServerSocket(0)) {
            StandIn.proxyTo(silent.getLocalPort());
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().findViewById(R.id.rb_fashion).performClick();
            controller.get().findViewById(R.id.rb_detail).performClick();
            // Idling lets the fashion and detail tabs send their column requests before the
            // activity is destroyed.
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        } // the requests still open fail now
        // Once the hanging requests fail after destroy, no dialog may be left showing and nothing
        // may crash.
        StandIn.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
