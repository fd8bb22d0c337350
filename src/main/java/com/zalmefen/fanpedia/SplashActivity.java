/*
 * Runs the splash screen: it checks a remote config file for a newer content date, downloads the
 * content JSON into SharedPreferences when needed, and then opens MainActivity, optionally after
 * an interstitial ad. onCreate reads the saved JSON and config date, starts GetJsonConfig (which
 * may chain into GetJson) and calls init(). init() polls the static json_status flag that those
 * background tasks set to true. It waits up to five seconds for that flag, then up to four
 * one-second retries for the ad to load; a shown ad opens MainActivity from its close callback.
 * When neither a download nor saved content is available, showAlert() retries once on the second
 * host and then shows a retry dialog.
 */
package com.zalmefen.fanpedia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * wasStopped, read in init(), is not declared here and so comes from BaseActivity or one of its
 * superclasses.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Full config and content URLs, built in GetJsonConfig by joining a host, the database version
     * and a file name; GetJson reuses json_url, so it must run after GetJsonConfig has set it.
     */
    private static String json_url_config;
    private static String json_url;
    /**
     * json_old is the content saved by an earlier successful GetJson, or null on a first launch;
     * json_new holds the raw download.
     */
    private static String json_old;
    private static String json_new;
    /**
     * json_config_old is the date saved with that content. json_config_new first holds the raw
     * config response and then the date read from key "0".
     */
    private static String json_config_old;
    private static String json_config_new;
    private static String json_config_language;
    /**
     * Shared between the background tasks, which set it when content is usable, and init()'s
     * timer, which forces it to true after five seconds.
     */
    private static Boolean json_status = false;
    /**
     * Public and not reset in onCreate, so once showAlert() clears it, every later fetch in the
     * same process uses the second host.
     */
    public static Boolean JsonDownload_First_Try = true;

    private static Boolean Ad_Is_On;
    private static Boolean Interstitial_Is_On;
    /**
     * Retry ladder for the interstitial: each init() call that finds the ad not loaded clears the
     * next flag, and init() tests them from the last one back, so each call advances one step.
     */
    private static Boolean Ad_First_Try;
    private static Boolean Ad_Second_Try;
    private static Boolean Ad_Third_Try;
    private static Boolean Ad_Fourth_Try;
    private static Boolean Ad_Fifth_Try;

    ImageView mSplash_IV_Title, mSplash_IV_Disclaimer;
    ProgressBar mSplash_ProgressBar;
    private TextView mSplash_TV_Status;

    private InterstitialAd mInterstitialAd;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mSplash_IV_Title = findViewById(R.id.ib_splash_iv_title);
        mSplash_IV_Disclaimer = findViewById(R.id.ib_splash_iv_disclaimer);
        mSplash_ProgressBar = findViewById(R.id.ib_splash_progressbar);
        mSplash_TV_Status = findViewById(R.id.ib_splash_textstatus);

        mSplash_IV_Title.setImageResource(R.drawable.clipart_splash_title);
        mSplash_IV_Disclaimer.setImageResource(R.drawable.clipart_splash_disclaimer);

        Ad_Is_On = getResources().getBoolean(R.bool.ad_is_on);
        Interstitial_Is_On = getResources().getBoolean(R.bool.interstitial_is_on);

        // These flags are static and must be reset on each onCreate; otherwise a second launch in
        // the same process would skip the wait for the JSON and the ad retries.
        json_status = false;
        Ad_First_Try = true;
        Ad_Second_Try = true;
        Ad_Third_Try = true;
        Ad_Fourth_Try = true;
        Ad_Fifth_Try = true;

        // SETUP Interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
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

            // Once the ad has been shown, init() does not open MainActivity itself, so this
            // callback is the way out of the splash.
            @Override
            public void onAdClosed() {

                Log.e(TAG, "• Init Status: Interstitial closed. Starting the app.");
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();

        // Both stay null on a first launch, which sends GetJsonConfig into a full download, or
        // into showAlert() if the server cannot be reached.
        json_old = prefs.getString("saved_json", null);
        json_config_old = prefs.getString("saved_json_config", null);

        spEditor.apply();

        // Started before init(), so init()'s first check normally sees json_status still false and
        // starts the polling timer.
        new GetJsonConfig().execute();

        init();
    }

    private void init() {

        // The timer and the retries below still call this after the user has left the splash.
        if (isFinishing()) {
            return;
        }

        Log.e(TAG, "• Init Status: " + json_status);
        if (json_status) {

            // Check if Interstitial is ON
            if (Interstitial_Is_On) {

                // If it is loaded and wasStopped is not set, show Interstitial
                if (mInterstitialAd.isLoaded() && !wasStopped) {
                    SharedPreferences displayInterstitial = getApplicationContext().getSharedPreferences("MyPref_Font", MODE_PRIVATE);
                    SharedPreferences.Editor editor = displayInterstitial.edit();
                    editor.putString("showInterstitial", "no");
                    editor.apply();

                    Log.e(TAG, "• Init Status: Interstitial loaded!");
                    mInterstitialAd.show();


                    // if it wasn't, try init() again
                } else {

                    // If still can try here
                    if (!Ad_Fourth_Try) {

                        Log.e(TAG, "• Init Status: Interstitial wasn't loaded yet. Starting app.");
                        updateStatsText("Updated! Starting the app....");

                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (!Ad_Third_Try) {

                        updateStatsText("Updated! Starting the app..");
                        // Showing a new message to the user, wait 1 sec, then try again
                        Log.e(TAG, "• Init Status: Fourth Try - Interstitial wasn't loaded yet. Doing Init one more time.");
                        Ad_Fourth_Try = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                init();
                            }
                        }, 1000);
                    } else if (!Ad_Second_Try) {

                        updateStatsText("Updated! Starting the app.");
                        // Showing a new message to the user, wait 1 sec, then try again
                        Log.e(TAG, "• Init Status: Third Try - Interstitial wasn't loaded yet. Doing Init one more time.");
                        Ad_Third_Try = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                init();
                            }
                        }, 1000);
                    } else if (!Ad_First_Try) {

                        updateStatsText("Updated! Starting the app...");
                        // Showing a new message to the user, wait 1 sec, then try again
                        Log.e(TAG, "• Init Status: Second Try - Interstitial wasn't loaded yet. Doing Init one more time.");
                        Ad_Second_Try = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                init();
                            }
                        }, 1000);
                    } else {

                        updateStatsText("Updated! Starting the app..");
                        // Showing a new message to the user, wait 1 sec, then try again
                        Log.e(TAG, "• Init Status: First Try - Interstitial wasn't loaded yet. Doing Init one more time.");
                        Ad_First_Try = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                init();
                            }
                        }, 1000);
                    }
                }

            } else {

                Log.e(TAG, "• Init Status: Interstitial disabled. Starting the app.");

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            // If Json are not ready, try the init() again
        } else {
            // Polls json_status about once a second for five seconds. A tick that sees it true
            // cancels the timer and re-enters init(). Otherwise onFinish forces the flag to true,
            // so the app starts even if a download or the retry dialog is still pending.
            new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {

                    Log.e(TAG, "• Init Status: " + json_status + " - Seconds remaining: " + millisUntilFinished / 1000);

                    if (json_status) {
                        Log.e(TAG, "• Init Status - onTick - Finished: " + json_status + " - JSON loaded");
                        cancel();
                        init();
                    }
                }

                public void onFinish() {

                    json_status = true;
                    Log.e(TAG, "• Init Status: " + json_status + " - Starting the app without JSON");
                    init();
                }

            }.start();
        }
    }

    /**
     * Downloads the small config file and compares its date with the saved one to decide whether
     * the full JSON must be fetched again. Every path that neither starts GetJson nor finds nothing
     * saved sets json_status to true.
     */
    private class GetJsonConfig extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... arg0) {

            if (JsonDownload_First_Try) {
                // The three strings are joined with no separator, so any slash has to be part of
                // the resource strings themselves.
                json_url = getString(R.string.json_url).concat(getString(R.string.database_version)).concat(getString(R.string.json_filename));
                json_url_config = getString(R.string.json_url).concat(getString(R.string.database_version)).concat(getString(R.string.json_config_filename));

            } else {
                json_url = getString(R.string.json_url_second).concat(getString(R.string.database_version)).concat(getString(R.string.json_filename));
                json_url_config = getString(R.string.json_url_second).concat(getString(R.string.database_version)).concat(getString(R.string.json_config_filename));
            }
            Log.e(TAG, "• Init Json - URL: " + json_url);
            Log.e(TAG, "• Init Json - URL Config: " + json_url_config);

            Log.e(TAG, "• Json Config: Started. Old date: " + json_config_old);
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            json_config_new = sh.makeServiceCall(json_url_config);

            // Check if it got something or not
            if (json_config_new != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json_config_new);

                    // Save the JSON configuration date
                    json_config_new = jsonObj.getString("0");
                    json_config_language = jsonObj.getString("1");

                    Log.e(TAG, "• Json Config - Date New: " + json_config_new + " - Date Old: " + json_config_old + " - Lang: " + json_config_language);

                    // Compares the new configuration date to the old one. Skip the update only if the date is unchanged and an old file exists
                    if (json_config_new.equals(json_config_old) && (json_old != null)) {
                        Log.e(TAG, "• Json Config: No update available. Starting app.");
                        updateStatsText("Updated! Opening the app.");
                        json_status = true;

                    } else {
                        Log.e(TAG, "• Json Config: New update available!");
                        updateStatsText("Update found! Downloading content...");
                        // json_status stays false here until GetJson finishes, so init()'s
                        // five-second timer may start the app before the download completes.
                        new SplashActivity.GetJson().execute();
                    }
                } catch (final JSONException e) {
                    // By this point json_config_new holds either the raw response, if it was not a
                    // JSON object, or the date, if key "1" was missing.
                    Log.e(TAG, "• Json Config Error: " + e.getMessage() + "Json: " + json_config_new);

                    // With nothing saved, showAlert retries or asks for internet; else the app
                    // starts with the saved content.
                    if (json_config_old == null || json_old == null) {
                        Log.e(TAG, "• Json Config: No internet, nothing saved. Can't start the app. (1)");
                        showAlert();
                    } else {
                        Log.e(TAG, "• Json Config: Old file available. Starting app.");
                        updateStatsText("Updated! Starting the app.");
                        json_status = true;
                    }
                }
            } else {
                Log.e(TAG, "• Json Config: Couldn't get json from server.");

                // Same choice as in the catch block: continuing needs both a saved config date and
                // saved content.
                if (json_config_old == null || json_old == null) {
                    Log.e(TAG, "• Json Config: No internet, nothing saved. Can't start the app. (2)");
                    showAlert();
                } else {
                    Log.e(TAG, "• Json Config: Old file available. Starting app.");
                    updateStatsText("Updated! Starting the app.");
                    json_status = true;
                }
            }

            return null;
        }

    }

    /**
     * Fetches the full content from json_url and saves it together with the config date and
     * language that GetJsonConfig parsed, so the next launch's date comparison can skip the
     * download.
     */
    private class GetJson extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            Log.e(TAG, "• Json File: Started!");
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            json_new = sh.makeServiceCall(json_url);

            // Check if it got something or not
            if (json_new != null) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor spEditor = prefs.edit();

                spEditor.putString("saved_json", json_new);
                // GetJson only starts after a successful parse, so json_config_new holds the date
                // from key "0" rather than the raw config response.
                spEditor.putString("saved_json_config", json_config_new);
                spEditor.putString("saved_json_language", json_config_language);
                spEditor.apply();

                Log.e(TAG, "• Json File: New file saved. " + json_config_new);
                updateStatsText("Update completed! Opening the app.");
                // json_old in memory is not updated; the new content is read from preferences on
                // the next launch.
                json_status = true;
            } else {
                Log.e(TAG, "• Json File: Couldn't get json from server.");

                // Reaching GetJson means the date changed or nothing was saved, so saved content
                // alone is enough to carry on when the download fails.
                if (json_old == null) {
                    Log.e(TAG, "• Json File: No internet, nothing saved. Can't start the app.");
                    showAlert();
                } else {
                    Log.e(TAG, "• Json File: Old file available. Starting app.");
                    updateStatsText("Couldn't reach server to update. Opening app.");
                    json_status = true;
                }
            }

            return null;
        }
    }

    /**
     * Called from background threads, so all of its work is posted to the UI thread.
     */
    private void showAlert() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Skips the retry and the dialog when the activity is already closing, as a dialog
                // needs a live window.
                if (!isFinishing()) {
                    // The first failure switches silently to the second host and logs an analytics
                    // event; only a failure after that asks the user.
                    if (JsonDownload_First_Try) {

                        Log.e(TAG, "• JsonDownload_First_Try");
                        JsonDownload_First_Try = false;

                        Bundle params = new Bundle();
                        params.putString("caiu", "android");
                        mFirebaseAnalytics.logEvent("caxiashost", params);

                        new GetJsonConfig().execute();

                    } else {

                        // Not cancelable, so the user can only retry. Each retry reruns the config
                        // check on the second host and, on another failure, comes back here with a
                        // new dialog.
                        new AlertDialog.Builder(SplashActivity.this)

                                .setTitle("Internet Required")
                                .setMessage("Please connect to the internet to finish downloading the app content.")
                                .setCancelable(false)
                                .setPositiveButton("Try again!", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new GetJsonConfig().execute();
                                    }
                                }).show();

                    }
                }
            }
        });
    }

    /**
     * The download tasks call this from doInBackground, and views may only be changed on the UI
     * thread.
     */
    private void updateStatsText(final String theText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.mSplash_TV_Status.setText(theText);
            }
        });
    }
}
