/*
 * Tests the version check that starting the activity sends. Each test queues one JSON reply on the
 * server, calls start(), then inspects the prefs and the notification manager. The reply is
 * handled off the main thread, so tests poll with awaitStored instead of reading prefs at once.
 * The cases cover a newer vCode, the same vCode with an unknown adform, an empty updateHrs, and
 * the re-check interval.
 */
package spg.wallpaper.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import spg.wallpaper.library.prefs.AppPrefs;

/**
 * The version check's server is a MockWebServer here: the JVM's http proxy points at it, and it
 * answers the activity's request for apps.example.
 */
public class RemoteConfigTest extends AppTestBase {
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

    @Before
    public void pointProxyAtServer() throws Exception {
        server.start();
        // Each test starts a fresh server, so the port is set again before every test.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // The proxy port is moved off this server's port before it stops, so no later request is
        // sent to it.
        System.setProperty("http.proxyPort", "9");
        server.shutdown();
    }

    private void answer(String vCode, String adform, String updateHrs) {
        // Every value is sent as a JSON string, updateHrs included, though the tests expect it
        // stored as an int. Nothing is escaped, so arguments must not contain quotes.
        server.enqueue(new MockResponse().setBody("{\"vCode\":\"" + vCode + "\",\"adform\":\"" + adform + "\",\"updateHrs\":\"" + updateHrs + "\"}"));
    }

    /** Waits for the response's handler, which runs on OkHttp's thread, to store the value. */
    private void awaitStored(String key, Object value) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, and then asserts on the last value
        // seen. The value must match the stored type, so 12 means an Integer.
        for (int i = 0; i < 100 && !value.equals(prefs.getAll().get(key)); i++) {
            Thread.sleep(50);
        }
        assertEquals(value, prefs.getAll().get(key));
    }

    private Notification notice() {
        // Gives the notification posted with id 0, or null when none was posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void newerVersionPostsTheNoticeAndStoresTheSettings() throws Exception {
        answer("2", "facebook", "12");
        start();
        // Because the request went through a proxy, its line carries the absolute URL. Only the
        // part before the query string is checked.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getRequestLine().startsWith("GET http://apps.example/android/version/spg.wallpaper.library.json?"));
        awaitStored("updateHours", 12);
        assertEquals("facebook", prefs.getString("adForm", null));
        assertEquals(Uri.parse("market://details?id=spg.wallpaper.library"), shadowOf(notice().contentIntent).getSavedIntent().getData());
    }

    @Test
    public void sameVersionPostsNothingAndUnknownAdFormIsIgnored() throws Exception {
        // Stored beforehand, so that still reading "admob" afterwards shows "other" was not
        // written.
        AppPrefs.setAdForm(context, "admob");
        answer("1", "other", "3");
        start();
        // Waiting for updateHours shows the reply was handled before the checks that nothing else
        // changed.
        awaitStored("updateHours", 3);
        assertNull(notice());
        assertEquals("admob", prefs.getString("adForm", null));
    }

    @Test
    public void emptyUpdateHoursKeepsTheInterval() throws Exception {
        AppPrefs.setUpdateHours(context, 0);
        answer("1", "admob", "");
        start();
        // updateHours is expected to stay put, so adForm is awaited instead. The 300 ms pause
        // gives a late write of updateHours time to land before the read.
        awaitStored("adForm", "admob");
        Thread.sleep(300);
        // The -1 default tells a missing key apart from the stored 0.
        assertEquals(0, prefs.getInt("updateHours", -1));
    }

    @Test
    public void checksAgainOnlyAfterTheInterval() throws Exception {
        answer("1", "admob", "5");
        start();
        awaitStored("updateHours", 5);
        start();
        // The second start falls within the 5-hour interval, so no new request is made.
        assertEquals(1, server.getRequestCount());
        AppPrefs.setUpdateHours(context, 0);
        answer("1", "admob", "5");
        start();
        // The first request was never taken, so the first takeRequest returns it at once. The
        // second only succeeds if zero hours made this start check again.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS) != null && server.takeRequest(5, TimeUnit.SECONDS) != null);
    }
}
