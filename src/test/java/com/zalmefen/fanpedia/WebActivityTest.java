/*
 * Opens WebActivity with a type, content and title through open, and checks what the main WebView
 * loads. For plan_b, link and link_strats it loads a URL with the font size added; for table and
 * table_images it loads styled HTML. open and click build the history by hand with
 * pushEntryToHistory, so back and link handling see a navigation path. The font size comes from
 * saved_font_size in MyPref_Font and is 15 when unset.
 */
package com.zalmefen.fanpedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 9 and 10: the link, table and image screen, its page links and back. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String NO_INTERNET = "file:///android_asset/no_internet.html";
    /**
     * The fallback reader URL that PagesActivity starts for an unknown article.
     */
    private static final String PLAN_B = "https://reader-site.example/app/reader.php?id=99&lang=en";
    private static final String IMAGES = "<p><img src=\"images/scout-deck.png\"></p>";

    @Test
    public void eachTypeLoadsItsUrlOrStyledPageWithTheFontSize() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref_Font", Context.MODE_PRIVATE)
                .edit().putInt("saved_font_size", 19).apply();
        // With 19 saved, &font=19 is added to a URL that already has a query, and ?font=19 to one
        // without. The <p> wrapper of link content is dropped first.
        assertEquals(PLAN_B + "&font=19", url(open("plan_b", PLAN_B)));
        assertEquals("https://app-host.example/app/newsletter.php?id=3&font=19",
                url(open("link", "<p>https://app-host.example/app/newsletter.php?id=3</p>")));
        assertEquals("https://app-host.example/news.html?font=19", url(open("link", "<p>https://app-host.example/news.html</p>")));
        // The relative strategies path is resolved against the content host and gets loadtype=app
        // and display=strategies before the font.
        assertEquals("http://localhost:8080/articles/scout.html?loadtype=app&display=strategies&font=19",
                url(open("link_strats", "articles/scout.html")));

        for (String type : new String[] {"table_images", "table"}) {
            String html = data(open(type, IMAGES));
            // Relative image paths get the content host, and the CSS takes the saved size.
            assertTrue(html.contains("<img src=\"http://localhost:8080/images/scout-deck.png\">"));
            assertTrue(html.contains(".box-articles-body { font-size: 19px; }"));
        }

        WebActivity web = open("table", IMAGES);
        assertEquals("Scout", ((TextView) web.findViewById(R.id.ib_web_tv_title_1)).getText().toString());
        WebView view = web.findViewById(R.id.ib_web_wv_main);
        click(view, "https://app-host.example/app/app_menus.php");
        for (int title : new int[] {R.id.ib_web_tv_title_1, R.id.ib_web_tv_title_2, R.id.ib_web_tv_title_3}) {
            // Once a linked page finishes, all three title views show the WebView's title instead
            // of Save_Title.
            assertEquals(view.getTitle(), ((TextView) web.findViewById(title)).getText().toString());
        }
    }

    @Test
    public void offlineUrlTypesShowTheOfflinePageAndOtherTypesDropImages() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the mobile network disconnected takes the device offline for these checks.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(NO_INTERNET, url(open("plan_b", PLAN_B)));
        assertEquals(NO_INTERNET, url(open("link", "<p>https://app-host.example/news.html</p>")));
        assertEquals(NO_INTERNET, url(open("link_strats", "articles/scout.html")));
        // table_images also gets the offline page, while table keeps its text and drops the
        // images.
        assertEquals(NO_INTERNET, url(open("table_images", IMAGES)));
        String table = data(open("table", "<p>Stats</p>" + IMAGES));
        assertTrue(table.contains("Stats"));
        assertFalse(table.contains("<img"));
    }

    @Test
    public void wifiOnlyDeviceWithoutMobileNetworkLoadsTheLink() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The online check does not need a mobile network.
        assertEquals(PLAN_B + "&font=15", url(open("plan_b", PLAN_B)));
    }

    @Test
    public void pageLinksCopyOpenTheBrowserOrNavigate() {
        WebActivity web = open("plan_b", PLAN_B);
        WebView view = web.findViewById(R.id.ib_web_wv_main);
        click(view, "about:blank?copylink=http://localhost:8080/articles/scout.html");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://localhost:8080/articles/scout.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(view, "about:blank?externallink=https://twitter.com/ArenaGuideApp");
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals("https://twitter.com/ArenaGuideApp", browser.getDataString());
        // After the outside link is opened, the WebView is back on the copy-link entry, so the
        // marker URL does not stay as the current page.
        assertEquals("about:blank?copylink=http://localhost:8080/articles/scout.html", view.getUrl());

        // A page whose name holds the marker word without "=" is no link to follow.
        click(view, "https://app-host.example/app/externallinks.php");
        assertNull(shadowOf(web).getNextStartedActivity());

        click(view, "about:blank?navlink=5");
        // navlink=5 loads the reader page for article 5 with the default size of 15.
        assertEquals("https://app-host.example/app/reader.php?id=5&lang=en&font=15", url(web));
    }

    @Test
    public void backLeavesFromFirstMenuOfflineOrPlanBPagesAndElseReturnsToTheFirst() {
        WebActivity web = open("plan_b", PLAN_B);
        click(web.findViewById(R.id.ib_web_wv_main), "https://app-host.example/app/reader.php?id=7&lang=en&font=15");
        web.onBackPressed();
        // Back from a reader page reloads the first plan_b URL with its font. A second back, from
        // that URL, closes the screen.
        assertEquals(PLAN_B + "&font=15", url(web));
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // From a menu page or the plan_b page, back closes the screen at once.
        for (String page : new String[] {"https://app-host.example/app_menus/units.php", "https://app-host.example/plan_b.php"}) {
            WebActivity other = open("plan_b", PLAN_B);
            click(other.findViewById(R.id.ib_web_wv_main), page);
            other.onBackPressed();
            assertTrue(page, other.isFinishing());
        }

        // A link or strategies entry returns to the URL that it first loaded.
        WebActivity link = open("link", "<p>https://app-host.example/news.html</p>");
        click(link.findViewById(R.id.ib_web_wv_main), "https://app-host.example/news/units.html");
        link.onBackPressed();
        assertEquals("https://app-host.example/news.html?font=15", url(link));
        WebActivity strats = open("link_strats", "articles/scout.html");
        click(strats.findViewById(R.id.ib_web_wv_main), "https://app-host.example/units.html");
        strats.onBackPressed();
        assertEquals("http://localhost:8080/articles/scout.html?loadtype=app&display=strategies&font=15", url(strats));

        // A styled page has no URL: back from a page that it linked to steps back to it.
        WebActivity table = open("table", IMAGES);
        WebView tableView = table.findViewById(R.id.ib_web_wv_main);
        // loadDataWithBaseURL leaves no entry in the shadow history, so about:blank is pushed as
        // the styled page's entry.
        shadowOf(tableView).pushEntryToHistory("about:blank");
        click(tableView, "https://app-host.example/units.html");
        click(tableView, "https://app-host.example/units/scout.html");
        table.onBackPressed();
        // With two linked pages above it, one back lands on about:blank rather than the middle
        // page, and the screen stays open.
        assertEquals("about:blank", tableView.getUrl());
        assertFalse(table.isFinishing());

        // A load error shows the offline page, and back from it leaves too.
        WebActivity failed = open("plan_b", PLAN_B);
        WebView failedView = failed.findViewById(R.id.ib_web_wv_main);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, and the error makes the activity load the offline
        // asset.
        shadowOf(failedView).getWebViewClient().onReceivedError(failedView, -2, "offline", PLAN_B);
        assertEquals(NO_INTERNET, url(failed));
        // The offline page is pushed as if it had finished loading, and back from it closes the
        // screen.
        shadowOf(failedView).pushEntryToHistory(NO_INTERNET);
        failed.onBackPressed();
        assertTrue(failed.isFinishing());
    }

    private static WebActivity open(String type, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("Save_Content", content)
                .putExtra("Save_Type", type)
                .putExtra("Save_Title", "Scout");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Styled types use loadDataWithBaseURL, so url is null for them and no history entry is
        // pushed.
        if (url(web) != null) {
            // The first page has finished loading.
            shadowOf((WebView) web.findViewById(R.id.ib_web_wv_main)).pushEntryToHistory(url(web));
        }
        return web;
    }

    /** Follows a link as the WebView does: the page enters the history, then it finishes. */
    private static void click(WebView view, String url) {
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /**
     * Reads the last loadUrl call rather than the history, so after click it still shows what the
     * activity itself loaded last.
     */
    private static String url(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.ib_web_wv_main)).getLastLoadedUrl();
    }

    /**
     * Returns the HTML of the last loadDataWithBaseURL call.
     */
    private static String data(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.ib_web_wv_main)).getLastLoadDataWithBaseURL().data;
    }
}
