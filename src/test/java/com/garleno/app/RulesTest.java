/*
 * Checks the helper classes below the screens: the HTTP getter Connect, the DbOpenHelper tables
 * for favourites and settings, and the StringArray lookup. Each test builds its own objects, and
 * Robolectric supplies the application context that SQLite needs.
 */
package com.garleno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garleno.util.StringArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void connectAnswersErrorWhenTheRequestFails() throws Exception {
        Support.startServer();
        Connect connect = new Connect();
        // getHTTP returns the response body as is. A missing post and a refused connection both
        // give the same string "error", so callers can't tell them apart.
        assertTrue(connect.getHTTP(Config.SERVER_URL + "?param=top").startsWith("[{\"title\""));
        assertEquals("error", connect.getHTTP(Config.SERVER_URL + "?param=post&url=/no-such-post")); // 404
        assertEquals("error", connect.getHTTP("http://127.0.0.1:9/?param=top")); // nothing listens
    }

    @Test
    public void favouritesAreAddedLookedUpAndRemovedByUrl() {
        DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication());
        // Answers are maps of strings: "state" is "false" for an unknown url, and "data" gives
        // back the stored JSON unchanged.
        assertEquals("false", db.getIsFavorites("/a").get("state"));
        db.addToFavorites(true, "/a", "А", "#000000", "{\"name\":\"А\"}");
        db.addToFavorites(true, "/b", "Б", "#000000", "{}");
        assertEquals("{\"name\":\"А\"}", db.getIsFavorites("/a").get("data"));
        assertEquals(2, db.getFavorites().size());
        // Passing false removes the row by url alone, so the other arguments may be null.
        db.addToFavorites(false, "/a", null, null, null);
        assertEquals("false", db.getIsFavorites("/a").get("state"));
        assertEquals("/b", db.getFavorites().get(0).get("url"));
    }

    @Test
    public void settingsFlagsAndFirstStart() {
        DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication());
        // Before fillTableData the database counts as a first start, and both flags read "0". The
        // setters turn them to "1".
        assertTrue(db.isFirstStart());
        assertEquals("0", db.getSettings().get("is_review"));
        assertEquals("0", db.getSettings().get("is_show_menu"));
        db.setIsReview();
        db.setIsShowMenu();
        assertEquals("1", db.getSettings().get("is_review"));
        assertEquals("1", db.getSettings().get("is_show_menu"));
        db.fillTableData();
        assertFalse(db.isFirstStart());
        // getAllCategories maps each url to the kind of table it came from.
        assertEquals("subcategory", db.getAllCategories().get("/basketbol"));
        assertEquals("category", db.getAllCategories().get("/sport-i-fitnes"));
    }

    @Test
    public void stringArrayReturnsTheFirstMatch() {
        StringArray colours = new StringArray();
        // A duplicate key is kept alongside the first. getValue returns the earliest match, and
        // null when nothing matches.
        colours.add("/a", "#111111");
        colours.add("/a", "#222222");
        assertEquals("#111111", colours.getValue("/a"));
        assertNull(colours.getValue("/b"));
    }
}
