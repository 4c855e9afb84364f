package com.garleno.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartFillsCategoriesAndOpensMain() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication());
        assertEquals(28, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "category"));
        assertEquals(288, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "subcategory"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
