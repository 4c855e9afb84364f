/*
 * Drives the launcher through Robolectric's create-start-resume, then takes the intent it fired
 * and builds MainActivity from it, so the main screen starts as it would on a device. The run
 * knows the page data has arrived once the block container has children. The printed lines and the
 * PNG are then taken from that settled screen.
 */
package com.garleno.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app as its host does. It starts the content-server stand-in,
 * launches the manifest's launcher, follows it into MainActivity, lets the main page load, prints
 * what the screen shows and saves it to target/main-screen.png.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Support.startServer();
        // Resolves the launcher through the package manager instead of naming a class, so the run
        // follows whatever the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garleno.app");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Returns the intent the launcher started during setup, or null if it started none.
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        final LinearLayout blocks = (LinearLayout) main.findViewById(R.id.category_liner_layout_view);
        Support.waitUntil(() -> blocks.getChildCount() > 0);

        System.out.println("Activity: " + main.getClass().getSimpleName() + " \"" + main.getTitle() + "\"");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab " + i + ": " + pager.getAdapter().getPageTitle(i));
        }
        for (int i = 0; i < blocks.getChildCount(); i++) {
            // Only children that have a category header are printed; others, such as an ad row,
            // lack it and are skipped.
            TextView header = (TextView) blocks.getChildAt(i).findViewById(R.id.category_title_header);
            if (header != null) {
                System.out.println("Block: " + header.getText() + " / teaser: "
                        + ((TextView) blocks.getChildAt(i).findViewById(R.id.top_post_title)).getText());
            }
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is non-zero because the activity
        // was made visible above. PNG is lossless, so the quality argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getPath());
    }
}
