/*
 * Shows one guide article inside a screen that has a WebView and a row of action buttons. The
 * article id comes from the launching intent. The article is then found in a JSON document cached
 * in shared preferences, first in the stored default language and then in the device language.
 * Whatever is found is written to the "PageLoad" preferences, and the buttons and goPage read it
 * back from there. goPage wraps the article in an HTML page, adds share links whose hrefs are
 * about:blank URLs carrying a marker, and loads it. The WebViewClient catches those marker URLs
 * after they load, acts on them, and calls goPage again to restore the article. If the JSON or the
 * article is missing, the code falls back to a separate web screen.
 */
package com.zalmefen.fanpedia;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * Activity for a single article. The search state lives in static fields, so it is shared by every
 * instance of this class; jsonParsing resets the cursor and phase flag at the start of each
 * search.
 */
public class PagesActivity extends BaseActivity {

    /**
     * Raw cached JSON text, read again from preferences on every jsonParsing call.
     */
    private static String jsonStr;
    private static JSONObject jsonObj;
    private static String name_main;
    private static String name_sub1;
    private static String name_sub2;
    private static String name_sub3;
    private static String name_sub4;
    private static String article_images;
    private static String article_tables;
    private static String article_videos;
    private static String article_url;
    private static String article;
    private static String article_publish;
    private static String article_strategies;
    /**
     * Cursor over the JSON's top-level keys "0", "1", … up to array_rows. jsonParsing_go checks
     * one key per call.
     */
    private static Integer current_search_id_int;
    private static String languageDevice;
    private static String languageSearch;
    private static String languageDefault;
    /**
     * False while searching for the default-language row. Set to true once that row is found and
     * the search restarts for the device language.
     */
    private static Boolean languageDefaultFound;
    private static Integer guideID;

    /**
     * Highest key index to visit, set to the object's length minus one. Keys are assumed to run
     * from "0" without gaps.
     */
    private int array_rows;

    private WebView mWeb_WB_Page;
    /**
     * Second WebView. It is only used to request the counter URL for published articles.
     */
    private WebView mWeb_WB_Page_Counter;

    ImageButton mPages_IB_1;
    ImageButton mPages_IB_2;
    ImageButton mPages_IB_3;
    ImageButton mPages_IB_4;
    ImageButton mPages_IB_5;

    /**
     * Type tag sent to WebActivity as "Save_Type", for example "table", "link" or "plan_b".
     */
    String save_type;

    TextView mPages_TV_Title1;
    TextView mPages_TV_Title2;
    TextView mPages_TV_Title3;

    ImageView mPages_IV_Background;
    ImageView mPages_IV_TopBack1;
    ImageView mPages_IV_TopBack2;

    /**
     * Network state is sampled once in onCreate and never refreshed. goPage and loadContent_Go
     * branch on this snapshot.
     */
    boolean connected;

    Integer jsonID;

    private AdView mPages_BannerView;

    Boolean Ad_Is_On;

    /**
     * Current article font size in px-like steps. Only 13, 14, 15, 17 and 19 select a distinct
     * style in goPage; any other value gets the 15 style.
     */
    Integer fontSize_Int;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "Pages_Activity Started");
        // This initial value is overwritten by the stored preference a few lines below. It only
        // matters until then.
        fontSize_Int = 15;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);

        /// Advertisement
        Ad_Is_On = getResources().getBoolean(R.bool.ad_is_on);
        // The banner starts hidden (alpha 0) when ads are off. When ads are on, its visibility is
        // then decided by the listener below.
        mPages_BannerView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (Ad_Is_On) {
            mPages_BannerView.loadAd(adRequest);
        } else {
            mPages_BannerView.setAlpha(0);
        } // AD_IS_ON
        // Shows the banner only after a successful load and hides it again on failure, so an empty
        // ad slot never stays visible.
        mPages_BannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mPages_BannerView.setAlpha(1);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mPages_BannerView.setAlpha(0);
            }
        });
        // device connected or not
        connected = isConnected();

        SharedPreferences shared = getApplicationContext().getSharedPreferences("MyPref_Font", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // A missing preference gives 0. goPage treats 0 like 15, and the first tap on button 5
        // turns it into 17.
        fontSize_Int = shared.getInt("saved_font_size",0);
        editor.apply();

        // variables
        init();

        // Share and navigation links in the generated page are about:blank URLs with a
        // "copylink=", "externallink=" or "navlink=" marker. Each finished load is checked for
        // those markers in that order.
        mWeb_WB_Page.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                String current_url = mWeb_WB_Page.getUrl();
                Log.e(TAG, "onPageFinished: " + current_url);
                if (current_url.contains("copylink=")){
                    String copied_link = "";
                    try {
                        // Takes the text after the first "copylink=" marker. If the split leaves
                        // no second part, the exception is swallowed and an empty string is
                        // copied.
                        copied_link = current_url.split("copylink=")[1];
                    } catch (Exception e) {}
                    // copy to clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", copied_link);
                    try {
                        clipboard.setPrimaryClip(clip);
                        Log.e(TAG, "• copylink: " + copied_link);
                        Toast.makeText(PagesActivity.this, "Link copied to clipboard. :)", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {}
                    // refresh
                    try {
                        // The WebView now shows the about:blank link page, so the article is
                        // rebuilt from the stored "PageLoad" values.
                        goPage();
                    } catch (Exception e) {}
                }
                if (current_url.contains("externallink=")){
                    Log.e(TAG, "• External Link");
                    // The '#' the URL already holds, such as hashtags, are dropped first, so that
                    // only the markers are counted.
                    String mystring = current_url.replace("#", "").replaceAll("externallink","#");
                    int external_counter = 0;
                    for (int i = 0; i < mystring.length(); i++){
                        if (mystring.charAt(i) == '#')
                            external_counter++;
                    }
                    Log.e(TAG, "• External Link Count: " + external_counter);
                    String safe_url = "";
                    try {
                        // Using the marker count as the index selects the piece after the last
                        // "externallink=" marker. In the example, split returns two pieces and
                        // index 1 is the target URL.
                        safe_url = current_url.split("externallink=")[external_counter];
                    } catch (Exception e) {}
                    // go to chrome
                    goChrome(safe_url);
                    // refresh
                    try {
                        goPage();
                    } catch (Exception e) {}
                }
                if (current_url.contains("navlink=")){
                    Log.e(TAG, "• Navigation Detected");
                    String new_id = "";
                    try {
                        new_id = current_url.split("navlink=")[1];
                    } catch (Exception e) {}
                    // The text after "navlink=" must be a plain integer. The parse is outside the
                    // try, so any other value throws here.
                    Integer int_id = Integer.parseInt(new_id);
                    // load next page
                    jsonParsing(int_id);
                    Log.e(TAG, "• Navigation Detected: " + new_id);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with a bundled offline page, including errors
                // while loading marker URLs.
                mWeb_WB_Page.loadUrl("file:///android_asset/no_internet.html");
            }
        });

    } // CREATE

    /**
     * Opens a URL first through an explicit browser component. If that component is not installed,
     * it falls back to a generic ACTION_VIEW chooser, and if that also fails it only logs.
     */
    public void goChrome(String safe_url) {
        Log.e(TAG, "goChrome");
        try{
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The component string names a package and activity. If they do not exist,
            // startActivity throws ActivityNotFoundException, which triggers the fallback.
            intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setData(Uri.parse(safe_url));
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            try{
                // Any activity that handles the URI scheme can take this intent, so both http
                // links and market links are covered.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(safe_url));
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "• Could not open link: " + e);
            }
        }
    }

    // INIT VARIABLES
    private void init() {

        // variables
        mPages_TV_Title1 = findViewById(R.id.ib_pages_title_1);
        mPages_TV_Title2 = findViewById(R.id.ib_pages_title_2);
        mPages_TV_Title3 = findViewById(R.id.ib_pages_title_3);

        mPages_IV_Background = findViewById(R.id.ib_pages_iv_background);
        mPages_IV_TopBack1 = findViewById(R.id.ib_pages_iv_topback1);
        mPages_IV_TopBack2 = findViewById(R.id.ib_pages_iv_topback2);

        mPages_IV_Background.setImageResource(R.drawable.clipart_back_pages);
        mPages_IV_TopBack1.setImageResource(R.drawable.clipart_top);
        mPages_IV_TopBack2.setImageResource(R.drawable.clipart_top);

        mPages_IB_1 = findViewById(R.id.ib_pages_bt_1);
        mPages_IB_2 = findViewById(R.id.ib_pages_bt_2);
        mPages_IB_3 = findViewById(R.id.ib_pages_bt_3);
        mPages_IB_4 = findViewById(R.id.ib_pages_bt_4);
        mPages_IB_5 = findViewById(R.id.ib_pages_bt_5);

        mWeb_WB_Page = findViewById(R.id.ib_web_wv_page);
        mWeb_WB_Page_Counter = findViewById(R.id.ib_web_wv_page_counter);

        // Read Intent
        Intent iin = getIntent();
        // The tag is expected to look like "go_<id>". findID turns it into the numeric article id.
        String currentpage = iin.getStringExtra("saved_tag");

        // The article is parsed and the UI filled before the click listeners below are attached.
        jsonID = findID(currentpage);
        jsonParsing(jsonID);

        // BUTTONS
        mPages_IB_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read SharedPreferences (Articles)
                SharedPreferences shared = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                // These values were written by loadContent_Go for the current article, so the
                // button always acts on the page now shown.
                String article_images = shared.getString("article_images",null);
                String bname = shared.getString("article_name",null);
                editor.apply();
                if (article_images != null) {
                    // The literal string "null" marks an absent field in the JSON. In that case
                    // the button only plays its click animation.
                    if (article_images.equals("null")) { v.startAnimation(buttonClick); } else {
                        v.startAnimation(buttonClick);
                        // goWebView keeps this activity alive, so Back returns to the article.
                        save_type = "table_images";
                        // goWebView
                        try{goWebView(article_images,save_type,bname);} catch (Exception e) {}
                    }
                }
            }
        });
        mPages_IB_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read SharedPreferences (Articles)
                SharedPreferences shared = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                String bname = shared.getString("article_name",null);
                String article_tables = shared.getString("article_tables",null);
                editor.apply();
                if (article_tables != null) {
                    if (article_tables.equals("null")) { v.startAnimation(buttonClick); } else {
                        v.startAnimation(buttonClick);
                        save_type = "table";
                        // goWebView
                        try {goWebView(article_tables,save_type,bname);} catch (Exception e) {}
                    }
                }
            }
        });
        mPages_IB_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read SharedPreferences (Articles)
                SharedPreferences shared = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                String bname = shared.getString("article_name",null);
                String article_strategies = shared.getString("article_strategies",null);
                String article_url = shared.getString("article_url",null);
                editor.apply();
                if (article_strategies != null) {
                    // The strategies field is a flag. Only "1" opens the article URL in
                    // WebActivity; any other value just animates.
                    if (article_strategies.equals("1")) {
                        v.startAnimation(buttonClick);
                        save_type = "link_strats";
                        // goWebView
                        try{goWebView(article_url,save_type,bname);} catch (Exception e) {}
                    } else {
                        v.startAnimation(buttonClick);
                    }
                }
            }
        });
        mPages_IB_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video button only animates and opens nothing.
                v.startAnimation(buttonClick);
            }
        });
        mPages_IB_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example cycle: from the stored default 0 the else branch gives 17, then further
                // taps give 19, 13, 14, 15 and back to 17.
                v.startAnimation(buttonClick);
                // change font size: 17 -> 19 -> 13 -> 14 -> 15 -> 17

                if (fontSize_Int == 17) {
                    fontSize_Int = 19;
                } else if (fontSize_Int == 19) {
                    fontSize_Int = 13;
                } else if (fontSize_Int == 13) {
                    fontSize_Int = 14;
                } else if (fontSize_Int == 14) {
                    fontSize_Int = 15;
                } else {
                    fontSize_Int = 17;
                }

                // Save it
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref_Font", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The new size is stored so onCreate restores it next time. goPage then re-renders
                // using the field value.
                editor.putInt("saved_font_size", fontSize_Int);
                editor.apply();

                // refresh
                try{ goPage(); } catch (Exception e) {}
            }
        });

    } // INIT VARIABLES // UI

    // reads json, by id
    public void jsonParsing(Integer id_string) {

        // Entry point of the article search. It loads the cached JSON and the stored default
        // language, resets the search state, and hands off to jsonParsing_go. With no JSON, or
        // JSON that fails to parse, it goes to plan_b.
        Log.e(TAG, "• Json Parsing: Starting - " + id_string);

        //Read SharedPreferences
        SharedPreferences shared = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Both values must have been stored earlier under "MyPref". A missing "saved_json" leads
        // straight to plan_b below.
        jsonStr = shared.getString("saved_json", null);
        languageDefault = shared.getString("saved_json_language", null);
        editor.apply();

        // language device
        languageDevice = getString(R.string.current_language);
        // Kept in a static field so the recursive search and plan_b can both reach the requested
        // id.
        guideID = id_string;

        // Both resets are needed because the static fields still hold the previous search's state
        // when navlink starts a new one.
        current_search_id_int = 0;
        languageDefaultFound = false;

        if (jsonStr != null) {
            try {
                // The first pass always looks for the stored default language. The device language
                // is only searched after a default-language row has been found.
                jsonObj = new JSONObject(jsonStr);

                Log.e(TAG, "• Json Parsing: Loaded completed. Search starting!");
                // set language
                languageSearch = languageDefault;

                // rows count
                array_rows = jsonObj.length()-1;
                // start json_parsing
                jsonParsing_go();

            } catch (final JSONException e) {
                Log.e(TAG, "• Json Parsing: parsing error: " + e.getMessage());
                Log.e(TAG, "• Json Parsing: parsing error: " + jsonStr);
                // goWebviewDirect // web pages
                plan_b(guideID);
            }
        } else {
            Log.e(TAG, "• Json Parsing: parsing error (2): " + jsonStr);
            // Without cached JSON, the article is opened as a remote page instead.
            plan_b(guideID);
        }
    }
    // json parse
    private void jsonParsing_go() {
        try {

            // json_object
            JSONObject json_obj = jsonObj.optJSONObject(String.valueOf(current_search_id_int));

            // SEARCHING: language and id
            String jid_language = json_obj.getString("id_language");
            String jid_lang = json_obj.getString("lang");
            // "id_language" must hold an integer. Any row with a non-numeric value makes the whole
            // search fail through this parse.
            int rowID = Integer.parseInt(jid_language);

            Log.e(TAG, "• Json Search: " + current_search_id_int + "/" + array_rows + " - Lang: " + languageSearch + " - Found: " + jid_language + "/" + jid_lang + " - Looking: " + guideID + "/" + languageSearch);
            // A row matches only when both its id equals guideID and its "lang" equals the
            // language of the current pass.
            if (rowID == guideID && jid_lang.equals(languageSearch)) {

                // Rewinds the cursor so that a second pass, if any, starts again at key "0".
                current_search_id_int = 0;

                // First pass: every field is copied as it stands, including "null" strings.
                if (languageDefaultFound == false) {

                    name_main = json_obj.getString("name_main");
                    name_sub1 = json_obj.getString("name_sub1");
                    name_sub2 = json_obj.getString("name_sub2");
                    name_sub3 = json_obj.getString("name_sub3");
                    name_sub4 = json_obj.getString("name_sub4");

                    article = json_obj.getString("article");

                    article_images = json_obj.getString("article_images");
                    article_tables = json_obj.getString("article_tables");
                    article_videos = json_obj.getString("article_videos");
                    article_url = json_obj.getString("url");
                    article_publish = json_obj.getString("publish");
                    article_strategies = json_obj.getString("strategies");

                    Log.e(TAG, "• Json Search: Found  - Publish:" + article_publish + " - Strats: "+ article_strategies + " - URL: " + article_url);
                    Log.e(TAG, "• Json Search: Found - " + languageDefault + " - Name Main: " + name_main + " - Sub1: " + name_sub1 + " - Sub2: " + name_sub2 + " - Sub3: " + name_sub3+ " - Sub4: " + name_sub4 + ".");

                    // device language is the default language
                    if (languageDevice.equals(languageDefault)) {

                        Log.e(TAG, "• Json Search Over! Device is " + languageDevice + ", Default is " + languageDefault + ".");

                        // Device and default languages are the same, so no second pass is needed.
                        loadContent_Go(name_sub1, name_sub2, name_sub3, name_sub4, article, article_images, article_tables, article_videos, article_url, article_publish, article_strategies);
                    } else {

                        // search again for the device language
                        Log.e(TAG, "• Json Search Restarting - Found " + languageDefault + ", now looking for " + languageDevice + ".");
                        // Switches to the second pass. The default-language values stay in the
                        // static fields as fallbacks.
                        languageDefaultFound = true;

                        languageSearch = languageDevice;
                        jsonParsing_go();
                    }
                } else {

                    // replacing values
                    String cleanup = json_obj.getString("name_main");
                    // Second pass: the device-language row only overrides fields that are not the
                    // string "null". Example: if its name_sub2 is "null", the default-language
                    // name_sub2 is kept.
                    if (!cleanup.equals("null")) {
                        name_main = json_obj.getString("name_main");
                    }

                    cleanup = json_obj.getString("name_sub1");
                    if (!cleanup.equals("null")) {
                        name_sub1 = json_obj.getString("name_sub1");
                    }
                    cleanup = json_obj.getString("name_sub2");
                    if (!cleanup.equals("null")) {
                        name_sub2 = json_obj.getString("name_sub2");
                    }
                    cleanup = json_obj.getString("name_sub3");
                    if (!cleanup.equals("null")) {
                        name_sub3 = json_obj.getString("name_sub3");
                    }
                    cleanup = json_obj.getString("name_sub4");
                    if (!cleanup.equals("null")) {
                        name_sub4 = json_obj.getString("name_sub4");
                    }
                    cleanup = json_obj.getString("article");
                    if (!cleanup.equals("null")) {
                        article = json_obj.getString("article");
                    }
                    cleanup = json_obj.getString("article_images");
                    if (!cleanup.equals("null")) {
                        article_images = json_obj.getString("article_images");
                    }
                    cleanup = json_obj.getString("article_tables");
                    if (!cleanup.equals("null")) {
                        article_tables = json_obj.getString("article_tables");
                    }
                    cleanup = json_obj.getString("article_videos");
                    if (!cleanup.equals("null")) {
                        article_videos = json_obj.getString("article_videos");
                    }
                    cleanup = json_obj.getString("url");
                    if (!cleanup.equals("null")) {
                        article_url = json_obj.getString("url");
                    }
                    cleanup = json_obj.getString("publish");
                    if (!cleanup.equals("null")) {
                        article_publish = json_obj.getString("publish");
                    }
                    cleanup = json_obj.getString("strategies");
                    if (!cleanup.equals("null")) {
                        article_strategies = json_obj.getString("strategies");
                    }

                    Log.e(TAG, "• Json Search Over  - " + languageDevice + ". Going to Split!" + name_main);

                    loadContent_Go(name_sub1, name_sub2, name_sub3, name_sub4, article, article_images, article_tables, article_videos, article_url, article_publish,article_strategies);

                }
            } else {
                // still searching
                if (array_rows > current_search_id_int) {
                    // Each non-matching row advances the cursor and recurses, so the call depth
                    // grows by one per row checked.
                    current_search_id_int++;
                    jsonParsing_go();
                } else {
                    // The keys are exhausted. What happens depends on whether the default-language
                    // row was ever found.
                    if (languageDefaultFound == false) {
                        // goWebviewDirect // web pages
                        Log.e(TAG, "• Json Parsing Ended: Article not found. " + current_search_id_int + "/" + array_rows + " - Plan B Go!");
                        current_search_id_int = 0;
                        // The article is not in the JSON at all, so it is opened remotely by id.
                        plan_b(guideID);
                    } else {
                        Log.e(TAG, "• Json Parsing Ended: Only " + languageDefault + ".");
                        // No device-language translation exists, so the default-language values
                        // from the first pass are shown.
                        loadContent_Go(name_sub1, name_sub2, name_sub3, name_sub4, article, article_images, article_tables, article_videos, article_url, article_publish, article_strategies);
                    }
                }
            }

        } catch (final JSONException ex) {
            // Any missing field in a visited row throws JSONException and ends the search in
            // plan_b.
            Log.e(TAG, "• Json Parsing: parsing error 1: " + jsonStr + " - Error: " + ex.getMessage());
            // goWebviewDirect // web pages
            plan_b(guideID);
        }
    }

    // direct webview load
    private void plan_b(Integer guideID) {
        // Fallback when the article cannot be built from local JSON. It removes a config entry
        // from "MyPref" and opens a remote reader page for the id.
        Log.e(TAG, "plan_b");
        // RESET shared preferences
        SharedPreferences shared = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove("saved_json_config");
        editor.apply();

        // The language parameter is fixed to "en" whatever the device language is.
        String plan_b_link = "https://reader-site.example/" + "app/reader.php?id=" + guideID + "&lang=en";
        save_type = "plan_b";
        // goWebViewDirect finishes this activity, so Back does not return to an empty article
        // screen.
        goWebViewDirect(plan_b_link,"plan_b","");
    }

    // load or prepare
    private void loadContent_Go(String bname, String bname2, String bname3, String bname4, String article, String article_images, String article_tables, String article_videos, String article_url, String article_publish, String article_strategies) {
        // Stores the chosen article in "PageLoad", sets titles and button visibility, and then
        // picks one of four display routes based on the article text and images.
        Log.e(TAG, "loadContent_Go called");

        // The title is the deepest name that is not "null". Example: sub2="Walls", sub3="null",
        // sub4="null" gives "Walls". If sub2 to sub4 are all "null", sub1 is used, or null when
        // sub1 is also "null".
        if (!bname4.equals("null")) {
            bname = bname4;
        } else if (!bname3.equals("null")) {
            bname = bname3;
        } else if (!bname2.equals("null")) {
            bname = bname2;
        } else if (bname.equals("null")) {
            bname = null;
        }

        // Save SharedPreferences
        SharedPreferences shared = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
        // These keys are the shared state that goPage and the button listeners read later. They
        // must be written before goPage runs.
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("article", article);
        editor.putString("article_name", bname);
        editor.putString("article_images", article_images);
        editor.putString("article_tables", article_tables);
        editor.putString("article_videos", article_videos);
        editor.putString("article_url", article_url);
        editor.putString("article_publish", article_publish);
        editor.putString("article_strategies", article_strategies);
        editor.apply();

        // set name and article (1)
        if (getString(R.string.houseofboomers).equals(getString(R.string.app_name))) {

            // font imported
            Typeface houseFont = Typeface.createFromAsset(getAssets(), "fonts/Bangers.ttf");
            // The title font depends on which build's name matches app_name. All three title views
            // get the same text and typeface.
            mPages_TV_Title1.setText(bname);
            mPages_TV_Title1.setTypeface(houseFont);
            mPages_TV_Title2.setText(bname);
            mPages_TV_Title2.setTypeface(houseFont);
            mPages_TV_Title3.setText(bname);
            mPages_TV_Title3.setTypeface(houseFont);

        } else {

            Typeface houseFont = Typeface.createFromAsset(getAssets(), "fonts/supercell-magic.ttf");
            mPages_TV_Title1.setText(bname);
            mPages_TV_Title1.setTypeface(houseFont);
            mPages_TV_Title2.setText(bname);
            mPages_TV_Title2.setTypeface(houseFont);
            mPages_TV_Title3.setText(bname);
            mPages_TV_Title3.setTypeface(houseFont);

        }

        // set name and article (2)
        if (getString(R.string.houseroyale).equals(getString(R.string.app_name))) {
            // card / deck images button
            if (article_images.equals("null")) {
                // In the houseroyale build the images button is hidden only for "null". The other
                // branch also hides it for an empty string.
                mPages_IB_1.setImageResource(R.drawable.clipart_bt_decks);
                mPages_IB_1.setVisibility(View.GONE);
            } else {
                mPages_IB_1.setImageResource(R.drawable.clipart_bt_decks);
                mPages_IB_1.setVisibility(View.VISIBLE);
            }
        } else {
            // pictures button
            if (article_images.equals("null") || TextUtils.isEmpty(article_images)) {
                mPages_IB_1.setImageResource(R.drawable.clipart_bt_pics);
                mPages_IB_1.setVisibility(View.GONE);
            } else {
                mPages_IB_1.setImageResource(R.drawable.clipart_bt_pics);
                mPages_IB_1.setVisibility(View.VISIBLE);
            }
        }
        // tables button / stats
        if (article_tables.equals("null") || TextUtils.isEmpty(article_tables)) {
            // The stats button is hidden when the tables field is "null" or empty.
            mPages_IB_2.setImageResource(R.drawable.clipart_bt_stats);
            mPages_IB_2.setVisibility(View.GONE);
        } else {
            mPages_IB_2.setImageResource(R.drawable.clipart_bt_stats);
            mPages_IB_2.setVisibility(View.VISIBLE);
        }
        // strats button
        if (article_strategies.equals("1")) {
            // The strategies button is visible only for the flag "1", matching the check in its
            // click listener.
            mPages_IB_3.setImageResource(R.drawable.clipart_bt_strategies);
            mPages_IB_3.setVisibility(View.VISIBLE);
        } else {
            mPages_IB_3.setImageResource(R.drawable.clipart_bt_strategies);
            mPages_IB_3.setVisibility(View.GONE);
        }
        // video button / videos
        if (article_videos.equals("null")) {
            // Only "null" hides the video button. Its listener only animates.
            mPages_IB_4.setImageResource(R.drawable.clipart_bt_videos);
            mPages_IB_4.setVisibility(View.GONE);
        } else {
            mPages_IB_4.setImageResource(R.drawable.clipart_bt_videos);
            mPages_IB_4.setVisibility(View.VISIBLE);
        }

        // Article text that starts a paragraph with the configured image path is treated as a link
        // to a remote page, not as inline HTML.
        String img_folder = "<p>" + getText(R.string.json_config_imagepath);

        Log.e(TAG, "loadContent_Go called 4: " + article);
        Log.e(TAG, "loadContent_Go called 4: " + img_folder);

        // link news types
        if (article.contains(img_folder) || article.contains("newsletter.php")) {
            // GO WEBVIEW
            Log.e(TAG, "goWebViewDirect called");
            // The linked page opens in WebActivity and this screen closes.
            save_type = "link";
            Log.e(TAG, "loadContent_Go called");

            goWebViewDirect(article, save_type, bname);

            // or market links
        } else if (article.contains("<p>https") || article.contains("market://details")) {

            // clear all
            String urlChrome = article.replace("<p>","");
            // After removing the paragraph tags, only the bare URL is left to hand to goChrome.
            urlChrome = urlChrome.replace("</p>","");
            Log.e(TAG, "Go Chrome Directly: " + urlChrome);
            // go to chrome and quit
            goChrome(urlChrome);
            // This calls the parent's back handling directly, so this screen closes right after
            // the external app is launched.
            super.onBackPressed();
            // go back to last list

            // image page
        } else if ((article_images.contains(".jpg") || article_images.contains(".jpeg") || article_images.contains(".png")) && article.contains("null") && article.contains("off") && !article.contains("a")) {

            // Taken only when the images field names a jpg, jpeg or png file and the article text
            // contains both "null" and "off" but no letter "a"; otherwise the article is rendered
            // locally.
            Log.e(TAG, "goWebViewDirect 2 Called");
            save_type = "image";
            goWebViewDirect(article_images, save_type, bname);

        } else { // RUN APP

            // simple text to html
            try {
                // goPage reads back the values just written to "PageLoad".
                goPage();
            } catch (Exception e) {}

            // load the display counter of published articles
            if (connected == true && article_publish.equals("1")) {
                // Requests the article's counter URL on the second WebView, and only when the
                // device was online at startup and the article is marked published.
                String counter_url = getString(R.string.json_config_imagepath) + article_url + "?loadtype=app&display=counter";
                mWeb_WB_Page_Counter.loadUrl(counter_url);
            }
        }
    }

    /// REFRESH WEBVIEW PAGE
    private void goPage() {
        // Rebuilds and loads the article HTML from the "PageLoad" preferences and the current font
        // size. The callers wrap it in try, so any exception here, such as missing stored content,
        // is silently ignored.
        Log.e(TAG, "goPage");

        // Read SharedPreferences (Articles)
        SharedPreferences shared = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Null if loadContent_Go has not run yet. The replace calls below would then throw.
        String content = shared.getString("article",null);
        String bname = shared.getString("article_name",null);
        String article_publish = shared.getString("article_publish",null);
        String article_url = shared.getString("article_url",null);
        editor.apply();

        // FONT
        String htmlFont = "";
        // Maps the font size to a CSS snippet from resources. Values outside the five known sizes
        // use the 15 snippet.
        if (fontSize_Int == 17) {
            htmlFont = getString(R.string.html_font_17);
        } else if (fontSize_Int == 19) {
            htmlFont = getString(R.string.html_font_19);
        } else if (fontSize_Int == 13) {
            htmlFont = getString(R.string.html_font_13);
        } else if (fontSize_Int == 14) {
            htmlFont = getString(R.string.html_font_14);
        } else {
            htmlFont = getString(R.string.html_font_15);
        }

        String content_fonts = "";
        String script = "";

        // Online, relative image paths are pointed at the remote image folder. Offline, all img
        // tags are removed so the page does not try to fetch them.
        if (connected == true) { // CONNECTED

            // point image sources to the remote image folder
            content_fonts = content.replaceAll("src=\"", "src=\"" + getString(R.string.json_config_imagepath))
                    .replaceAll("srcset=\"", "srcset=\"" + getString(R.string.json_config_imagepath))
                    .replaceAll("/r/clash-royale/images/resize/","resize/")
                    .replaceAll("/r/boom-beach/images/resize/","resize/");

            // The share block is only added for published articles. It reads article_publish,
            // which must therefore be non-null when online.
            if (article_publish.equals("1")) {
                script = prepareShare(article_url,bname);
            }
        } else {
            // disconnected
            // clean up externally hosted images / remove form html
            content_fonts = content.replaceAll("(<(/)img>)|(<img.+?>)", "");
        }

        // font style + default styles
        String htmlPage = "<html> <head> " + script + " <style>" + htmlFont + getString(R.string.html_font_face) + getString(R.string.htmlstyle_disableselect) + getString(R.string.htmlstyle_app) + getString(R.string.htmlstyle_full) + "</style> </head>" +
        " <body>" +
        "<div class=\"container-main-1 group\">" +
        "<div class=\"box-main-fix box-main-fix-1 group\" id=\"spa\"> " +
        "<div class=\"box-main\">" +
        "<div class=\"box-articles-body\">" + content_fonts + "</div></div></div></div>" +
        "<br><br></body>" +
        "<br><br><br><br><br><br><br><br></html>";

        // With a null base URL, relative links resolve against nothing. The marker links therefore
        // use full about:blank URLs.
        mWeb_WB_Page.getSettings().setLoadWithOverviewMode(true);
        mWeb_WB_Page.getSettings().setUseWideViewPort(false);
        mWeb_WB_Page.loadDataWithBaseURL (null,htmlPage, "text/html", "UTF-8", null);
        Log.e(TAG, "goPage: " + content_fonts);
    } // refresh web page

    // detects connection
    public boolean isConnected() {
        // Only mobile and Wi-Fi network types are checked. A missing service or any exception
        // counts as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                // A device without one of the two network types gets null for it.
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Either network type being CONNECTED is enough to return true.
                return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns a style block for the share icons and an HTML row with three links. Their hrefs
     * carry the externallink and copylink markers that onPageFinished handles.
     */
    private String prepareShare(String article_url, String bname) {
        Log.e(TAG,"prepareShare");
        // Public article URL: the configured image path followed by the article path.
        String fulllink = getString(R.string.json_config_imagepath) + article_url;
        // The article title, handle and hashtags are concatenated unencoded into the share text
        // after "text=".
        String linktwitter = "https://twitter.com/intent/tweet?text="+bname+" via " + getString(R.string.app_twitter) + " - " + getString(R.string.app_twitter_hashtags) + " " + fulllink;
        String linkfb = "https://www.facebook.com/sharer/sharer.php?u=" + fulllink;

        // The icon fonts are loaded from the app's assets through file URLs, so they work without
        // network access.
        return "<style> \n" +
                ".fa-facebook-square:before { content: \"\\f082\"; } \n" +
                ".fa-twitter:before { content: \"\\f099\"; } \n" +
                ".fa-sort-up:before { content: \"\\f0de\"; }" +
                ".fa-angle-double-up:before { content: \"\\f102\"; }" +
                ".fa-link:before { content: \"\\f0c1\"; } \n" +
                ".fab {\n" +
                "  font-family: 'Font Awesome 5 Brands'; } \n" +
                ".fas {\n" +
                " font-family: 'Font Awesome 5 Free';\n" +
                " font-weight: 900; } \n" +
                "@font-face {\n font-family: 'Font Awesome 5 Free';\n" +
                " font-style: normal;\n" +
                " font-weight: 900;\n" +
                " src: url(\"file:///android_asset/fonts/fa-solid-900.ttf\"); \n" +
                " format(\"truetype\"); } \n" +
                "@font-face { \n" +
                " font-family: 'Font Awesome 5 Brands'; \n" +
                " font-style: normal; \n" +
                " font-weight: normal; \n" +
                " src: url(\"file:///android_asset/fonts/fa-brands-400.ttf\"); \n" +
                " format(\"truetype\"); } \n" +
                "</style>"
                +"<div class=\"box-articles-info\" style=\"width: 100%; padding-top: 7px;\"><p><a class=\"share-twitter\" href=\"about:blank?externallink="+linktwitter+"\"><label class=\"fontawesome share-twitter fab fa-twitter\"></label>Twitter</a>" +
                "<a class=\"share-facebook\" href=\"about:blank?externallink="+linkfb+"\"><label class=\"fontawesome share-facebook fab fa-facebook-square\"></label>Facebook</a>" +
                "<a class=\"share-copylink\" href=\"about:blank?copylink="+fulllink+"\"><label class=\"fontawesome share-copylink fas fa-link\"></label>Copy Link</a></p></div>";
    }

    // direct webview load, no checking
    private void goWebViewDirect(String save_img, String save_type, String bname) {
        // Starts WebActivity with the content, type and title extras and then finishes this
        // activity.
        Log.e(TAG, "goWebViewDirect: " + save_type);
        // Open the new Activity
        Intent intent = new Intent(PagesActivity.this,WebActivity.class);
        intent.putExtra("Save_Content",save_img);
        intent.putExtra("Save_Type",save_type);
        intent.putExtra("Save_Title",bname);
        // Because of the finish below, WebActivity replaces this screen in the back stack.
        startActivity(intent);
        // Finish Page
        finish();
        // can't return back to the current page like goWebView()
    }

    private void goWebView(String save_img, String save_type, String bname) {
        // Same extras as goWebViewDirect, but this activity stays open underneath.
        Log.e(TAG, "goWebView: " + save_type);
        // Open the new Activity
        Intent intent = new Intent(PagesActivity.this,WebActivity.class);
        intent.putExtra("Save_Content",save_img);
        intent.putExtra("Save_Type",save_type);
        intent.putExtra("Save_Title",bname);
        startActivity(intent);
        // we can return back so keep this activity alive: don't finish()
    }

    // onBack
    @Override
    public void onBackPressed() {
        // Only adds a log line after the default back behaviour.
        super.onBackPressed();
        Log.e(TAG, "onBackPressed_Pages");
    } // onBackPressed

    // search this id
    public static Integer findID(String saved_tag){
        // Extracts the numeric id from a "go_<id>" tag. Example: "go_12" splits into ["", "12"]
        // and gives 12.
        Log.e(TAG, "• findID: " + saved_tag);
        String saved_id = "0";
        try {
            // A null tag or one without "go_" throws here. Both cases are caught and return the
            // fixed default below.
            saved_id = saved_tag.split("go_")[1];
        } catch (Exception e) {
            e.printStackTrace();
            // A fixed id is used whenever the tag cannot be split.
            return 83;
        }

        // The text after the first "go_" must be a whole integer. For "go_12_x" this parse throws,
        // and it is outside the try.
        return Integer.parseInt(saved_id);
    }

}
