/*
 * Shared Robolectric setup for the app tests. start builds and resumes MainDrawerActivity, and the
 * helpers tap drawer rows, advance the paused main looper, lay out lists and find the fragment in
 * the content frame. Fragment swaps wait 600 ms after a tap, so start and tapRow move the clock
 * that far before a test looks at the screen. Glide's static tag flag is reset after each test.
 */
package spg.wallpaper.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.ViewTarget;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import spg.wallpaper.library.activity.MainDrawerActivity;

/**
 * Starts MainDrawerActivity as the manifest does and taps its drawer rows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainDrawerActivity activity;
    protected ActivityController<MainDrawerActivity> controller;

    /** The next test's App sets Glide's tag id again, which Glide refuses once an image was loaded. */
    @After
    public void resetGlide() throws Exception {
        // The flag is a private static field, so reflection sets it back, with null as the
        // receiver.
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.set(null, false);
    }

    protected MainDrawerActivity start() {
        // setup creates, starts, resumes and shows the activity; the 600 ms idle then lets the
        // first fragment appear.
        controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        activity = controller.get();
        idle(600);
        return activity;
    }

    /** Taps the drawer row at position, then lets the 600 ms fragment swap run. */
    protected void tapRow(int position) {
        ListView drawerList = activity.findViewById(R.id.list_slidermenu);
        // A row view built fresh from the adapter has the same click listener as a shown row, so
        // clicking it selects the row without scrolling the list.
        drawerList.getAdapter().getView(position, null, drawerList).performClick();
        idle(600);
    }

    protected static void idle(long millis) {
        // The main looper is paused under Robolectric, so posted work runs only when this moves
        // its clock; 0 runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lays a list out tall enough for all its rows. */
    protected static void layOut(View list) {
        // 4000 px of height with exact specs makes a RecyclerView create a child for every row, so
        // getChildCount equals the row count.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
