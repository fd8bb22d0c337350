/*
 * Shows a bundled HTML guide in a WebView and turns URL fragment markers into native actions after
 * each page finishes loading. A "#go_" URL opens PagesActivity, a "#chrome_" URL opens an external
 * link, and "#contact" opens an email chooser. An interstitial and a banner ad are requested only
 * when the ad_is_on resource is true, and the interstitial also depends on a stored preference.
 * The back press is overridden: the current URL is mapped to a section anchor in the index page,
 * and the mapping is picked by which flavor string equals app_name.
 */
package com.zalmefen.fanpedia;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import static android.content.ContentValues.TAG;

/*
//////////////////////////////////////////////////////////////////////

---- MainActivity ----
- The MainActivity mainly instantiates a WebView, to display the file
 (index.html), and to transmit information to PagesActivity.
- Within this WebView, html files can be opened and the app works like
 a normal website run within the app.
- In addition, to request google interstitial and banner ads.

//////////////////////////////////////////////////////////////////////
*/

public class MainActivity extends BaseActivity {

    /**
     * Created and configured in onCreate; its own listener shows it as soon as loading succeeds,
     * so nothing else needs to call show().
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Banner whose alpha is driven by its listener: set to 1 when an ad loads and 0 when loading
     * fails or ads are switched off.
     */
    private AdView mWebMain_BannerView;

    /**
     * Its current URL drives both the marker handling in onPageFinished and the section mapping in
     * onBackPressed.
     */
    private WebView mWebMain_WB_Main;

    ImageView mWebMain_IV_Background;
    ImageView mWebMain_IV_TopBack1;
    ImageView mWebMain_IV_TopBack2;
    ImageView mWebMain_IV_TopTitle;

    /**
     * Boxed flag read from R.bool.ad_is_on at the start of onCreate, before both ad blocks read
     * and unbox it.
     */
    Boolean Ad_Is_On;

    /**
     * Holds the full URL of the last "#go_" page, which is passed to PagesActivity under the
     * "saved_tag" key.
     */
    String save_tag;

    String showInterstitial = "null";

    /**
     * The ad setup runs before super.onCreate and setContentView, and the views are looked up only
     * afterwards, because findViewById needs the inflated layout. The first URL is loaded last,
     * after the WebViewClient is installed, so even the first page passes through the marker
     * handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The editor is applied without changes, so this block only reads the preference.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref_Font", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String showInterstitial = prefs.getString("showInterstitial", "null");
        editor.apply();

        Ad_Is_On = getResources().getBoolean(R.bool.ad_is_on);

        // The ad unit id is set before any loadAd call, because the interstitial cannot request an
        // ad without it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));

        // The interstitial is requested only when three things hold: the stored preference is not
        // "no", ads are enabled in resources, and wasStopped is false. A missing preference
        // reads as "null", so loading is allowed until the key is written as "no".
        if (!showInterstitial.equals("no") && Ad_Is_On && !wasStopped) {
            // wasStopped is set only in onStop, so in a newly created activity it reads false
            // here. For example, with the preference unset ("null") and ad_is_on true, the ad is
            // requested; with the preference "no", it never is.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // The interstitial is shown as soon as it has loaded
        mInterstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e(TAG, "onAdLoaded");
                        // isLoaded guards the show call, and the wasStopped check keeps the ad
                        // from appearing after this activity has gone through onStop while the
                        // load was still running.
                        if (mInterstitialAd.isLoaded() && !wasStopped) {
                            mInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(TAG, "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e(TAG, "onAdOpened");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.e(TAG, "onAdLeftApplication");
                    }

                    // Nothing requests a new ad after closing, so each creation of this activity
                    // shows at most one interstitial.
                    @Override
                    public void onAdClosed() {
                    }
                });


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.e(TAG, "WebMain_Activity Started");

        //Connecting layout items to java
        mWebMain_WB_Main = findViewById(R.id.ib_web_wv_main);
        mWebMain_IV_TopBack1 = findViewById(R.id.ib_main_iv_topback1);
        mWebMain_IV_TopBack2 = findViewById(R.id.ib_main_iv_topback2);
        mWebMain_IV_TopTitle = findViewById(R.id.ib_web_iv_toptitle);
        mWebMain_IV_Background = findViewById(R.id.ib_web_iv_background);

        mWebMain_IV_TopBack1.setImageResource(R.drawable.clipart_top);
        mWebMain_IV_TopBack2.setImageResource(R.drawable.clipart_top);
        mWebMain_IV_TopTitle.setImageResource(R.drawable.clipart_top_title);
        mWebMain_IV_Background.setImageResource(R.drawable.clipart_back_main);

        // The transparent background lets the background ImageView show through the page, and
        // overview mode with a wide viewport scales the page to fit the screen width.
        mWebMain_WB_Main.setBackgroundColor(Color.TRANSPARENT);
        mWebMain_WB_Main.getSettings().setLoadWithOverviewMode(true);
        mWebMain_WB_Main.getSettings().setUseWideViewPort(true);

        // Markers are read from the URL after a page finishes, not intercepted beforehand, so the
        // marked page or anchor has already loaded in the WebView when the native action starts.
        mWebMain_WB_Main.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Read from the field rather than the url parameter; it is the same WebView that
                // raised the callback.
                String currentURL = mWebMain_WB_Main.getUrl();

                //Go links open the selected page in PagesActivity
                if (currentURL.contains("#go_")) {

                    save_tag = currentURL;
                    Log.e(TAG, "onPageFinished: " + currentURL);

                    Intent intent = new Intent(MainActivity.this, PagesActivity.class);
                    intent.putExtra("saved_tag", save_tag);
                    startActivity(intent);

                } else {

                    if (currentURL.contains("#chrome_")) {

                        String uri = "error";

                        if (currentURL.contains("#chrome_houseofboomers")) {
                            uri = "market://details?id=com.zalmefen.houseofboomers";
                        } else {
                            if (currentURL.contains("#chrome_houseofbrawlers")) {
                                uri = "market://details?id=com.zalmefen.guideforbrawlstars";
                            } else {
                                if (currentURL.contains("#chrome_houseofclashers")) {
                                    uri = "market://details?id=com.zalmefen.houseofclashers";
                                } else {
                                    if (currentURL.contains("#chrome_houseroyale")) {
                                        uri = "market://details?id=com.zalmefen.houseroyale";
                                    } else {
                                        if (currentURL.contains("#chrome_privacy")) {
                                            uri = getString(R.string.url_privacy);
                                        } else {
                                            if (currentURL.contains("#chrome_twitter")) {
                                                uri = getString(R.string.url_twitter);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // "error" is a sentinel that means no target was matched.
                        if (!uri.equals("error")) {
                            String packageName = "com.android.chrome";
                            String activityName = "com.android.chrome.Main";
                            try {
                                // The first attempt uses an explicit launcher intent for the
                                // component named by packageName/activityName, with the URI as its
                                // data. If that component is not installed,
                                // ActivityNotFoundException triggers a plain ACTION_VIEW, so the
                                // system picks a handler. A failure there is only logged.
                                ComponentName cn = ComponentName.unflattenFromString(packageName + "/" + activityName);
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.setComponent(cn);
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                i.setData(Uri.parse(uri));
                                startActivity(i);
                            } catch (ActivityNotFoundException ex) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                    startActivity(i);
                                } catch (Exception e) {
                                    Log.e(TAG, "• Could not open link: " + e);
                                }
                            }
                        }
                    } else {
                        if (currentURL.contains("#contact")) {
                            Log.e("Send email", "");
                            Intent emailIntent = new Intent(Intent.ACTION_VIEW);

                            // The mailto URI carries the subject from app_support, a fixed body,
                            // and the recipient from app_email as query parameters.
                            emailIntent.setData(Uri.parse("mailto:?subject=" + getString(R.string.app_support) + "&body=" + "Your app is awesome. :) &to=" + getString(R.string.app_email)));

                            // Wrapping the intent in a chooser lets the user pick the mail app
                            // each time.
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }

                    }
                }


            }

        });


        //Ads AdView definition
        mWebMain_BannerView = findViewById(R.id.adView);
        // The request is built unconditionally but is only sent when ads are on.
        AdRequest bannerAdRequest = new AdRequest.Builder().build();


        //If Ads is turned ON then they are displayed:
        if (Ad_Is_On) {
            mWebMain_BannerView.loadAd(bannerAdRequest);
        } else {
            // Alpha 0 hides the banner without removing it from the layout, so the WebView area
            // does not shift.
            mWebMain_BannerView.setAlpha(0f);
        }

        //Alpha banner sequence:
        mWebMain_BannerView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mWebMain_BannerView.setAlpha(1);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mWebMain_BannerView.setAlpha(0f);

            }

        });

        // Loaded after the client is installed, so the index page's onPageFinished goes through
        // the marker checks above.
        mWebMain_WB_Main.loadUrl(getString(R.string.url_index));

    }

    @Override
    public void onBackPressed() {

        String goindex = getString(R.string.url_index);
        String currentURL = mWebMain_WB_Main.getUrl();
        Log.e(TAG, "onBackPressed: " + currentURL);

        // Any exception in the mapping, such as a null URL reaching contains(), falls through to
        // loading url_index, so a back press never leaves the WebView stuck.
        try {

        // The flavors are tested in order by comparing each flavor name resource with app_name,
        // and only the first match applies. If none matches, the final else simply loads
        // url_index.
        if (getString(R.string.houseofboomers).equals(getString(R.string.app_name))) {

            if (currentURL.contains("index")) {

                super.onBackPressed();
            } else {
                if (currentURL.contains("menu_attack")) {
                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_attack");
                } else {
                    if (currentURL.contains("menu_defenses")) {
                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_defenses");
                    } else {
                        if (currentURL.contains("menu_economy")) {
                            mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_economy");
                        } else {
                            if (currentURL.contains("menu_gunboat")) {
                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_gunboat");
                            } else {
                                if (currentURL.contains("menu_hammer")) {
                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_hammer");
                                } else {
                                    if (currentURL.contains("menu_heroes")) {
                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_heroes");
                                    } else {
                                        if (currentURL.contains("menu_powerstones")) {
                                            mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_powerstones");
                                        } else {
                                            if (currentURL.contains("menu_prototype")) {
                                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_prototype");
                                            } else {
                                                if (currentURL.contains("menu_taskforces")) {
                                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_taskforces");
                                                } else {
                                                    if (currentURL.contains("menu_troops")) {
                                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_troops");
                                                    } else {
                                                        mWebMain_WB_Main.loadUrl(goindex);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {


            // This flavor has no section anchors: any page other than an index page goes straight
            // back to url_index.
            if (getString(R.string.houseofbrawlers).equals(getString(R.string.app_name))) {
                if (currentURL.contains("index")) {
                    super.onBackPressed();
                } else {
                    mWebMain_WB_Main.loadUrl(goindex);
                }

            } else {


                if (getString(R.string.houseofclashers).equals(getString(R.string.app_name))) {

                    if (currentURL.contains("index")) {

                        super.onBackPressed();
                    } else {

                            // The order of these checks matters because contains() matches
                            // substrings. "menu_hv_armycompositions" must be tested before
                            // "menu_hv_army", or an army-compositions page would go back to
                            // "#_army".
                            if (currentURL.contains("menu_hv_armycompositions")) {
                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_armycompositions");

                            } else {

                                if (currentURL.contains("menu_hv_army")) {
                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_army");

                                } else {

                                    if (currentURL.contains("menu_hv_clanwars")) {
                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_clanwars");

                                    } else {

                                        if (currentURL.contains("menu_hv_defenses")) {
                                            mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_defenses");

                                        } else {

                                            // The targets are copied as they stand: some keep the
                                            // "menu_" prefix and others use a bare "_" anchor.
                                            // Changing one means matching the anchor ids in the
                                            // bundled pages.
                                            if (currentURL.contains("menu_hv_layouts")) {
                                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_hv_layouts");

                                            } else {

                                                if (currentURL.contains("menu_hv_shields")) {
                                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_hv_shields");

                                                } else {

                                                    if (currentURL.contains("menu_hv_tempitems")) {
                                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_hv_tempitems");

                                                    } else {

                                                        if (currentURL.contains("menu_hv_traps")) {
                                                            mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_hv_traps");

                                                        } else {

                                                            if (currentURL.contains("menu_hv_heroes")) {
                                                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_heroes");

                                                            } else {

                                                                if (currentURL.contains("menu_hv_resources")) {
                                                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_resources");

                                                                } else {

                                                                    if (currentURL.contains("menu_hv_spells_dark")) {
                                                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_spells_dark");

                                                                    } else {

                                                                        if (currentURL.contains("menu_hv_spells_elixir")) {
                                                                            mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_spells_elixir");

                                                                        } else {

                                                                            if (currentURL.contains("menu_hv_magicitems")) {
                                                                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_magicitems");

                                                                            } else {

                                                                                if (currentURL.contains("menu_hv_strategyguide")) {
                                                                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_strategyguide");

                                                                                } else {

                                                                                    if (currentURL.contains("menu_hv_troops_dark") ) {
                                                                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_troops_dark");

                                                                                    } else {

                                                                                        if (currentURL.contains("menu_hv_troops_elixir")) {
                                                                                            mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#_troops_elixir");

                                                                                        } else {

                                                                                            if (currentURL.contains("menu_hv_siegemachines")) {
                                                                                                // The marker is checked as "menu_hv_siegemachines",
                                                                                                // but the anchor it loads drops the "hv_" part.
                                                                                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_siegemachines");

                                                                                            } else {

                                                                                                // The builder sections return to index_builder.html.
                                                                                                // That name also contains "index", so the next back
                                                                                                // press from there exits the screen.
                                                                                                if (currentURL.contains("menu_bb_army")) {
                                                                                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index_builder.html#_bb_army");

                                                                                                } else {

                                                                                                    if (currentURL.contains("menu_bb_defenses")) {
                                                                                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index_builder.html#_bb_defenses");

                                                                                                    } else {

                                                                                                        if (currentURL.contains("menu_bb_resources")) {
                                                                                                            mWebMain_WB_Main.loadUrl("file:///android_asset/index_builder.html#_bb_resources");

                                                                                                        } else {

                                                                                                            if (currentURL.contains("menu_bb_strategyguide")) {
                                                                                                                mWebMain_WB_Main.loadUrl("file:///android_asset/index_builder.html#_bb_strategyguide");

                                                                                                            } else {

                                                                                                                if (currentURL.contains("menu_bb_troops")) {
                                                                                                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index_builder.html#_bb_troops");

                                                                                                                } else {

                                                                                                                    mWebMain_WB_Main.loadUrl(goindex);
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    }

                } else {


                    // This flavor has twelve arena markers, and each one returns to the index
                    // anchor of the same name. None of them is a substring of another, so their
                    // order does not affect the result.
                    if (getString(R.string.houseroyale).equals(getString(R.string.app_name))) {

                        if (currentURL.contains("index")) {

                            super.onBackPressed();
                        } else {
                            if (currentURL.contains("menu_arena_trainingcamp")) {
                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_trainingcamp");
                            } else {
                                if (currentURL.contains("menu_arena_goblinstadium")) {
                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_goblinstadium");
                                } else {
                                    if (currentURL.contains("menu_arena_bonepit")) {
                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_bonepit");
                                    } else {
                                        if (currentURL.contains("menu_arena_barbarianbowl")) {
                                            mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_barbarianbowl");
                                        } else {
                                            if (currentURL.contains("menu_arena_pekkaplayhouse")) {
                                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_pekkaplayhouse");
                                            } else {
                                                if (currentURL.contains("menu_arena_spellvalley")) {
                                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_spellvalley");
                                                } else {
                                                    if (currentURL.contains("menu_arena_buildersworkshop")) {
                                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_buildersworkshop");
                                                    } else {
                                                        if (currentURL.contains("menu_arena_royalarena")) {
                                                            mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_royalarena");
                                                        } else {
                                                            if (currentURL.contains("menu_arena_frozenpeak")) {
                                                                mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_frozenpeak");
                                                            } else {
                                                                if (currentURL.contains("menu_arena_junglearena")) {
                                                                    mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_junglearena");
                                                                } else {
                                                                    if (currentURL.contains("menu_arena_hogmontain")) {
                                                                        mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_hogmontain");
                                                                    } else {
                                                                        if (currentURL.contains("menu_arena_electrovalley")) {
                                                                            mWebMain_WB_Main.loadUrl("file:///android_asset/index.html#menu_arena_electrovalley");
                                                                        } else {
                                                                            // An arena page without a known marker goes back to
                                                                            // the top of the index.
                                                                            mWebMain_WB_Main.loadUrl(goindex);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        //Unknown product flavor
                        mWebMain_WB_Main.loadUrl(goindex);
                    }
                }
            }
        }

        }
        catch (Exception exception){
            // Same fallback as an unknown page: the user lands on the index rather than losing the
            // screen.
            mWebMain_WB_Main.loadUrl(goindex);
        }


        // Logged after every path, including the ones that called super.onBackPressed.
        Log.e(TAG, "onBackPressed_Main");

    }

}
