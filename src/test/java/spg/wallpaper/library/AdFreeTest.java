/*
 * Drives the rewarded-video dialog of MainDrawerActivity, opened through drawer row 8, and checks
 * what a watched video changes: the minutes in SHARED_FIFA_PLAYER, the remaining-minutes text, and
 * the ads on the home and more-apps screens. Stored rewards are seeded directly to test expiry and
 * a count of zero. Other tests cover a failed load with no network, the ways the dialog closes,
 * and that the dialog's countdown timer threads end with the dialog and with the activity.
 */
package spg.wallpaper.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The rewarded video comes from the ad service's stand-in in stubs/, which plays nothing.
 */
public class AdFreeTest extends AppTestBase {
    private Dialog dialog;

    private SharedPreferences reward() {
        return activity.getSharedPreferences("SHARED_FIFA_PLAYER", Context.MODE_PRIVATE);
    }

    private void storeReward(int minutesAgo, int minutes) {
        // rewardmin holds the time the minutes started, so minutesAgo moves it back;
        // storeReward(20, 10) gives ten minutes that ran out ten minutes ago.
        reward().edit().putLong("rewardmin", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutesAgo))
                .putInt("rewardremainingmin", minutes).apply();
    }

    private void openDialog() {
        tapRow(8);
        // Each call opens a fresh dialog through the drawer and keeps the latest one.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private void watch() {
        dialog.findViewById(R.id.watchAd).performClick();
        // idle(0) runs the work the click posted to the main looper without moving its clock.
        idle(0);
    }

    /** The minutes left as the dialog shows them; its timer posts from its own thread. */
    private TextView remaining() throws InterruptedException {
        // The sleep gives the timer thread time to post; idle then runs what it posted on the main
        // looper.
        Thread.sleep(200);
        idle(0);
        return dialog.findViewById(R.id.remain);
    }

    @Test
    public void watchingAVideoGivesFiveMinutesWithoutAds() throws Exception {
        start();
        ViewGroup banner = shown().getView().findViewById(R.id.banner_container);
        // Before the reward the home banner container holds its one ad view; after it,
        // onRewardEarned has emptied the container.
        assertEquals(1, banner.getChildCount());
        openDialog();
        watch();
        assertEquals(5, reward().getInt("rewardremainingmin", -1));
        assertEquals(activity.getString(R.string.remainingalert, "5"), remaining().getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aSecondVideoAddsFiveMoreAndMoreAppsLosesItsAds() throws Exception {
        start();
        tapRow(1);
        openDialog();
        watch();
        // Two videos in a row add up: 5 + 5 = 10.
        watch();
        assertEquals(10, reward().getInt("rewardremainingmin", -1));
        ViewGroup list = shown().getView().findViewById(R.id.apps_list);
        layOut(list);
        // With the ads gone only app rows remain, and layOut makes all six of them children.
        assertEquals(6, list.getChildCount());
    }

    @Test
    public void minutesThatRanOutRestartAtFive() {
        start();
        storeReward(20, 10);
        openDialog();
        // Ten minutes granted twenty minutes ago have run out, so a new video starts again at 5
        // rather than 15.
        watch();
        assertEquals(5, reward().getInt("rewardremainingmin", -1));
    }

    @Test
    public void remainingTextHidesAtZero() throws Exception {
        start();
        // Ten minutes granted ten minutes ago leave 0, and the dialog hides its text instead of
        // showing 0.
        storeReward(10, 10);
        openDialog();
        assertEquals(View.GONE, remaining().getVisibility());
    }

    @Test
    public void failedLoadShowsTheToast() {
        start();
        // With no active network the video fails to load, so the toast shows and no minutes are
        // stored, leaving the default -1.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openDialog();
        watch();
        assertEquals(activity.getString(R.string.rewarednotloadAlert), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, reward().getInt("rewardremainingmin", -1));
    }

    @Test
    public void closeAndAnyKeyDismiss() {
        start();
        openDialog();
        dialog.findViewById(R.id.cancelAds).performClick();
        assertFalse(dialog.isShowing());
        openDialog();
        // Any key, here volume up, closes the dialog just as the close button does.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(dialog.isShowing());
    }

    /** Live java.util.Timer threads; with an expected count, cancelled ones get up to 2 s to end. */
    private static int timers(int expected) throws InterruptedException {
        int count = 0;
        // Up to 20 polls 100 ms apart, about 2 s in all; a negative expected count returns after
        // the first poll.
        for (int i = 0; i < 20; i++) {
            count = 0;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().matches("Timer-\\d+")) count++;
            }
            if (expected < 0 || count == expected) break;
            Thread.sleep(100);
        }
        return count;
    }

    @Test
    public void theCountdownStopsWithTheDialogAndTheActivity() throws Exception {
        start();
        int before = timers(-1);
        openDialog();
        // Opening the dialog twice checks that reopening it leaves no extra timer running.
        openDialog();
        watch();
        dialog.findViewById(R.id.cancelAds).performClick();
        idle(0);
        assertEquals(before, timers(before));
        openDialog();
        // Destroying the activity while the dialog is open must also end its timer.
        controller.pause().stop().destroy();
        assertEquals(before, timers(before));
    }
}
