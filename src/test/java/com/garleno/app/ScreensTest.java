/*
 * Robolectric tests for the category, subcategory, search and sample screens. Before each test,
 * the server is started and the local category tables are filled, because the screens look up
 * categories there. Lists load asynchronously, so rows polls an adapter until it reaches an exact
 * count. newView rebuilds a fragment's view to make it load again. retriesInANewView uses that
 * with a broken server address to reach the retry panel, then restores the server and taps retry.
 * Config.SERVER_URL is static and changed in place, so each broken address must be restored before
 * the next load that should succeed.
 */
package com.garleno.app;

import static com.garleno.app.Support.click;
import static com.garleno.app.Support.fragment;
import static com.garleno.app.Support.next;
import static com.garleno.app.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void fillDatabase() throws Exception {
        Support.startServer();
        new DbOpenHelper(RuntimeEnvironment.getApplication()).fillTableData();
    }

    private static ListView list(View fragmentView) {
        return (ListView) fragmentView.findViewById(R.id.listView1);
    }

    /**
     * Waits for an exact count rather than a minimum, so a list that loads an extra page past the
     * expected rows fails here.
     */
    private static int rows(final View fragmentView, final int expected) throws Exception {
        waitUntil(() -> list(fragmentView).getAdapter() != null && list(fragmentView).getAdapter().getCount() == expected);
        return expected;
    }

    /** Gives the fragment a new view, as a pager or the back stack does. */
    private static View newView(FragmentActivity host, Fragment f) {
        // Detaching and then attaching with commitNow drops and rebuilds the fragment's view
        // synchronously while the fragment stays added. The returned view is the new one, whose
        // load starts afresh.
        host.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        return f.getView();
    }

    /** In a new view of the list, an answer that is no JSON shows the retry panel, which reloads the list. */
    private static void retriesInANewView(FragmentActivity host, Fragment f, int expected) throws Exception {
        // The address now leads to an image whose body is no JSON. It must change before newView,
        // so the rebuilt view's load gets that answer.
        Config.SERVER_URL = Config.SERVER_URL + "img/x.png"; // the stand-in's picture
        final View view = newView(host, f);
        waitUntil(() -> view.findViewById(R.id.view_return_load).getVisibility() == View.VISIBLE);
        // Resetting the address before the tap lets the retry load the real list.
        Support.startServer();
        click(view, "Повторить загрузку");
        rows(view, expected);
    }

    @Test
    public void categoryScreenShowsFourTabsOfItsCategory() throws Exception {
        // The category screen reads its url, colour and title from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCategory.class)
                .putExtra("url", "/internet").putExtra("color", "#FF7400").putExtra("title", "Интернет");
        ActivityCategory category = Robolectric.buildActivity(ActivityCategory.class, intent).setup().visible().get();
        assertEquals("Интернет", category.getTitle().toString());
        assertEquals(4, ((ViewPager) category.findViewById(R.id.pager)).getAdapter().getCount());

        final View blocksPage = fragment(category, FragmentCategory.class).getView();
        final LinearLayout blocks = (LinearLayout) blocksPage.findViewById(R.id.category_liner_layout_view);
        waitUntil(() -> blocks.getChildCount() == 4); // three subcategories and the ad
        // Tapping a subcategory block opens the subcategory screen with its url and with the
        // category's colour passed through.
        click(blocksPage, "Социальные сети");
        Intent subcategory = next(category);
        assertEquals(ActivitySubcategoryListPost.class.getName(), subcategory.getComponent().getClassName());
        assertEquals("/socialnye-seti", subcategory.getStringExtra("url"));
        assertEquals("#FF7400", subcategory.getStringExtra("color"));

        View newPage = fragment(category, FragmentCategoryNewList.class).getView();
        // The new-posts list and the top list each hold six rows for this category.
        rows(newPage, 6);
        click(newPage, "Как включить двухфакторную аутентификацию");
        assertEquals("/kak-vklyuchit-dvuhfaktornuyu-autentifikaciyu", next(category).getStringExtra("url"));
        View topPage = fragment(category, FragmentCategoryTop10List.class).getView();
        rows(topPage, 6);
        // Adapter items are maps, and the top list puts the best-rated post first.
        assertEquals("Как придумать надёжный пароль",
                ((java.util.Map<?, ?>) list(topPage).getAdapter().getItem(0)).get("name"));

        ((ViewPager) category.findViewById(R.id.pager)).setCurrentItem(3);
        // The subcategory list is looked up only after the pager has moved to its last page.
        View subcategories = fragment(category, ActivitySubCategoryList.class).getView();
        rows(subcategories, 15);
        click(subcategories, "Безопасность");
        assertEquals("/bezopasnost", next(category).getStringExtra("url"));

        // With the server working, a rebuilt view loads the same 15 rows again.
        rows(newView(category, fragment(category, ActivitySubCategoryList.class)), 15);
        // Each list fragment must show its retry panel on a non-JSON answer and recover through
        // it.
        retriesInANewView(category, fragment(category, FragmentCategoryNewList.class), 6);
        retriesInANewView(category, fragment(category, FragmentCategoryTop10List.class), 6);
    }

    @Test
    public void subcategoryScreenPagesItsPostsAndOpensThem() throws Exception {
        // Same extras as the category screen, here for one subcategory.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySubcategoryListPost.class)
                .putExtra("url", "/bezopasnost").putExtra("color", "#FF7400").putExtra("title", "Безопасность");
        ActivitySubcategoryListPost screen = Robolectric.buildActivity(ActivitySubcategoryListPost.class, intent)
                .setup().visible().get();
        final View posts = fragment(screen, FragmentPostListInCategory.class).getView();
        rows(posts, 4); // page 1 holds three, scrolling to its end loads page 2
        // _page counts the pages requested so far.
        assertEquals(2, fragment(screen, FragmentPostListInCategory.class)._page);
        // A row of the paged list opens PostPage with the post's url.
        click(posts, "Как безопасно пользоваться публичным Wi-Fi");
        Intent post = next(screen);
        assertEquals(PostPage.class.getName(), post.getComponent().getClassName());
        assertEquals("/kak-bezopasno-polzovatsya-publichnym-wi-fi", post.getStringExtra("url"));

        View newPage = fragment(screen, FragmentPostNewList.class).getView();
        rows(newPage, 4);
        View topPage = fragment(screen, FragmentPostTop10List.class).getView();
        rows(topPage, 4);
        click(topPage, "Как придумать надёжный пароль");
        assertEquals("/kak-pridumat-nadezhnyy-parol", next(screen).getStringExtra("url"));

        // The new and top post lists of the subcategory screen follow the same retry path as the
        // category lists.
        retriesInANewView(screen, fragment(screen, FragmentPostNewList.class), 4);
        retriesInANewView(screen, fragment(screen, FragmentPostTop10List.class), 4);
    }

    /**
     * Opens search the way a user does: the first menu item of MainActivity starts ActivitySearch.
     * That intent is then built into a visible activity, and the query is submitted through its
     * SearchView.
     */
    private ActivitySearch search(String query) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(0); // "Поиск"
        Intent intent = next(main);
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, intent).setup().visible().get();
        SearchView view = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The second argument submits the query rather than only filling the field.
        view.setQuery(query, true);
        return search;
    }

    @Test
    public void searchListsResultsWithoutCategoryPagesAndPagesToTheEnd() throws Exception {
        final ActivitySearch search = search("интернет");
        final ListView list = (ListView) search.findViewById(R.id.listView1);
        // end_load marks the end of a load, so the count is read only after the answer is in.
        waitUntil(() -> list.getAdapter() != null && search.end_load);
        assertEquals(2, list.getAdapter().getCount()); // of three results the category page /internet is left out
        click(search, "Как придумать надёжный пароль");
        Intent post = next(search);
        assertEquals(PostPage.class.getName(), post.getComponent().getClassName());
        assertEquals("/kak-pridumat-nadezhnyy-parol", post.getStringExtra("url"));

        final ActivitySearch all = search("как");
        final ListView allList = (ListView) all.findViewById(R.id.listView1);
        waitUntil(() -> { // the user scrolls to the end of the list until all twelve show
            // Selecting the last row each round is what asks for the next page.
            allList.setSelection(allList.getCount() - 1);
            return allList.getCount() == 12 && all.end_load;
        });
        // Selecting the last row once more after all twelve have loaded must not start a fifth
        // request.
        allList.setSelection(11);
        waitUntil(() -> all.end_load);
        assertEquals(4, all._page); // three a page, and no request past the last
        assertEquals(12, allList.getCount());
    }

    @Test
    public void newSearchDropsTheAnswerToTheOneBefore() throws Exception {
        // The second query is submitted at once, before the first answer arrives.
        final ActivitySearch search = search("интернет");
        ((SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView())
                .setQuery("борщ", true);
        Thread.sleep(1000); // both answers arrive
        final ListView list = (ListView) search.findViewById(R.id.listView1);
        waitUntil(() -> list.getAdapter() != null && search.end_load);
        // Only the one result for "борщ" is listed, so the earlier answer for "интернет" is
        // dropped even though it also arrived.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void searchWithoutResultsSaysSo() throws Exception {
        search("вертолёт");
        // An empty result shows an alert dialog rather than an empty list.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Ничего не найдено!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void sampleFragmentShowsItsLabelThenCounts() throws Exception {
        // A plain FragmentActivity hosts the fragment, and its label comes in through the "label"
        // argument.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SampleFragment sample = new SampleFragment();
        Bundle args = new Bundle();
        args.putString("label", "Проба");
        sample.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sample).commitNow();
        final TextView label = (TextView) sample.getView().findViewById(R.id.label_text);
        assertEquals("Проба", label.getText().toString());
        // After the label, the text turns into a count, checked at "1" and then "2".
        waitUntil(() -> "1".equals(label.getText().toString()));
        waitUntil(() -> "2".equals(label.getText().toString()));
    }
}
