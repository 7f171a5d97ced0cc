package com.talviren.ttzc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StandInServer;

/**
 * The README's start commands (not part of the test run): each launches one start under
 * Robolectric with the stand-in server up, prints the texts on its screen and saves
 * target/&lt;start&gt;.png. Run: mvn test -Dtest=StartScreen#fashion
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void fashion() throws Exception {
        show("fashion", MainActivity.class);
    }

    @Test
    public void lottery() throws Exception {
        show("lottery", com.talviren.ssczlib.SsczActivity.class);
    }

    @Test
    public void k3() throws Exception {
        show("k3", com.talviren.ttzclib.module.gamek3.activity.HomeActivity.class);
    }

    /**
     * The server is stopped in finally, so a failing draw or write still frees it for the next
     * start.
     */
    static void show(String name, Class<? extends Activity> start) throws Exception {
        StandInServer server = StandIn.start();
        try {
            Activity activity = Robolectric.buildActivity(start).setup().get();
            long end = System.currentTimeMillis() + 4000;
            // The condition only turns true after four seconds, well under waitFor's ten-second
            // limit, so the main looper keeps idling and late answers reach the screen.
            StandIn.waitFor(() -> System.currentTimeMillis() > end);
            View screen = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(screen, texts);
            System.out.println("== " + name + " screen texts ==\n" + texts);
            // Takes its size from the laid-out decor view; a width or height of zero would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream fails if target
            // does not exist.
            File png = new File("target/" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown also checks ancestors, so a hidden group's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
