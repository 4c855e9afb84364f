/*
 * Robolectric tests for the splash screen's start-up paths and for the database upgrade. On a
 * first start, the splash fills the category tables from local data; if that fill throws, it
 * downloads them from the server and asks whether to retry on failure. On a later start, it opens
 * MainActivity after one second. The db field and rows count the table rows, and ShadowAlertDialog
 * holds the latest dialog, so it is reset between parts of a test.
 */
package com.garleno.app;

import static com.garleno.app.Support.next;
import static com.garleno.app.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication());

    @Before
    public void server() throws Exception {
        Support.startServer();
    }

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    @Test
    public void firstStartFillsCategoriesAndOpensMain() {
        // Only create is called, yet the row counts already hold right after it, so the local fill
        // on a first start finishes inside onCreate.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        assertEquals(28, rows("category"));
        assertEquals(288, rows("subcategory"));
        Intent intent = next(splash);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void laterStartOpensMainAfterOneSecondUnlessBackIsPressed() {
        // Filling the tables first makes this a later start.
        db.fillTableData();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        // At 900 ms no activity has started; another 100 ms reaches the one-second delay, and
        // MainActivity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());

        SplashScreen left = Robolectric.buildActivity(SplashScreen.class).create().get();
        // A back press before the delay ends cancels the start and closes the splash.
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(next(left));
        assertTrue(left.isFinishing());
    }

    @Test
    public void failedLocalFillDownloadsFromServerAndOffersRetry() throws Exception {
        // a subcategory row with a taken id makes the local fill throw
        db.getWritableDatabase().execSQL("INSERT INTO subcategory VALUES (1, 1, 'Баскетбол', '/basketbol')");
        // With the server stopped as well, the download after the failed local fill fails too,
        // which brings up the retry dialog.
        Support.stopServer();
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ошибка скачивания базы данных. Повторить попытку?", shadowOf(retry).getMessage());

        Support.startServer();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Да"
        // The server's data holds 8 subcategories, unlike the 288 of the local fill, so this count
        // shows the download was used.
        waitUntil(() -> rows("subcategory") == 8);
        waitUntil(() -> shadowOf(splash).getNextStartedActivity() != null);

        // Without the reset, the wait below would find the old dialog at once.
        ShadowAlertDialog.reset();
        Support.stopServer();
        db.getWritableDatabase().delete("category", null, null); // first start again
        SplashScreen refused = Robolectric.buildActivity(SplashScreen.class).create().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());

        ShadowAlertDialog.reset();
        Support.startServer();
        Config.SERVER_URL = Config.SERVER_URL + "img/x.png"; // the stand-in's picture, no JSON
        db.getWritableDatabase().delete("category", null, null);
        // A non-JSON answer must also end in the retry dialog.
        Robolectric.buildActivity(SplashScreen.class).create();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void upgradeFromVersionTwoAddsMenuFlagThatMainSets() {
        // Builds a version-2 file by hand, whose settings table has no is_show_menu column, so
        // opening it through db runs the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("garleno.db"), null);
        old.execSQL("CREATE TABLE favorites(id INTEGER primary key autoincrement,url TEXT,name TEXT,color TEXT,data TEXT)");
        old.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT NOT NULL, url TEXT NOT NULL, color TEXT)");
        old.execSQL("CREATE TABLE subcategory (id INTEGER PRIMARY KEY, id_category INTEGER NOT NULL, name TEXT NOT NULL, url TEXT NOT NULL)");
        old.execSQL("CREATE TABLE settings(id INTEGER, is_review INTEGER)");
        old.execSQL("INSERT INTO settings VALUES (1, 0)");
        old.setVersion(2);
        old.close();

        // The upgrade adds the column with "0", and MainActivity then sets it to "1".
        assertEquals("0", db.getSettings().get("is_show_menu"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("1", db.getSettings().get("is_show_menu"));

        db.getWritableDatabase().setVersion(2); // now with the column, as onCreate makes it
        db.close();
        // Running the upgrade again on a table that already has the column keeps the value at "1".
        assertEquals("1", db.getSettings().get("is_show_menu"));
    }
}
