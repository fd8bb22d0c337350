/*
 * Runs SplashActivity against real HTTP ContentServer instances on localhost that serve
 * stubs/content: port 8080 for the first host and 8081 for the second. Downloads run off the main
 * thread, so waitFor sleeps and idles the main looper until a condition holds. The static flags
 * json_status and JsonDownload_First_Try live on across tests in one JVM, so they are reset before
 * each test. Servers are stopped after each test so the ports are free again.
 */
package com.zalmefen.fanpedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Job 1: the launcher downloads config and content from the content server and opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ContentServer first;
    private ContentServer second;

    @Before
    public void resetStatics() {
        // json_status is set through reflection, while JsonDownload_First_Try can be assigned
        // directly.
        ReflectionHelpers.setStaticField(SplashActivity.class, "json_status", false);
        SplashActivity.JsonDownload_First_Try = true;
    }

    @After
    public void stopServers() {
        // The null checks are needed because a test may start no server or only one.
        if (first != null) first.stop();
        if (second != null) second.stop();
    }

    @Test
    public void freshInstallDownloadsContentShowsInterstitialThenOpensMenu() throws Exception {
        first = new ContentServer(8080);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitFor(() -> ready(splash, "Update completed! Opening the app."));
        // Config is fetched before content. CopyOnWriteArrayList keeps the recorded order safe to
        // read while the server thread writes to it.
        assertEquals(Arrays.asList("/v1/config.json", "/v1/content.json"), first.requests);
        // id_language appears in content rows, so its presence shows that the downloaded content
        // was stored.
        assertTrue(prefs().getString("saved_json", null).contains("\"id_language\""));
        assertEquals("2026-12-01", prefs().getString("saved_json_config", null));
        assertEquals("en", prefs().getString("saved_json_language", null));

        // The next tick of the wait timer sees the content and shows the interstitial; its close
        // starts the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The no flag is what keeps MainActivity from asking for another interstitial, as
        // MainActivityTest shows.
        assertEquals("no", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPref_Font", Context.MODE_PRIVATE).getString("showInterstitial", null));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedContentIsKeptWhenTheDateIsUnchangedOrTheServerIsDown() throws Exception {
        // The saved date equals the one the stub config serves, as the fresh install above stored
        // it. So only config.json is fetched, and the placeholder content stays unchanged.
        prefs().edit().putString("saved_json", "{\"0\":{}}").putString("saved_json_config", "2026-12-01").apply();
        first = new ContentServer(8080);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ready(splash, "Updated! Opening the app."));
        assertEquals(Arrays.asList("/v1/config.json"), first.requests);
        assertEquals("{\"0\":{}}", prefs().getString("saved_json", null));

        // The server is nulled so @After does not stop it twice, and the statics are reset as for
        // a new launch.
        first.stop();
        first = null;
        resetStatics();
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the server gone, the saved content is used, and the status says Starting instead of
        // Opening.
        waitFor(() -> ready(offline, "Updated! Starting the app."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingContentRetriesTheSecondHostThenAsksForInternet() throws Exception {
        first = new ContentServer(8080);
        second = new ContentServer(8081);
        // Withheld names get a 404, on which HttpURLConnection.getInputStream throws, so
        // HttpHandler returns null.
        first.withheld.add("content.json");
        second.withheld.add("content.json");
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The first failure retries silently from json_url_second and logs the analytics event.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(Arrays.asList("/v1/config.json", "/v1/content.json"), second.requests);
        // The test matches this event name in the analytics log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("caxiashost")));
        assertNull(prefs().getString("saved_json", null));

        // The second failure asks for internet; the dialog cannot be cancelled and retries.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Required", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        second.withheld.clear();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> prefs().getString("saved_json", null) != null);
        // The second host sees four requests: config and content from the first failure, then
        // config and content again after the button.
        assertEquals(4, second.requests.size());
        assertNotNull(prefs().getString("saved_json_config", null));
    }

    @Test
    public void unreachableConfigWithNothingSavedRetriesTheSecondHostThenAsksForInternet() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("caxiashost")));
        assertEquals("Internet Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Nothing answered, so json_status stays false and the splash does not move on.
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(SplashActivity.class, "json_status"));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** The status line says what happened, and the downloads have let the splash go on. */
    private static boolean ready(SplashActivity splash, String status) {
        return ReflectionHelpers.<Boolean>getStaticField(SplashActivity.class, "json_status")
                && status.equals(((TextView) splash.findViewById(R.id.ib_splash_textstatus)).getText().toString());
    }

    /** Runs the main looper while the background downloads go on, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds. Each pass sleeps 20 ms for the download threads, then idles
        // the main looper so their posted results run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
