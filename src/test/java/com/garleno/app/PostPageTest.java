/*
 * Robolectric tests for the article screen PostPage, each opened through openPost and driven with
 * the helpers in Support. Before every test, Support.startServer points the static
 * Config.SERVER_URL at the content server; one test redirects it to a dead loopback port to force
 * a failed load. Loads run off the main thread, so checks on a finished load poll through
 * waitUntil. Taps go through click, and each started intent is taken with next. The db field
 * plants favourites rows by url, and openPost then shows their stored JSON, so those rows shape
 * what the screen builds.
 */
package com.garleno.app;

import static com.garleno.app.MainActivityTest.openPost;
import static com.garleno.app.Support.click;
import static com.garleno.app.Support.next;
import static com.garleno.app.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostPageTest {
    /**
     * A new helper per test instance on the Robolectric application. Rows written through it by
     * addToFavorites are what openPost("/saved") and openPost("/empty") read back.
     */
    private final DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication());

    /**
     * Runs before each test, so a test that stopped the server or changed Config.SERVER_URL leaves
     * the next test a working address.
     */
    @Before
    public void server() throws Exception {
        Support.startServer();
    }

    /**
     * The children of this container are the article's sections in display order, so the child
     * indexes used below depend on which sections the article has.
     */
    private static ViewGroup content(PostPage post) {
        return (ViewGroup) post.findViewById(R.id.post_page_content);
    }

    /**
     * Warning and tips sections share this header id, which is why one helper serves both.
     */
    private static String header(View section) {
        return ((TextView) section.findViewById(R.id.post_war_tips_header_text)).getText().toString();
    }

    @Test
    public void articleShowsItsSectionsAndLinks() throws Exception {
        PostPage post = openPost("/kak-pridumat-nadezhnyy-parol");
        assertEquals("Как придумать надёжный пароль", post.getTitle().toString());
        ViewGroup content = content(post);
        // Eight sections for this article: the introduction at 0, the list of things needed at 1,
        // steps at 3, the warning at 5, tips at 6 and related articles at 7.
        assertEquals(8, content.getChildCount());
        assertEquals("Надёжный пароль защищает почту, банк и страницы в интернете от взлома.",
                ((TextView) content.getChildAt(0)).getText().toString());
        ViewGroup youNeed = (ViewGroup) content.getChildAt(1).findViewById(R.id.step_view_conteiner);
        assertEquals(2, youNeed.getChildCount()); // the blank entry is skipped
        // The second checkbox holds the second non-blank entry, so the list keeps its order after
        // the blank one is dropped.
        assertEquals("Ручка", ((CheckBox) youNeed.getChildAt(1)).getText().toString());
        ViewGroup steps = (ViewGroup) content.getChildAt(3).findViewById(R.id.step_view_conteiner);
        assertEquals(3, steps.getChildCount());
        // Step numbers count from 1, so the third step view shows "3".
        assertEquals("3", ((TextView) steps.getChildAt(2).findViewById(R.id.post_step_view_number_text)).getText().toString());
        assertEquals("Обратите внимание", header(content.getChildAt(5)));
        assertEquals("Полезные советы", header(content.getChildAt(6)));
        assertEquals(2, ((ViewGroup) content.getChildAt(7).findViewById(R.id.listView_articles)).getChildCount());

        // Each next call takes the oldest started intent, so the category intent must be read
        // before the subcategory label is tapped.
        click(post, "Интернет");
        Intent category = next(post);
        assertEquals(ActivityCategory.class.getName(), category.getComponent().getClassName());
        assertEquals("/internet", category.getStringExtra("url"));
        click(post, "Безопасность");
        assertEquals("/bezopasnost", next(post).getStringExtra("url"));

        steps.getChildAt(0).findViewById(R.id.post_step_view_img).performClick();
        Intent preview = next(post);
        assertEquals(ActivityImagePreview.class.getName(), preview.getComponent().getClassName());
        // Only the end of the url is checked, because its start is Config.SERVER_URL, which
        // changes with each server start.
        assertTrue(preview.getStringExtra("img_url").endsWith("/img/kak-pridumat-nadezhnyy-parol-1-big.png"));
        // Tapping a step's text copies it to the clipboard and confirms with a toast; both are
        // checked.
        click(post, "Добавьте в неё цифры и знаки.");
        ClipboardManager clipboard = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Добавьте в неё цифры и знаки.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Текст скопирован", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedArticleLoadsInPlaceAndBackReturns() throws Exception {
        final PostPage post = openPost("/kak-pridumat-nadezhnyy-parol");
        click(post, "Как включить двухфакторную аутентификацию");
        // The related article loads in the same PostPage rather than through a new intent, so the
        // test polls the title and isLoaded instead of calling next.
        waitUntil(() -> post.getTitle().toString().equals("Как включить двухфакторную аутентификацию") && post.isLoaded);
        // The progress view hides separately from isLoaded, so the test waits for it as well
        // before the back press.
        waitUntil(() -> post.findViewById(R.id.progressLoad).getVisibility() == View.GONE);

        // With one article in history, the back key reloads the previous article rather than
        // closing. History ends empty and the activity keeps running.
        post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> post.getTitle().toString().equals("Как придумать надёжный пароль")
                && post.findViewById(R.id.progressLoad).getVisibility() == View.GONE);
        assertEquals(0, post.history.size());
        assertTrue(!post.isFinishing());
    }

    @Test
    public void optionalSectionsAreLeftOut() throws Exception {
        PostPage post = openPost("/kak-otpisatsya-ot-rassylok");
        assertEquals(2, content(post).getChildCount()); // introduction and steps; the text is empty
        // The category strip shows for a server article, in contrast with the stored favourite
        // below.
        assertEquals(View.VISIBLE, post.findViewById(R.id.top_categories).getVisibility());

        // a stored favourite without category and subcategory hides the category strip
        db.addToFavorites(true, "/saved", "Сохранённая", null, "{\"name\":\"Сохранённая\",\"image_url\":\"\","
                + "\"introduction\":\"Текст\",\"text\":\"\",\"war\":\"\",\"tips\":\"\",\"steps\":[]}");
        // openPost finds this url among the favourites and renders the stored JSON; its title
        // comes from "name".
        post = openPost("/saved");
        assertEquals("Сохранённая", post.getTitle().toString());
        assertEquals(View.GONE, post.findViewById(R.id.top_categories).getVisibility());
        assertEquals(1, content(post).getChildCount()); // the introduction alone
    }

    @Test
    public void emptyTitleShowsToastAndCloses() throws Exception {
        // The stored JSON holds only an empty name, which the screen treats as unreadable.
        db.addToFavorites(true, "/empty", "", null, "{\"name\":\"\"}");
        PostPage post = openPost("/empty");
        assertEquals("Не могу прочитать статью. Извините.", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
    }

    @Test
    public void failedLoadShowsRetryPanelWhoseButtonReloads() throws Exception {
        Support.stopServer();
        final PostPage post = openPost("/kak-svarit-borshch");
        assertEquals(View.VISIBLE, post.findViewById(R.id.view_return_load).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.container).getVisibility());

        // The server is restarted before the tap, so the retry reaches a working address.
        Support.startServer();
        click(post, "Повторить загрузку");
        waitUntil(() -> post.isLoaded);
        assertEquals(View.VISIBLE, post.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.view_return_load).getVisibility());
    }

    @Test
    public void fontSizeChosenInSettingsIsUsedForArticleText() throws Exception {
        // The settings screen is driven past pause and stop after the seek bar is set to 24. The
        // later assertions show that the article screen picks up that size after this.
        ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
        ((SeekBar) settings.get().findViewById(R.id.fontSizeSik)).setProgress(24);
        settings.pause().stop();

        PostPage post = openPost("/kak-svarit-borshch");
        // The setting is in sp, so the expected pixel size is 24 times scaledDensity. With a
        // density of 1.5, the introduction must be 36.0 px; with 1.33, it must be 31.92 px, while
        // step text is compared with the truncated 31.
        float scaled = post.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(24 * scaled, ((TextView) post.findViewById(R.id.post_page_introduction)).getTextSize(), 0.01);
        // The first step view inside the steps section, child 3 of the content.
        View step = ((ViewGroup) content(post).getChildAt(3).findViewById(R.id.step_view_conteiner)).getChildAt(0);
        assertEquals((int) (24 * scaled), ((TextView) step.findViewById(R.id.post_step_conteiner_text)).getTextSize(), 0.01);
    }

    @Test
    public void everyPostCountsAndPastTheLimitTheCountResets() throws Exception {
        GarleNoAppApplication app = (GarleNoAppApplication) RuntimeEnvironment.getApplication();
        // The count lives in the application and grows by one per opened article, up to
        // AD_FULLSCREEN_SHOW_AFTER. If that were 3, the counts would read 1, 2, 3, and the fourth
        // open would bring 0.
        for (int i = 1; i <= Config.AD_FULLSCREEN_SHOW_AFTER; i++) {
            openPost("/kak-ispech-bliny");
            assertEquals(i, app.getCount_show_post());
        }
        openPost("/kak-ispech-bliny");
        assertEquals(0, app.getCount_show_post());
    }

    @Test
    public void imagePreviewShowsTheImage() throws Exception {
        // The preview is built directly with a server image url rather than reached through an
        // article.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImagePreview.class)
                .putExtra("img_url", Config.SERVER_URL + "img/kak-svarit-borshch-1-big.png");
        final ActivityImagePreview preview = Robolectric.buildActivity(ActivityImagePreview.class, intent).setup().visible().get();
        final ImageView image = (ImageView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        // There is no assertion after this: the test passes once the image has a drawable, and
        // fails if waitUntil runs out after about 10 s.
        waitUntil(() -> image.getDrawable() != null);
    }
}
