/*
 * Checks PagesActivity against content saved into the MyPref store the way the splash saves it.
 * open builds the intent from an article id and runs the full lifecycle. Tests then read the HTML
 * handed to loadDataWithBaseURL, the title views, the buttons' visibility, the started intents and
 * the font preference. Network state is changed through the shadow ConnectivityManager. Links
 * inside the page reach the WebView client's onPageFinished through click.
 */
package com.zalmefen.fanpedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 8: an article from the saved content, its buttons and its links. */
@RunWith(RobolectricTestRunner.class)
public class PagesActivityTest {

    /**
     * This is article 1's link in the stub content, and the share links, the copy link and the
     * counter URL are built from it. No server runs here, so the counter WebView only records the
     * URL.
     */
    private static final String SCOUT_LINK = "http://localhost:8080/articles/scout.html";

    @Before
    public void saveContentAsTheSplashDoes() throws Exception {
        // Robolectric gives each test fresh preferences. The saved language en is what puts
        // lang=en into the fallback reader URLs below.
        prefs().edit()
                .putString("saved_json", new String(Files.readAllBytes(Paths.get("stubs/content/v1/content.json")), StandardCharsets.UTF_8))
                .putString("saved_json_config", "2026-12-01")
                .putString("saved_json_language", "en")
                .apply();
    }

    @Test
    public void articleRendersWithTitleButtonsImagesShareLinksAndCounter() {
        PagesActivity page = open(1);
        String html = rendered(page);
        assertTrue(html.contains("The scout is the fastest unit"));
        // 15px is the size used when no font size has been saved.
        assertTrue(html.contains(".box-articles-body { font-size: 15px; }"));
        assertTrue(html.contains("src=\"http://localhost:8080/images/scout.png\""));
        // In the HTML the hashtag is written as %23, so the share link is not cut off at a
        // fragment.
        assertTrue(html.contains("about:blank?externallink=https://twitter.com/intent/tweet?text=Scout via ArenaGuideApp - %23ArenaGuide " + SCOUT_LINK));
        assertTrue(html.contains("about:blank?externallink=https://www.facebook.com/sharer/sharer.php?u=" + SCOUT_LINK));
        assertTrue(html.contains("about:blank?copylink=" + SCOUT_LINK + "\""));
        WebView counter = page.findViewById(R.id.ib_web_wv_page_counter);
        // The counter WebView gets the article link with loadtype=app and display=counter as its
        // query.
        assertEquals(SCOUT_LINK + "?loadtype=app&display=counter", shadowOf(counter).getLastLoadedUrl());
        assertEquals("Scout", title(page));
        for (int button : new int[] {R.id.ib_pages_bt_1, R.id.ib_pages_bt_2, R.id.ib_pages_bt_3, R.id.ib_pages_bt_4}) {
            assertEquals(View.VISIBLE, page.findViewById(button).getVisibility());
        }

        // An unpublished article without pictures, stats, strategies or videos.
        PagesActivity keeper = open(2);
        assertEquals("Keeper basics", title(keeper));
        // Article 2 has no share links and no counter load. Its buttons are GONE rather than
        // INVISIBLE, so they take no layout space.
        assertFalse(rendered(keeper).contains("externallink"));
        assertNull(shadowOf((WebView) keeper.findViewById(R.id.ib_web_wv_page_counter)).getLastLoadedUrl());
        for (int button : new int[] {R.id.ib_pages_bt_1, R.id.ib_pages_bt_2, R.id.ib_pages_bt_3, R.id.ib_pages_bt_4}) {
            assertEquals(View.GONE, keeper.findViewById(button).getVisibility());
        }
    }

    @Test
    public void offlineArticleHasNoImagesShareLinksOrCounter() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the mobile network disconnected takes the device offline. The text still comes
        // from the saved content, but the images, share links and counter are dropped.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        PagesActivity page = open(1);
        String html = rendered(page);
        assertTrue(html.contains("The scout is the fastest unit"));
        assertFalse(html.contains("<img"));
        assertFalse(html.contains("externallink"));
        assertNull(shadowOf((WebView) page.findViewById(R.id.ib_web_wv_page_counter)).getLastLoadedUrl());
    }

    @Test
    public void wifiOnlyDeviceWithoutMobileNetworkIsOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the mobile entry removed and wifi connected, the online check must not depend on a
        // mobile network existing.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String html = rendered(open(1));
        assertTrue(html.contains("src=\"http://localhost:8080/images/scout.png\""));
        assertTrue(html.contains("about:blank?copylink=" + SCOUT_LINK));
    }

    @Test
    @Config(qualifiers = "pt")
    public void deviceLanguageRowOverlaysTheDefaultOne() {
        // The pt qualifier sets the device locale. The Portuguese row then gives the title and
        // text, while the pictures button stays visible.
        PagesActivity page = open(1);
        assertEquals("Batedor", title(page));
        assertTrue(rendered(page).contains("O batedor"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ib_pages_bt_1).getVisibility());
    }

    @Test
    public void linkHttpsAndImageArticlesGoElsewhere() {
        PagesActivity link = open(3);
        Intent web = shadowOf(link).getNextStartedActivity();
        assertWeb(web, "link", "<p>https://app-host.example/app/newsletter.php?id=3</p>");
        assertEquals("News", web.getStringExtra("Save_Title"));
        // Link, https and image articles are handed on, and the article screen finishes instead of
        // staying open.
        assertTrue(link.isFinishing());

        PagesActivity https = open(4);
        Intent browser = shadowOf(https).getNextStartedActivity();
        assertEquals("com.android.chrome/com.android.chrome.Main", browser.getComponent().flattenToString());
        // An https article goes straight to the explicit browser component, with the address as
        // its data.
        assertEquals("https://videos.example/arena-tour", browser.getDataString());
        assertTrue(https.isFinishing());

        PagesActivity image = open(5);
        assertWeb(shadowOf(image).getNextStartedActivity(), "image", "<img src=\"images/arena-map.png\">");
        assertTrue(image.isFinishing());
    }

    @Test
    public void missingBrokenOrUnknownContentFallsBackToPlanB() {
        PagesActivity unknown = open(99);
        assertWeb(shadowOf(unknown).getNextStartedActivity(), "plan_b", "https://reader-site.example/app/reader.php?id=99&lang=en");
        // The fallback is the reader page with the requested id and the saved language. For an
        // unknown id, the saved date is removed as well.
        assertNull(prefs().getString("saved_json_config", null));

        // Unparseable and absent content give the same fallback, each with its own id: id=1 for
        // the broken string, and id=2 once the key is gone.
        prefs().edit().putString("saved_json", "{broken").apply();
        assertWeb(shadowOf(open(1)).getNextStartedActivity(), "plan_b", "https://reader-site.example/app/reader.php?id=1&lang=en");

        prefs().edit().remove("saved_json").apply();
        assertWeb(shadowOf(open(2)).getNextStartedActivity(), "plan_b", "https://reader-site.example/app/reader.php?id=2&lang=en");
    }

    @Test
    public void buttonsOpenPicturesStatsAndStrategiesAndStepTheFontSize() {
        PagesActivity page = open(1);
        page.findViewById(R.id.ib_pages_bt_1).performClick();
        assertWeb(shadowOf(page).getNextStartedActivity(), "table_images", "<p><img src=\"images/scout-deck.png\"></p>");
        page.findViewById(R.id.ib_pages_bt_2).performClick();
        Intent stats = shadowOf(page).getNextStartedActivity();
        assertWeb(stats, "table", "<table><tr><td>Speed</td><td>Fast</td></tr><tr><td>Range</td><td>Short</td></tr></table>");
        assertEquals("Scout", stats.getStringExtra("Save_Title"));
        page.findViewById(R.id.ib_pages_bt_3).performClick();
        // Button 3 sends the relative article path. WebActivityTest shows that WebActivity
        // resolves it against the content host.
        assertWeb(shadowOf(page).getNextStartedActivity(), "link_strats", "articles/scout.html");
        page.findViewById(R.id.ib_pages_bt_4).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        SharedPreferences font = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref_Font", Context.MODE_PRIVATE);
        // Starting from 15, the clicks on button 5 step the size 15, 17, 19, then back to 13, 14,
        // 15 and 17. Each value is stored as saved_font_size in MyPref_Font and written into the
        // page CSS. The getInt default of 0 makes a missing key fail at once.
        for (int size : new int[] {17, 19, 13, 14, 15, 17}) {
            page.findViewById(R.id.ib_pages_bt_5).performClick();
            assertEquals(size, font.getInt("saved_font_size", 0));
            assertTrue(rendered(page).contains("font-size: " + size + "px;"));
        }
    }

    @Test
    public void articleLinksCopyOpenOrNavigate() {
        PagesActivity page = open(1);
        WebView web = page.findViewById(R.id.ib_web_wv_page);
        // LoadDataWithBaseURL records are compared by identity. A new record after copying shows
        // that the article was rendered again after the about:blank load.
        Object before = shadowOf(web).getLastLoadDataWithBaseURL();
        click(web, "about:blank?copylink=" + SCOUT_LINK);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SCOUT_LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied to clipboard. :)", ShadowToast.getTextOfLatestToast());
        assertNotSame(before, shadowOf(web).getLastLoadDataWithBaseURL());

        String facebook = "https://www.facebook.com/sharer/sharer.php?u=" + SCOUT_LINK;
        click(web, "about:blank?externallink=" + facebook);
        assertEquals(facebook, shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(rendered(page).contains("The scout is the fastest unit"));
        // A hashtag in the shared text stays part of the link.
        String tweet = "https://twitter.com/intent/tweet?text=Scout #ArenaGuide " + SCOUT_LINK;
        // The intent data is the whole text after externallink=, including what follows the #.
        click(web, "about:blank?externallink=" + tweet);
        assertEquals(tweet, shadowOf(page).getNextStartedActivity().getDataString());

        click(web, "about:blank?navlink=2");
        // navlink re-renders the same activity with article 2 instead of starting another screen.
        assertTrue(rendered(page).contains("The keeper guards the tower"));
        assertEquals("Keeper basics", title(page));
    }

    /**
     * The menu passes its whole link as saved_tag, as MainActivityTest shows, and the article id
     * is the number after #go_.
     */
    private static PagesActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("saved_tag", "file:///android_asset/menu_arena_trainingcamp.html#go_" + id);
        return Robolectric.buildActivity(PagesActivity.class, intent).setup().get();
    }

    private static void click(WebView web, String url) {
        web.loadUrl(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /**
     * Returns the HTML of the last loadDataWithBaseURL call. If the page never rendered, this
     * throws a NullPointerException.
     */
    private static String rendered(PagesActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.ib_web_wv_page)).getLastLoadDataWithBaseURL().data;
    }

    private static String title(PagesActivity page) {
        String title = ((TextView) page.findViewById(R.id.ib_pages_title_1)).getText().toString();
        assertEquals(title, ((TextView) page.findViewById(R.id.ib_pages_title_3)).getText().toString());
        return title;
    }

    private static void assertWeb(Intent intent, String type, String content) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("Save_Type"));
        assertEquals(content, intent.getStringExtra("Save_Content"));
    }

    /**
     * MyPref holds the saved content, while the font size and the interstitial flag live in
     * MyPref_Font.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }
}
