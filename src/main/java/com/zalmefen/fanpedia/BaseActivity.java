/*
 * Base activity for the app's screens: it logs each lifecycle callback and back press, sets
 * wasStopped once onStop runs, and plays slide animations when the activity pauses.
 */
package com.zalmefen.fanpedia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;

import static android.content.ContentValues.TAG;

public class BaseActivity extends Activity {

    /**
     * Fade from full to 0.6 opacity, public so subclasses can start it on a tapped view.
     */
    public AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.6F);

    public boolean wasStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called during pause so the slide-in-left and slide-out-right pair applies to the
        // transition leaving this screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        // Set before super.onStop and not reset in this class, so it stays true once stopped.
        wasStopped = true;
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
    }

}
