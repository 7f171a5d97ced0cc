/*
 * Drives the fashion reader's MainActivity under Robolectric, with each test talking to a fresh
 * StandInServer that StandIn.start also sets as the JVM's HTTP proxy. Tests click the bottom radio
 * buttons or rows, then call filled, which waits until a RecyclerView exists and has an adapter
 * and forces a 720x1280 layout so its first rows become real children. firstTitle then reads the
 * first row's tv_name. tab looks a tab's view up by fragment class, and StandIn.open checks and
 * runs the activity a tap started.
 */
package com.talviren.ttzc;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talviren.ttzc.activity.WebActivity;
import com.talviren.ttzc.fashion.BannerFragment;
import com.talviren.ttzc.fashion.CategoryFragment;
import com.talviren.ttzc.fourth.JuJiaActivity;
import com.talviren.ttzc.one.MoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The fashion reader's other tabs, the lists they open and reading a post, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FashionTabsTest {
    /**
     * Started before each test and stopped after it; the short-page test adds its own route to it.
     */
    private StandInServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The server must be up before the activity is built, because setup already sends the home
        // tab's requests; start also drains calls left over from an earlier test.
        server = StandIn.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static RecyclerView filled(Activity activity, int id) throws Exception {
        // findViewById is checked first because a tab's views exist only once its fragment has
        // run, and the cast is safe only after that null check.
        StandIn.waitFor(() -> activity.findViewById(id) != null && ((RecyclerView) activity.findViewById(id)).getAdapter() != null);
        RecyclerView list = activity.findViewById(id);
        // Under Robolectric a RecyclerView has no children until it is measured and laid out; the
        // exact 720x1280 size gives room for several rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static String firstTitle(RecyclerView list) {
        // Requires a laid-out list with at least one child, otherwise getChildAt(0) is null and
        // this throws.
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Returns the view of the first attached fragment of that class in manager order, or null if
     * none is attached yet, so callers may poll it.
     */
    private View tab(Class<?> tabClass) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tabClass.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void bodyHealthTabFillsBothSubTabsAndSwitchesOnTitleTap() throws Exception {
        main.findViewById(R.id.rb_fashion).performClick();
        assertEquals("美体塑形 1", firstTitle(filled(main, R.id.recy_meiti)));
        // Both sub-tab lists are found in the activity, so the second page is built without any
        // swipe.
        assertEquals("美体塑形 21", firstTitle(filled(main, R.id.recy_jiankang)));
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.vp_shouye);
        // findText matches the indicator title exactly; the tap must move the pager from page 0 to
        // page 1.
        StandIn.findText(main.findViewById(R.id.indicator_shouye), "健康时尚").performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void bodyHealthTabRecreatedFillsItsOwnPages() throws Exception {
        // Uses its own controller rather than main, because recreate is only available on an
        // ActivityController.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rb_fashion).performClick();
        filled(controller.get(), R.id.recy_meiti);
        controller.recreate();
        ViewGroup content = controller.get().findViewById(R.id.fl_content);
        View shown = content.getChildAt(content.getChildCount() - 1); // the tab on top, the one the user sees
        // Searching inside the shown view rather than the whole activity checks that the visible
        // tab got its own adapter, not only another copy of the tab in fl_content.
        StandIn.waitFor(() -> shown.findViewById(R.id.recy_meiti) != null && ((RecyclerView) shown.findViewById(R.id.recy_meiti)).getAdapter() != null);
    }

    @Test
    public void detailsTabLoadsPageTwoAtTheEndThenStops() throws Exception {
        main.findViewById(R.id.rb_detail).performClick();
        RecyclerView list = filled(main, R.id.recy_xijie);
        // The first page holds 20 posts.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        // Scrolling to the last row and laying out again makes the list reach its end, which is
        // what asks for page two.
        list.layout(0, 0, 720, 1280);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 20);
        // pages 1 and 2 of column 19 (20 + 10 posts) and the end footer
        assertEquals(31, list.getAdapter().getItemCount());
    }

    @Test
    public void detailsTabKeepsAShortFirstPageWhenPageTwoComesBack() throws Exception {
        AtomicBoolean pageTwo = new AtomicBoolean();
        // Replaces the column's answers: a query ending in offset=0 is the first page.
        server.route("/v2/columns/19", (ex, path) -> {
            boolean first = ex.getRequestURI().getQuery().endsWith("offset=0");
            // Becomes true only once, at the first request that is not the first page; the first
            // request tries false to false and changes nothing.
            pageTwo.compareAndSet(false, !first);
            // The first page has one post; every later page is an empty list.
            StandInServer.sendJson(ex, 200, new JsonParser().parse("{\"code\":200,\"data\":{\"posts\":" + (first ? "[{\"id\":1,\"title\":\"细节 1\"}]" : "[]") + "}}"));
        });
        main.findViewById(R.id.rb_detail).performClick();
        RecyclerView list = filled(main, R.id.recy_xijie);
        // Waits both for the page-two request and for the loading dialog to close, so the list is
        // final.
        StandIn.waitFor(() -> pageTwo.get() && !ShadowDialog.getLatestDialog().isShowing());
        list.layout(0, 0, 720, 1280);
        // A count of 1 means the empty page two neither cleared the post nor added a row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("细节 1", firstTitle(list));
    }

    @Test
    public void categoryTileAndHomeHeaderOpenTheirColumnLists() throws Exception {
        main.findViewById(R.id.rb_category).performClick();
        // The category fragment is attached only after the tab click, so its view is polled.
        StandIn.waitFor(() -> tab(CategoryFragment.class) != null);
        tab(CategoryFragment.class).findViewById(R.id.rel_one).performClick();
        JuJiaActivity juJia = StandIn.open(main, JuJiaActivity.class);
        assertEquals("居家日常 1", firstTitle(filled(juJia, R.id.recy_posts)));

        main.findViewById(R.id.rb_home).performClick();
        tab(BannerFragment.class).findViewById(R.id.rel_one).performClick();
        MoreActivity more = StandIn.open(main, MoreActivity.class);
        assertEquals("生活好物 1", firstTitle(filled(more, R.id.recy_posts)));
    }

    @Test
    public void tappedPostOpensInWebActivity() throws Exception {
        // The home tab is shown at setup, so the shoe and bag preview can be used without clicking
        // a tab.
        RecyclerView list = filled(main, R.id.recy_xiebao);
        list.getChildAt(0).performClick();
        WebActivity web = StandIn.open(main, WebActivity.class);
        assertEquals("鞋包搭配 1", ((TextView) web.findViewById(R.id.tv_bar_title)).getText().toString());
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals("http://content.example/posts/119001", shadowOf(webView).getLastLoadedUrl());
    }
}
