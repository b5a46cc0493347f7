/*
 * Checks the drawer of MainDrawerActivity row by row. Rows 0, 1, 3 and 7 swap the fragment in the
 * content frame. Rows 2, 4, 5 and 6 start other activities: the favourites list, the store page, a
 * share chooser and a feedback mail. Further tests cover the toolbar title set when the drawer
 * closes, the keyboard hidden when it opens, the double back press needed to leave, and favourites
 * marked on home and then listed by WallpaperActivity.
 */
package spg.wallpaper.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import spg.wallpaper.library.activity.WallpaperActivity;
import spg.wallpaper.library.fragment.MoreAppsFragment;
import spg.wallpaper.library.fragment.OurAppsFragment;
import spg.wallpaper.library.fragment.PrivacyPolicyFragment;
import spg.wallpaper.library.fragment.WallpaperHomeFragment;

public class DrawerTest extends AppTestBase {
    private String url(WebView page) {
        // Robolectric's WebView records the last URL it was asked to load without fetching it.
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void contentRowsShowTheirFragments() {
        start();
        tapRow(1);
        assertTrue(shown() instanceof MoreAppsFragment);
        tapRow(3);
        assertTrue(shown() instanceof OurAppsFragment);
        // The WebView is the fragment's whole view, so getView returns it.
        assertEquals(activity.getString(R.string.our_apps_url), url((WebView) shown().getView()));
        tapRow(7);
        assertTrue(shown() instanceof PrivacyPolicyFragment);
        assertEquals(activity.getString(R.string.privacy_policy_url), url((WebView) shown().getView()));
        tapRow(0);
        assertTrue(shown() instanceof WallpaperHomeFragment);
    }

    @Test
    public void aRowPickedJustBeforeLeavingTheAppShowsOnReturn() {
        start();
        ListView drawerList = activity.findViewById(R.id.list_slidermenu);
        // The row is clicked but its 600 ms swap has not run when the app leaves. The swap runs
        // while the activity is stopped, and the fragment must still be showing after resume.
        drawerList.getAdapter().getView(1, null, drawerList).performClick();
        controller.pause().stop();
        idle(600);
        controller.start().resume();
        idle(0);
        assertTrue(shown() instanceof MoreAppsFragment);
    }

    @Test
    public void otherRowsHandOnToTheirActivities() {
        start();
        tapRow(2);
        Intent favourites = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), favourites.getComponent().getClassName());
        assertEquals("intentFav", favourites.getStringExtra("intentType"));
        tapRow(4);
        // Rate tries the store app first through a market: link.
        assertEquals(Uri.parse("market://details?id=spg.wallpaper.library"), shadowOf(activity).getNextStartedActivity().getData());
        tapRow(5);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=spg.wallpaper.library"));
        tapRow(6);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals(Uri.parse("mailto:feedback@apps.example"), feedback.getData());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        start();
        // Only the web store link gets a resolving activity. With checkActivities on, the market:
        // link finds nothing, so rate falls back to this URL.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=spg.wallpaper.library"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "example.browser";
        browser.activityInfo.name = "example.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(4);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void closingTheDrawerTitlesTheChosenRow() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        String[] rows = activity.getResources().getStringArray(R.array.nav_drawer_items);
        tapRow(3);
        // The title is set when the drawer closes, so after each tap the test opens and closes the
        // drawer without animation.
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals(rows[3], toolbar.getTitle());
        // the share row keeps the title it found
        tapRow(5);
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals(rows[3], toolbar.getTitle());
        tapRow(0);
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        // Row 0 titles the toolbar with the app name rather than its own row label.
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
    }

    @Test
    public void openingTheDrawerHidesTheKeyboard() {
        start();
        tapRow(1);
        SearchView searchView = activity.findViewById(R.id.action_search);
        // Search sits on the more-apps screen; the field is expanded, focused and given the
        // keyboard first, so the drawer has something to hide.
        searchView.setIconified(false);
        View field = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void backNeedsASecondPressWithinTwoSeconds() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first press only shows the exit toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The second press within two seconds closes the drawer instead of finishing the activity.
        activity.onBackPressed();
        // the drawer slides shut as it is drawn: one frame after the slide's time
        idle(600);
        drawer.computeScroll();
        idle(0);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // After 2 s the earlier press no longer counts, so the next press is a first press again
        // and only the one after it finishes.
        idle(2000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouritesAreMarkedOnHomeAndListed() {
        start();
        GridView home = shown().getView().findViewById(R.id.wallpaper_grid);
        // Position 2 is the third wallpaper, wallpaper_3. A null view is enough here because the
        // listener uses only the position.
        home.performItemClick(null, 2, 2);
        assertEquals(activity.getString(R.string.favourite_added), ShadowToast.getTextOfLatestToast());
        tapRow(2);
        Intent favourites = shadowOf(activity).getNextStartedActivity();
        // The intent from row 2 starts a new WallpaperActivity, which lists only the favourite.
        WallpaperActivity list = Robolectric.buildActivity(WallpaperActivity.class, favourites).setup().get();
        GridView grid = list.findViewById(R.id.wallpaper_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // getItem returns the row map, whose image value is the drawable id.
        assertEquals(R.drawable.wallpaper_3, ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("image"));
        home.performItemClick(null, 2, 2);
        assertEquals(activity.getString(R.string.favourite_removed), ShadowToast.getTextOfLatestToast());
        list = Robolectric.buildActivity(WallpaperActivity.class, favourites).setup().get();
        // With the mark removed the list is empty, so the grid's empty view shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }
}
