/*
 * Shows one piece of content in a WebView, picked by the "Save_Type" intent extra: the types
 * plan_b, link and link_strats load a URL, while table_images and any other type wrap
 * "Save_Content" as an HTML fragment in a styled page. onCreate reads the extras and a saved font
 * size, sets the three titles, installs a WebViewClient and then loads the content, adding the
 * font size either as a query parameter or as a CSS rule. After each page finishes, the client
 * looks for marker substrings in the URL to copy text, open an outside browser, or load a reader
 * page through plan_b_web. onBackPressed rebuilds the first URL the same way onCreate built it, so
 * the two must be changed together.
 */
package com.zalmefen.fanpedia;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import static android.content.ContentValues.TAG;

/**
 * Its fields are shared between onCreate, the WebViewClient callbacks and onBackPressed, so the
 * views and the font size must be set before any page can finish loading.
 */
public class WebActivity extends BaseActivity {

    /**
     * All three titles always get the same text: first the intent title, then the title of each
     * finished page that carries no marker.
     */
    TextView mWeb_TV_Title1, mWeb_TV_Title2, mWeb_TV_Title3;
    ImageView mWeb_IV_TopBack, mWeb_IV_TopBack2, mWeb_IV_Background;
    WebView mWeb_WB_Main;
    /**
     * onPageStarted shows it; onPageFinished and onReceivedError hide it again.
     */
    private ProgressBar mWeb_ProgressBar;

    private AdView mWebFull_BannerView;
    /**
     * Read from a boolean resource; when false, no ad is requested and the banner is only made
     * fully transparent.
     */
    Boolean Ad_Is_On;
    /**
     * Read once in onCreate from shared preferences and 0 when never saved. Only 13, 14, 17 and 19
     * keep their own value; any other number, 0 included, maps to 15 in every font chain here, in
     * plan_b_web and in onBackPressed.
     */
    private Integer fontSize_Int;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "Web_Activity Started");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // None of the extras is checked for null, and value_Type and value_Content have methods
        // called on them below, so the caller has to supply both.
        String value_Content = getIntent().getStringExtra("Save_Content");
        String value_Type = getIntent().getStringExtra("Save_Type");
        String value_Title = getIntent().getStringExtra("Save_Title");

        mWeb_WB_Main = findViewById(R.id.ib_web_wv_main);
        // Scripts are allowed, and may open windows, so that the loaded pages and the generated
        // HTML can run their own JavaScript.
        mWeb_WB_Main.getSettings().setJavaScriptEnabled(true);
        mWeb_WB_Main.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb_ProgressBar = findViewById(R.id.ib_web_progressbar);

        mWeb_TV_Title1 = findViewById(R.id.ib_web_tv_title_1);
        mWeb_TV_Title2 = findViewById(R.id.ib_web_tv_title_2);
        mWeb_TV_Title3 = findViewById(R.id.ib_web_tv_title_3);

        mWeb_IV_TopBack = findViewById(R.id.ib_web_iv_topback);
        mWeb_IV_TopBack2 = findViewById(R.id.ib_web_iv_topback2);
        mWeb_IV_Background = findViewById(R.id.ib_web_iv_background);

        mWeb_IV_TopBack.setImageResource(R.drawable.clipart_top);
        mWeb_IV_TopBack2.setImageResource(R.drawable.clipart_top);
        mWeb_IV_Background.setImageResource(R.drawable.clipart_back_pages);

        // Two string resources are compared to pick the title font asset; both branches put the
        // same text on all three titles and differ only in the font file.
        if (getString(R.string.houseofboomers).equals(getString(R.string.app_name))) {

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Bangers.ttf");

            mWeb_TV_Title1.setText(value_Title);
            mWeb_TV_Title1.setTypeface(font);

            mWeb_TV_Title2.setText(value_Title);
            mWeb_TV_Title2.setTypeface(font);

            mWeb_TV_Title3.setText(value_Title);
            mWeb_TV_Title3.setTypeface(font);

        } else {

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/supercell-magic.ttf");

            mWeb_TV_Title1.setText(value_Title);
            mWeb_TV_Title1.setTypeface(font);

            mWeb_TV_Title2.setText(value_Title);
            mWeb_TV_Title2.setTypeface(font);

            mWeb_TV_Title3.setText(value_Title);
            mWeb_TV_Title3.setTypeface(font);
        }

        //Call Font Data.
        final SharedPreferences sharedPrefFont = getApplicationContext().getSharedPreferences("MyPref_Font", Context.MODE_PRIVATE);
        // The editor is applied with no changes, so this block only reads; getInt gives 0 when
        // "saved_font_size" was never stored.
        final SharedPreferences.Editor editorSizeFont = sharedPrefFont.edit();
        fontSize_Int = sharedPrefFont.getInt("saved_font_size", 0);
        editorSizeFont.apply();
        Log.d(TAG, "• Plan B - Font Size: " + fontSize_Int);

        // A transparent page background lets the background ImageView show through.
        mWeb_WB_Main.setBackgroundColor(Color.TRANSPARENT);

        // Pinch zoom is on with the buttons hidden; the URL branches below turn zoom off and the
        // HTML branches turn it back on.
        mWeb_WB_Main.getSettings().setBuiltInZoomControls(true);
        mWeb_WB_Main.getSettings().setDisplayZoomControls(false);

            // The client is set before any load below, so its callbacks also run for the first
            // page.
            mWeb_WB_Main.setWebViewClient(new WebViewClient() {

            @Override

            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                mWeb_ProgressBar.setVisibility(View.VISIBLE);
            }

            // This method has no @Override but still overrides the WebViewClient method by its
            // signature; it runs after every load, including the loads started from inside it.
            public void onPageFinished(WebView view, String url) {

                mWeb_ProgressBar.setVisibility(View.INVISIBLE);
                // Uses the WebView's current URL rather than the url parameter; both the marker
                // checks and the clipboard value come from it.
                String url_Main = mWeb_WB_Main.getUrl();

                Log.e(TAG, "• onPageFinished - WebActivity: " + url_Main);

                String title = view.getTitle();

                // A title carrying a marker, or about:blank (the title an HTML page loaded with no
                // base URL can report), leaves the previous header text in place.
                if (title.contains("navlink=") || title.contains("externallink=") || title.contains("about:blank")) {

                } else {

                        Log.e(TAG, "• onPageFinished - Update Title: "  + title);

                        mWeb_TV_Title1.setText(title);
                        mWeb_TV_Title2.setText(title);
                        mWeb_TV_Title3.setText(title);
                }

                // Copies everything after the first "copylink=" to the clipboard. If the marker
                // ends the URL, there is no link to copy.
                if (url_Main.contains("copylink=") && !url_Main.endsWith("copylink=")) {

                    String value = "";

                    try {

                        // Example: "p?copylink=abc" splits into "p?" and "abc", so "abc" goes to
                        // the clipboard.
                        String str_prefixArr[] = url_Main.split("copylink=");
                        value = str_prefixArr[1];

                    } catch (Exception e) {
                    }

                    // The clipboard write is wrapped in try, so a failure skips the toast and is
                    // not logged.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", value);
                    try {
                        clipboard.setPrimaryClip(clip);

                        Log.e(TAG, "• copylink: " + value);

                        Toast.makeText(WebActivity.this, "Link copied to clipboard. :)", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }

                }

                // The check is for the same "externallink=" that the split needs, so a URL that
                // holds the word without the "=" is no link to open.
                if (url_Main.contains("externallink=")) {

                    Log.e(TAG, "• External Link");

                    // Example: "p?externallink=abc" gives "abc", which goChrome hands to an
                    // outside app.
                    String  str_prefixArr[] = url_Main.split("externallink=");
                    String value = str_prefixArr[1];

                    Log.e(TAG, "• External Link: " + value);

                    goChrome(value);

                    // After the link is handed out, the WebView steps back so the marker page is
                    // replaced by the page before it.
                    if (mWeb_WB_Main.canGoBack()) {

                        mWeb_WB_Main.goBack();

                    }
                }

                // When "navlink=" ends the URL, the split fails, value stays "" and plan_b_web
                // still loads a reader URL with an empty id.
                if (url_Main.contains("navlink=")) {

                    Log.e(TAG, "• Navigation Detected");

                    String value = "";

                    try {

                        String str_prefixArr[] = url_Main.split("navlink=");
                        // Example: "p?navlink=42" gives "42", which plan_b_web turns into a reader
                        // URL for id 42.
                        value = str_prefixArr[1];

                    } catch (Exception e) {
                    }

                    plan_b_web(value);

                    Log.e(TAG, "• Navigation Detected: " + value);
                }

            }

            // This four-argument callback has no @Override but overrides the older WebViewClient
            // error method; it swaps the page for the bundled offline page and hides the progress
            // bar.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                mWeb_WB_Main.loadUrl("file:///android_asset/no_internet.html");
                mWeb_ProgressBar.setVisibility(View.INVISIBLE);

            }

        });

        // Checked once; the URL branches and table_images pick between content and the offline
        // page with it, and the last branch only changes how images are handled.
        boolean internetIsAvailable = isConnected();

        if (value_Type.contentEquals("plan_b")) {

            if (internetIsAvailable) {

                mWeb_WB_Main.getSettings().setBuiltInZoomControls(false);
                mWeb_WB_Main.getSettings().setDisplayZoomControls(false);

                // replaceAll takes a regex, but "<p>" and "</p>" hold no special characters, so
                // they match literally; this strips paragraph tags from content stored as HTML so
                // it can be used as a URL.
                value_Content = value_Content.replaceAll("<p>", "");
                value_Content = value_Content.replaceAll("</p>", "");

                // plan_b always joins with "&", so the content is expected to carry a query
                // already. Example: size 0 adds "&font=15".
                if (fontSize_Int == 17) {

                    value_Content = value_Content + "&font=17";

                } else if (fontSize_Int == 19) {

                    value_Content = value_Content + "&font=19";

                } else if (fontSize_Int == 13) {

                    value_Content = value_Content + "&font=13";

                } else if (fontSize_Int == 14) {

                    value_Content = value_Content + "&font=14";

                } else {

                    value_Content = value_Content + "&font=15";
                }

                Log.e(TAG, "• Plan B Detected: " + value_Content);

                mWeb_WB_Main.loadUrl(value_Content);

            } else {

                mWeb_WB_Main.getSettings().setLoadWithOverviewMode(true);
                mWeb_WB_Main.getSettings().setUseWideViewPort(true);
                mWeb_WB_Main.loadUrl("file:///android_asset/no_internet.html");

            }

        } else if (value_Type.contentEquals("link")) {

            if (internetIsAvailable) {

                mWeb_WB_Main.getSettings().setBuiltInZoomControls(false);
                mWeb_WB_Main.getSettings().setDisplayZoomControls(false);

                value_Content = value_Content.replaceAll("<p>", "");
                value_Content = value_Content.replaceAll("</p>", "");

                if (value_Content.contains("?")) {

                    if (fontSize_Int == 17) {

                        value_Content = value_Content + "&font=17";

                    } else if (fontSize_Int == 19) {

                        value_Content = value_Content + "&font=19";

                    } else if (fontSize_Int == 13) {

                        value_Content = value_Content + "&font=13";

                    } else if (fontSize_Int == 14) {

                        value_Content = value_Content + "&font=14";

                    } else {

                        value_Content = value_Content + "&font=15";
                    }


                } else {

                    if (fontSize_Int == 17) {

                        value_Content = value_Content + "?font=17";

                    } else if (fontSize_Int == 19) {

                        value_Content = value_Content + "?font=19";

                    } else if (fontSize_Int == 13) {

                        value_Content = value_Content + "?font=13";

                    } else if (fontSize_Int == 14) {

                        value_Content = value_Content + "?font=14";

                    } else {

                        value_Content = value_Content + "?font=15";
                    }

                }

                mWeb_WB_Main.loadUrl(value_Content);

            } else {

                mWeb_WB_Main.getSettings().setLoadWithOverviewMode(true);
                mWeb_WB_Main.getSettings().setUseWideViewPort(true);
                mWeb_WB_Main.loadUrl("file:///android_asset/no_internet.html");

            }

        } else if (value_Type.contentEquals("link_strats")) {

            if (internetIsAvailable) {

                mWeb_WB_Main.getSettings().setBuiltInZoomControls(false);
                mWeb_WB_Main.getSettings().setDisplayZoomControls(false);

                value_Content = value_Content.replaceAll("<p>", "");
                value_Content = value_Content.replaceAll("</p>", "");

                // The content becomes a path under the json_config_imagepath resource with a fixed
                // query, so the font parameter always joins with "&". Example: "abc" with size 0
                // becomes base + "abc?loadtype=app&display=strategies&font=15".
                value_Content = getString(R.string.json_config_imagepath) + value_Content + "?loadtype=app&display=strategies";

                Log.e(TAG, "• Web Activity - Link Strats: " + value_Content);

                if (fontSize_Int == 17) {

                    value_Content = value_Content + "&font=17";

                } else if (fontSize_Int == 19) {

                    value_Content = value_Content + "&font=19";

                } else if (fontSize_Int == 13) {

                    value_Content = value_Content + "&font=13";

                } else if (fontSize_Int == 14) {

                    value_Content = value_Content + "&font=14";

                } else {

                    value_Content = value_Content + "&font=15";
                }

                mWeb_WB_Main.loadUrl(value_Content);

            } else {

                mWeb_WB_Main.getSettings().setLoadWithOverviewMode(true);
                mWeb_WB_Main.getSettings().setUseWideViewPort(true);
                mWeb_WB_Main.loadUrl("file:///android_asset/no_internet.html");

            }



        } else if (value_Type.contentEquals("table_images")) {

            Log.e(TAG, "• Web Activity 1");

            if (internetIsAvailable) {

                mWeb_WB_Main.getSettings().setBuiltInZoomControls(true);
                mWeb_WB_Main.getSettings().setDisplayZoomControls(false);

                // Each src=" and srcset=" gets the image path put in front, which makes relative
                // paths absolute; the next two lines then shorten two named resize paths to
                // "resize/". This branch keeps its paragraph tags, unlike the others.
                value_Content = value_Content.replaceAll("src=\"", "src=\"" + getString(R.string.json_config_imagepath));
                value_Content = value_Content.replaceAll("srcset=\"", "srcset=\"" + getString(R.string.json_config_imagepath));
                value_Content = value_Content.replaceAll("/r/clash-royale/images/resize/", "resize/");
                value_Content = value_Content.replaceAll("/r/boom-beach/images/resize/", "resize/");

                // Three style resources are joined and placed after the font rule and the font
                // face inside one style element.
                String htmlStyle = getString(R.string.htmlstyle_disableselect) + getString(R.string.htmlstyle_app) + getString(R.string.htmlstyle_full);

                // For HTML content, the font size picks a CSS string resource rather than a URL
                // parameter, with the same mapping as the URL branches.
                String fontSize = "";

                if (fontSize_Int == 17) {

                    fontSize = getString(R.string.html_font_17);

                } else if (fontSize_Int == 19) {

                    fontSize = getString(R.string.html_font_19);

                } else if (fontSize_Int == 13) {

                    fontSize = getString(R.string.html_font_13);

                } else if (fontSize_Int == 14) {

                    fontSize = getString(R.string.html_font_14);

                } else {

                    fontSize = getString(R.string.html_font_15);
                }



                // The content sits inside four fixed nested divs under the style block; the
                // trailing br tags add blank space after it.
                String fullhtml = "" +
                        "<html> " +
                        "<head> " +
                        "<style>" +
                        fontSize +
                        getString(R.string.html_font_face) +
                        htmlStyle +
                        "</style> " +
                        "</head> " +
                        "<body>" +
                        "<div class=\"container-main-1 group\">" +
                        "<div class=\"box-main-fix box-main-fix-1 group\" id=\"spa\"> " +
                        "<div class=\"box-main\">" +
                        "<div class=\"box-articles-body\">" +
                        value_Content +
                        "</div>" +
                        "</div>" +
                        "</div>" +
                        "</div>" +
                        "<br><br>" +
                        "</body>" +
                        "<br><br><br><br><br><br><br><br>" +
                        "</html>";

                String mimeType = "text/html";
                String encoding = "UTF-8";
                // With a null base URL the page loads as about:blank, so relative paths would not
                // resolve; that is why image paths are prefixed above and why the title check
                // skips about:blank.
                mWeb_WB_Main.loadDataWithBaseURL(null, fullhtml, mimeType, encoding, null);

                Log.e(TAG, "• Web Activity 1" + fullhtml);

            }  else {

                mWeb_WB_Main.getSettings().setLoadWithOverviewMode(true);
                mWeb_WB_Main.getSettings().setUseWideViewPort(true);
                mWeb_WB_Main.loadUrl("file:///android_asset/no_internet.html");

            }

        } else {

            // Any type not named above ends here, online or not; zoom is on, and only the image
            // handling depends on connectivity.
            mWeb_WB_Main.getSettings().setBuiltInZoomControls(true);
            mWeb_WB_Main.getSettings().setDisplayZoomControls(false);

            value_Content = value_Content.replaceAll("<p>", "");
            value_Content = value_Content.replaceAll("</p>", "");

            if (internetIsAvailable) {

                // Same rewrite as table_images, but applied after the paragraph tags have been
                // stripped.
                value_Content = value_Content.replaceAll("src=\"", "src=\"" + getString(R.string.json_config_imagepath));
                value_Content = value_Content.replaceAll("srcset=\"", "srcset=\"" + getString(R.string.json_config_imagepath));
                value_Content = value_Content.replaceAll("/r/clash-royale/images/resize/", "resize/");
                value_Content = value_Content.replaceAll("/r/boom-beach/images/resize/", "resize/");

            } else {

                // Offline, image tags are removed: either a "</img>" tag, or "<img" up to the
                // nearest ">" matched lazily. Example: 'a<img src="x.png">b' becomes "ab"; a tag
                // that spans a line break is not matched, because "." does not cross newlines.
                value_Content = value_Content.replaceAll("(<(/)img>)|(<img.+?>)", "");

            }


            String htmlStyle = getString(R.string.htmlstyle_disableselect) + getString(R.string.htmlstyle_app) + getString(R.string.htmlstyle_full);

            String fontSize = "";

            if (fontSize_Int == 17) {

                fontSize = getString(R.string.html_font_17);

            } else if (fontSize_Int == 19) {

                fontSize = getString(R.string.html_font_19);

            } else if (fontSize_Int == 13) {

                fontSize = getString(R.string.html_font_13);

            } else if (fontSize_Int == 14) {

                fontSize = getString(R.string.html_font_14);

            } else {

                fontSize = getString(R.string.html_font_15);
            }


            String fullhtml = "" +
                    "<html> " +
                    "<head> " +
                    "<style>" +
                    fontSize +
                    getString(R.string.html_font_face) +
                    htmlStyle +
                    "</style> " +
                    "</head> " +
                    "<body>" +
                    "<div class=\"container-main-1 group\">" +
                    "<div class=\"box-main-fix box-main-fix-1 group\" id=\"spa\"> " +
                    "<div class=\"box-main\">" +
                    "<div class=\"box-articles-body\">" +
                    value_Content +
                    "</div>" +
                    "</div>" +
                    "</div>" +
                    "</div>" +
                    "<br><br>" +
                    "</body>" +
                    "<br><br><br><br><br><br><br><br>" +
                    "</html>";

            String mimeType = "text/html";
            String encoding = "UTF-8";
            mWeb_WB_Main.loadDataWithBaseURL(null, fullhtml, mimeType, encoding, null);

            Log.e(TAG, "• Web Activity 2: " + fullhtml);

        }

        // The ad flag comes from a boolean resource, so whether the banner loads is fixed at build
        // time.
        Ad_Is_On = getResources().getBoolean(R.bool.ad_is_on);
        mWebFull_BannerView = findViewById(R.id.adView_WebFull);
        AdRequest Web_BannerRequest = new AdRequest.Builder().build();

            if (Ad_Is_On) {

                mWebFull_BannerView.loadAd(Web_BannerRequest);

            } else {

                // When ads are off, the banner stays in the layout but is fully transparent.
                mWebFull_BannerView.setAlpha(0.00f);

            }

            // The listener shows the banner once an ad loads and hides it again if loading fails;
            // it is attached even when no ad was requested.
            mWebFull_BannerView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    mWebFull_BannerView.setAlpha(1.00f);

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    mWebFull_BannerView.setAlpha(0.00f);

                }
            });



    }


    /**
     * Builds a reader URL for the given id with a fixed language and adds the font parameter with
     * the same mapping as onCreate. Example: "42" with size 19 gives
     * "...reader.php?id=42&lang=en&font=19". Called from onPageFinished when the URL holds
     * "navlink=".
     */
    private void plan_b_web(String value) {

        Log.e(TAG, "plan_b");
            String value_Content = "https://app-host.example/app/reader.php?id=" + value + "&lang=en";

            if (fontSize_Int == 17) {

                value_Content = value_Content + "&font=17";

            } else if (fontSize_Int == 19) {

                value_Content = value_Content + "&font=19";

            } else if (fontSize_Int == 13) {

                value_Content = value_Content + "&font=13";

            } else if (fontSize_Int == 14) {

                value_Content = value_Content + "&font=14";

            } else {

                value_Content = value_Content + "&font=15";
            }


        mWeb_WB_Main.loadUrl(value_Content);


    }

    /**
     * First tries an explicit launcher intent for one fixed browser component, with the URL as
     * data. Only ActivityNotFoundException leads to the fallback, a plain ACTION_VIEW intent that
     * lets the system pick a handler; a failure there is only logged.
     */
    public void goChrome(String url){

        Log.e(TAG, "• Go Chrome: " + url);

        try {

            Intent chrome = new Intent(Intent.ACTION_MAIN);
            ComponentName name = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
            chrome.setComponent(name);
            chrome.addCategory(Intent.CATEGORY_LAUNCHER);
            chrome.setData(Uri.parse(url));
            startActivity(chrome);

        } catch (ActivityNotFoundException e) {

            try {
                Intent i_home = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i_home);

            } catch (Exception f) {

                Log.e(TAG, "• Go Chrome Fail: " + f);

            }

        }
    }

    /**
     * Back either closes the activity or moves inside the WebView, based on where the current URL
     * stands compared with the first URL this activity loaded.
     */
    @Override
    public void onBackPressed() {

        Log.d(TAG, "onBackPressed_Main");

        if (mWeb_WB_Main.canGoBack()) {

            String value_Content = getIntent().getStringExtra("Save_Content");
            String value_Type = getIntent().getStringExtra("Save_Type");
            // Only these types loaded a URL; the others show Save_Content as HTML.
            boolean loads_Url = value_Type.contentEquals("plan_b") || value_Type.contentEquals("link") || value_Type.contentEquals("link_strats");

            // Strips paragraph tags exactly as onCreate does for the URL types, so the rebuilt URL
            // matches the one first loaded.
            value_Content = value_Content.replaceAll("<p>", "");
            value_Content = value_Content.replaceAll("</p>", "");

            String url_Original = "";

            // Rebuilds the URL first loaded in onCreate, as onCreate builds it, so it can be
            // compared with the current one.
            if (value_Type.contentEquals("link_strats")) {

                value_Content = getString(R.string.json_config_imagepath) + value_Content + "?loadtype=app&display=strategies";
            }

            String font_Separator = value_Type.contentEquals("link") && !value_Content.contains("?") ? "?" : "&";

            if (fontSize_Int == 17) {

                value_Content = value_Content + font_Separator + "font=17";

                url_Original = value_Content;

            } else if (fontSize_Int == 19) {

                value_Content = value_Content + font_Separator + "font=19";

                url_Original = value_Content;

            } else if (fontSize_Int == 13) {

                value_Content = value_Content + font_Separator + "font=13";

                url_Original = value_Content;

            } else if (fontSize_Int == 14) {

                value_Content = value_Content + font_Separator + "font=14";

                url_Original = value_Content;

            } else {

                value_Content = value_Content + font_Separator + "font=15";

                url_Original = value_Content;
            }

            // Compared against url_Original below; for the HTML types url_Original is built but
            // not used, because loads_Url is false.
            String url_Current = mWeb_WB_Main.getUrl();

            Log.d(TAG, "• Back - Original URL: " + url_Original);
            Log.d(TAG, "• Back - Current URL: " + url_Current);

            if (loads_Url && url_Original.contains(url_Current)) {

                Log.d(TAG, "• Back - Going to Main Menu");
                super.onBackPressed();
                

            } else {

                // Current URLs holding "app_menus", "no_internet" or "plan_b" close the activity;
                // the bundled offline page matches "no_internet".
                if(url_Current.contains("app_menus")) {

                    super.onBackPressed();

                } else if(url_Current.contains("no_internet")) {

                    super.onBackPressed();

                } else if(url_Current.contains("plan_b")) {

                    super.onBackPressed();

                } else if (loads_Url) {

                    Log.d(TAG, "• Back - Going to Original Plan B");
                    // For the URL types, the first URL is loaded as a new page rather than reached
                    // by stepping back, so the history grows by one entry.
                    mWeb_WB_Main.loadUrl(url_Original);


                } else {

                    // The HTML entry is the first page of the history, so step back to it.
                    mWeb_WB_Main.goBackOrForward(-mWeb_WB_Main.copyBackForwardList().getCurrentIndex());
                }


            }

        }
        else {
            // With no WebView history, the default back handling runs.
            super.onBackPressed();
        }

    }

    /**
     * Returns true when mobile or Wi-Fi reports CONNECTED. Devices lacking either network type
     * return null from getNetworkInfo for it, and only the other type counts.
     */
    public boolean isConnected() {

        // getSystemService can return null here; that case and any exception from the queries
        // below both end in false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            try {

                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                        (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);

            } catch (Exception e) {

            }

        }
        return false;
    }
}
