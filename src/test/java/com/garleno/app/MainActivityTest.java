/*
 * Exercises MainActivity under Robolectric. Each test starts the server and refills the database,
 * builds a visible activity, waits for the asynchronous loads, clicks by visible text and checks
 * the intents the screen starts. Failure is produced by stopping the server, and bad data by
 * pointing Config.SERVER_URL at an image. Drawer entries and the review prompt on back are
 * checked, including the fallbacks when no store app or mail app resolves.
 */
package com.garleno.app;

import static com.garleno.app.Support.click;
import static com.garleno.app.Support.find;
import static com.garleno.app.Support.fragment;
import static com.garleno.app.Support.next;
import static com.garleno.app.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A separate helper over the app database, so rows the screen writes can be read back here and
     * rows deleted here are seen by the screen.
     */
    private DbOpenHelper db;

    @Before
    public void fillDatabase() throws Exception {
        Support.startServer();
        db = new DbOpenHelper(RuntimeEnvironment.getApplication());
        // Refilling before every test gives each one its known starting rows, which the counts
        // below depend on.
        db.fillTableData();
    }

    /**
     * Set by main() so that a test can drive later lifecycle steps, as the favourites test does
     * with pause and resume.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity main() {
        // setup runs create, start and resume; visible attaches the window so views are laid out
        // and can be clicked by their text.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        return controller.get();
    }

    private static ListView list(View fragmentView) {
        return (ListView) fragmentView.findViewById(R.id.listView1);
    }

    @Test
    public void mainPageShowsColouredBlocksThatOpenCategoryAndPosts() throws Exception {
        MainActivity main = main();
        final View page = fragment(main, CategoryPage.class).getView();
        final LinearLayout blocks = (LinearLayout) page.findViewById(R.id.category_liner_layout_view);
        waitUntil(() -> blocks.getChildCount() == 4); // three categories and the ad after the first
        // With the ad after the first block, child 2 is the second category, whose header colour
        // is checked.
        assertEquals(Color.parseColor("#941110"),
                ((ColorDrawable) blocks.getChildAt(2).findViewById(R.id.category_view_header).getBackground()).getColor());

        // Clicking the category name opens ActivityCategory with the url, colour and title extras
        // it reads on creation.
        click(page, "Интернет");
        Intent category = next(main);
        assertEquals(ActivityCategory.class.getName(), category.getComponent().getClassName());
        assertEquals("/internet", category.getStringExtra("url"));
        assertEquals("#FF7400", category.getStringExtra("color"));
        assertEquals("Интернет", category.getStringExtra("title"));

        // The block's teaser and a link from its list each open a post by its url path.
        click(page, "Как придумать надёжный пароль");
        assertEquals("/kak-pridumat-nadezhnyy-parol", next(main).getStringExtra("url"));
        click(page, "Как включить двухфакторную аутентификацию");
        Intent link = next(main);
        assertEquals(PostPage.class.getName(), link.getComponent().getClassName());
        assertEquals("/kak-vklyuchit-dvuhfaktornuyu-autentifikaciyu", link.getStringExtra("url"));
    }

    @Test
    public void failedMainPageShowsRetryPanelWhoseButtonReloads() throws Exception {
        // With the server stopped before the activity is built, the first load fails, and the page
        // must swap its spinner for the retry panel.
        Support.stopServer();
        MainActivity main = main();
        final View page = fragment(main, CategoryPage.class).getView();
        waitUntil(() -> page.findViewById(R.id.view_return_load).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.progressLoad).getVisibility());

        // Restarting the server before the retry click lets the same page reload. The panel must
        // be hidden again once the four children appear.
        Support.startServer();
        click(page, "Повторить загрузку");
        final LinearLayout blocks = (LinearLayout) page.findViewById(R.id.category_liner_layout_view);
        waitUntil(() -> blocks.getChildCount() == 4);
        assertEquals(View.GONE, page.findViewById(R.id.view_return_load).getVisibility());
    }

    @Test
    public void categoriesTabGroupsSubcategoriesUnderTheirCategoriesAndOpensOne() throws Exception {
        // Deleting category 2's subcategories leaves one group with no rows. removed is subtracted
        // from 288 below so the total still matches.
        int removed = db.getWritableDatabase().delete("subcategory", "id_category = 2", null); // a category with none
        MainActivity main = main();
        final View page = fragment(main, ActivityAllCategoryList.class).getView();
        final ExpandableListView groups = (ExpandableListView) page.findViewById(R.id.expandableListAllCategory);
        waitUntil(() -> groups.getExpandableListAdapter() != null);
        // All 28 categories stay as groups, even the one left without subcategories.
        assertEquals(28, groups.getExpandableListAdapter().getGroupCount());
        int children = 0;
        for (int g = 0; g < 28; g++) {
            // every child of group g is a subcategory of the category that group g shows
            String categoryName = ((java.util.Map<?, ?>) groups.getExpandableListAdapter().getGroup(g)).get("name").toString();
            // Each group's rows are compared in order with the database rows for the category of
            // the same name, sorted by subcategory id, so the adapter must keep that order.
            android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT sb.url FROM subcategory sb "
                    + "JOIN category ct ON ct.id = sb.id_category WHERE ct.name = ? ORDER BY sb.id", new String[]{categoryName});
            assertEquals(categoryName, c.getCount(), groups.getExpandableListAdapter().getChildrenCount(g));
            for (int i = 0; c.moveToNext(); i++) {
                assertEquals(c.getString(0), ((java.util.Map<?, ?>) groups.getExpandableListAdapter().getChild(g, i)).get("url"));
            }
            c.close();
            children += groups.getExpandableListAdapter().getChildrenCount(g);
        }
        assertEquals(288 - removed, children);

        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Expanding the first group after showing page 1 creates its rows. Idling the main looper
        // lets the expansion lay out before the click.
        groups.expandGroup(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The clicked row opens ActivitySubcategoryListPost with its url, its title and the colour
        // of its category.
        click(page, "Баскетбол");
        Intent intent = next(main);
        assertEquals(ActivitySubcategoryListPost.class.getName(), intent.getComponent().getClassName());
        assertEquals("/basketbol", intent.getStringExtra("url"));
        assertEquals("Баскетбол", intent.getStringExtra("title"));
        assertEquals("#700003", intent.getStringExtra("color"));
    }

    @Test
    public void topTabListsMostViewedAndOpensPost() throws Exception {
        MainActivity main = main();
        final View page = fragment(main, FragmentTop10List.class).getView();
        // Waiting for an adapter is how the test knows the load finished. Ten rows are then
        // expected, and the spinner must be gone.
        waitUntil(() -> list(page).getAdapter() != null);
        assertEquals(10, list(page).getAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.progressLoad).getVisibility());
        click(page, "Как сварить борщ");
        Intent post = next(main);
        assertEquals(PostPage.class.getName(), post.getComponent().getClassName());
        assertEquals("/kak-svarit-borshch", post.getStringExtra("url"));
    }

    @Test
    public void newTabListsNewestAndReportsBadData() throws Exception {
        MainActivity main = main();
        final FragmentNewList fragment = fragment(main, FragmentNewList.class);
        final View page = fragment.getView();
        waitUntil(() -> list(page).getAdapter() != null);
        // This list's getItem returns the row's map, so the first row's name shows that the newest
        // post comes first.
        assertEquals("Как убрать накипь в чайнике",
                ((java.util.Map<?, ?>) list(page).getAdapter().getItem(0)).get("name"));
        click(page, "Как убрать накипь в чайнике");
        assertEquals("/kak-ubrat-nakip-v-chaynike", next(main).getStringExtra("url"));

        // the stand-in answers its picture, which is no JSON
        Config.SERVER_URL = Config.SERVER_URL + "img/x.png";
        fragment.loadData();
        waitUntil(() -> list(page).getAdapter().getCount() == 0);
        assertEquals("Ошибка данных", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesAddedShowOnReselectOpenOfflineAndRemovedGoOnReturn() throws Exception {
        MainActivity main = main();
        // The strip's first child holds the tab views, and child 4 is the favourites tab. Clicking
        // it again later counts as a reselect.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final View page = fragment(main, FragmentFavoritesList.class).getView();
        waitUntil(() -> list(page).getAdapter() != null);
        assertEquals(0, list(page).getAdapter().getCount());

        // Item 0 of the post's menu toggles the favourite. Adding stores the post body, which the
        // database check below finds by a phrase from its text.
        PostPage post = openPost("/kak-svarit-borshch");
        assertEquals("Добавить в избранные", post.menu.findItem(0).getTitle());
        shadowOf(post).clickMenuItem(0);
        assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getIsFavorites("/kak-svarit-borshch").get("data").contains("Сварите бульон"));

        // Reselecting the tab is what makes the list reload and show the new favourite.
        strip.getChildAt(4).performClick(); // reselect
        waitUntil(() -> list(page).getAdapter().getCount() == 1);
        click(page, "Как сварить борщ");
        Intent favourite = next(main);
        assertEquals("/kak-svarit-borshch", favourite.getStringExtra("url"));

        // With the server down, the post still opens from its stored copy, shows its title and
        // offers removal. Removing sets the stored state to false.
        Support.stopServer();
        post = openPost("/kak-svarit-borshch");
        assertEquals("Как сварить борщ", post.getTitle().toString());
        assertEquals("Удалить из избранных", post.menu.findItem(0).getTitle());
        shadowOf(post).clickMenuItem(0);
        assertEquals("false", db.getIsFavorites("/kak-svarit-borshch").get("state"));

        // Pausing and resuming the main activity is what refreshes the favourites list, which must
        // then be empty.
        controller.pause().resume(); // coming back to the main screen
        waitUntil(() -> list(page).getAdapter().getCount() == 0);
    }

    /**
     * Waits until the post has loaded, shown its retry panel or started finishing, so callers get
     * a settled screen whatever the outcome.
     */
    static PostPage openPost(String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostPage.class).putExtra("url", url);
        final PostPage post = Robolectric.buildActivity(PostPage.class, intent).setup().visible().get();
        waitUntil(() -> post.isLoaded || post.findViewById(R.id.view_return_load).getVisibility() == View.VISIBLE
                || post.isFinishing());
        return post;
    }

    @Test
    public void drawerOpensSettingsAboutStoreShareAndMail() throws Exception {
        MainActivity main = main();
        // The drawer is found by walking the decor view tree. Opening it without animation and
        // then idling makes its items clickable.
        DrawerLayout drawer = findDrawer(main.getWindow().getDecorView());
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(find(drawer, "Версия 1.0"));

        click(main, "Настройки");
        assertEquals(ActivitySettings.class.getName(), next(main).getComponent().getClassName());
        click(main, "О программе");
        assertEquals(ActivityAbout.class.getName(), next(main).getComponent().getClassName());
        click(main, "Оценить приложение");
        assertEquals(Uri.parse("market://details?id=com.garleno.app"), next(main).getData());
        click(main, "Рассказать о приложении");
        // Share and mail are wrapped in a chooser, so the intent they carry is read from
        // EXTRA_INTENT.
        Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.garleno.app"));
        click(main, "Написать автору письмо");
        Intent mail = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // with no store and no mail app installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent https = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garleno.app"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(https, browser);
        click(main, "Оценить приложение");
        assertEquals(https.getData(), next(main).getData());
        click(main, "Написать автору письмо");
        assertEquals("Почтовый клиент не установлен.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns the first DrawerLayout found, or null when the tree holds
     * none.
     */
    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void backAsksForReviewOnceThenJustCloses() throws Exception {
        MainActivity main = main();
        // The first back press shows the review dialog. Accepting opens the store link, records
        // is_review as 1 and keeps the activity open.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Выход", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Сейчас"
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.garleno.app"), next(main).getData());
        assertEquals("1", db.getSettings().get("is_review"));
        assertFalse(main.isFinishing());

        // With is_review set, the second press shows no dialog and finishes at once.
        ShadowAlertDialog.reset();
        main.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void declinedReviewIsRememberedAndCloses() throws Exception {
        MainActivity main = main();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Declining also records is_review as 1, but unlike accepting it finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Нет, спасибо"
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1", db.getSettings().get("is_review"));
        assertTrue(main.isFinishing());
    }
}
