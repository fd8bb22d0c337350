/*
 * Drives MainActivity under Robolectric. Each test starts from a fully set-up activity and its
 * menu WebView. It then loads a URL and runs the client's onPageFinished by hand, or presses back,
 * and checks the started intent or the WebView's last loaded URL. Asset pages read back through
 * read cross-check the back anchors and the article links against the index and the content rows.
 */
package com.zalmefen.fanpedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs 2 to 5: the menu, its article and outside links, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    private WebView web;

    @Before
    public void startMenu() {
        // setup() runs create, start and resume, so the index load and the first-launch ad calls
        // are done before a test body runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.ib_web_wv_main);
    }

    @Test
    public void menuLoadsIndexShowsBannerOnceLoadedAndShowsInterstitial() {
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(1f, main.findViewById(R.id.adView).getAlpha(), 0f);
        // ContentValues is the value of android.content.ContentValues.TAG, the log tag the ad
        // callback names are found under.
        assertTrue(ShadowLog.getLogsForTag("ContentValues").stream().anyMatch(l -> l.msg.equals("onAdOpened")));

        // After the splash has shown its interstitial, the menu asks for none; the banner stays
        // hidden until its ad has loaded.
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref_Font", Context.MODE_PRIVATE)
                .edit().putString("showInterstitial", "no").apply();
        // create() alone stops before the main looper runs posted work, so the banner is still at
        // alpha 0 until the idle below.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        AdView banner = second.findViewById(R.id.adView);
        assertEquals(0f, banner.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, banner.getAlpha(), 0f);
        // Any log starting with onAd fails here, so the second launch must open no interstitial.
        assertFalse(ShadowLog.getLogsForTag("ContentValues").stream().anyMatch(l -> l.msg.startsWith("onAd")));
    }

    @Test
    public void goLinkOpensTheArticle() {
        String url = "file:///android_asset/menu_arena_bonepit.html#go_4";
        finish(url);
        // getNextStartedActivity removes the intent it returns, so a later null means nothing more
        // was started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("saved_tag"));
    }

    @Test
    public void outsideLinksOpenBrowserStoreOrMail() {
        finish("file:///android_asset/index.html#chrome_privacy");
        Intent chrome = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.chrome/com.android.chrome.Main", chrome.getComponent().flattenToString());
        assertEquals(Intent.ACTION_MAIN, chrome.getAction());
        assertEquals("https://app-host.example/privacy.html", chrome.getDataString());

        finish("file:///android_asset/index.html#contact");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:?subject=Arena Guide support&body="));
        // The recipient goes in a trailing to= parameter, not before the query.
        assertTrue(mail.getDataString().endsWith("&to=support@app-host.example"));

        finish("file:///android_asset/index.html");
        assertNull(shadowOf(main).getNextStartedActivity());

        // Without the browser's launcher, any viewer of the link opens it: here the store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // CATEGORY_DEFAULT is needed because implicit startActivity calls match only filters that
        // list it.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, filter);
        finish("file:///android_asset/index.html#chrome_houseofclashers");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.zalmefen.houseofclashers", view.getDataString());
    }

    @Test
    public void backClosesOnIndexReturnsToSectionAnchorOrReloadsIndex() throws Exception {
        String index = read("index.html");
        int sections = 0;
        for (String page : main.getAssets().list("")) {
            if (!page.startsWith("menu_arena_")) continue;
            sections++;
            web.loadUrl("file:///android_asset/" + page);
            main.onBackPressed();
            String back = shadowOf(web).getLastLoadedUrl();
            // For example, menu_arena_bonepit.html gives index.html#menu_arena_bonepit, and the
            // index must hold an element with that id.
            String anchor = page.replace(".html", "");
            assertEquals("file:///android_asset/index.html#" + anchor, back);
            assertTrue(anchor, index.contains("id=\"" + anchor + "\""));
        }
        // The count pins the section pages at 12, so adding or removing one fails here.
        assertEquals("one page for each arena section that back knows", 12, sections);
        web.loadUrl("https://app-host.example/other.html");
        main.onBackPressed();
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(main.isFinishing());

        // On the index, back closes even with a fragment. loadUrl alone is enough before it; no
        // finish callback is needed.
        web.loadUrl("file:///android_asset/index.html#menu_arena_bonepit");
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void everyArticleLinkOfTheMenuNamesAnArticleOfTheContent() throws Exception {
        JSONObject content = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/content/v1/content.json")), StandardCharsets.UTF_8));
        // Ids sit between spaces, so a link must match a whole id. With ids " 1 14 ", go_4 fails,
        // while a bare contains("4") would pass.
        StringBuilder ids = new StringBuilder(" ");
        // Keys are read as 0 to length-1, so a gap in the numbering makes getJSONObject throw.
        for (int row = 0; row < content.length(); row++) {
            ids.append(content.getJSONObject(String.valueOf(row)).getString("id_language")).append(' ');
        }
        int links = 0;
        for (String page : main.getAssets().list("")) {
            if (!page.endsWith(".html")) continue;
            Matcher go = Pattern.compile("#go_(\\d+)").matcher(read(page));
            while (go.find()) {
                links++;
                assertTrue(page + " " + go.group(), ids.toString().contains(" " + go.group(1) + " "));
            }
        }
        // Guards against a pattern that finds nothing and so passes vacuously.
        assertTrue(links > 0);
    }

    /**
     * The shadow WebView records loads without firing client callbacks, so onPageFinished is
     * called here.
     */
    private void finish(String url) {
        web.loadUrl(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private String read(String asset) throws Exception {
        try (InputStream in = main.getAssets().open(asset)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
