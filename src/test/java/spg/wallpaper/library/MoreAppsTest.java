/*
 * Robolectric tests for the app list reached by start() and tapRow(1): they drive the toolbar's
 * search field and compare the rows the list lays out. Each test must call openMoreApps first,
 * because it fills the two fields that type and rows read. Queries go in through type, and results
 * come back as row names from rows.
 */
package spg.wallpaper.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreAppsTest extends AppTestBase {
    private SearchView searchView;
    private View screen;

    /**
     * After this runs, searchView comes from the activity and screen is the view of whatever
     * shown() returns. Both stay null until then.
     */
    private void openMoreApps() {
        start();
        tapRow(1);
        searchView = activity.findViewById(R.id.action_search);
        screen = shown().getView();
    }

    private void type(String query, boolean submit) {
        // With submit true the query is also submitted. filterRules expects the same rows either
        // way.
        searchView.setQuery(query, submit);
        idle(0);
    }

    /** Each row as the list shows it: an app's name, or "ad" for a native ad row. */
    private List<String> rows() {
        RecyclerView list = screen.findViewById(R.id.apps_list);
        // Only rows the list has laid out count as children, so this reads what is laid out, not
        // the adapter's full count.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row with no R.id.playername view is taken for an ad. That is the only way "ad"
            // gets into the result.
            TextView name = list.getChildAt(i).findViewById(R.id.playername);
            rows.add(name == null ? "ad" : name.getText().toString());
        }
        return rows;
    }

    @Test
    public void searchFieldFiltersTheApps() {
        openMoreApps();
        assertEquals(View.VISIBLE, searchView.getVisibility());
        type("sky", false);
        assertEquals(Arrays.asList("Blue Sky HD", "Night Sky Live", "Skyline Themes"), rows());
    }

    @Test
    public void filterRules() {
        openMoreApps();
        List<String> all = rows();
        // The full list puts an "ad" after every third app row. The three "sky" apps come back
        // with no ad rows, and "SKY" matches "Blue Sky HD", so case does not matter.
        assertEquals(Arrays.asList("Blue Sky HD", "Night Sky Live", "Forest Walls", "ad", "Ocean Waves", "City Lights", "Skyline Themes", "ad"), all);
        type("SKY", true);
        assertEquals(Arrays.asList("Blue Sky HD", "Night Sky Live", "Skyline Themes"), rows());
        type("", false);
        // An empty query brings back every row, ads included.
        assertEquals(all, rows());
        type("nothing like it", false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
        type("ocean", false);
        // no_data is shown when nothing matches and hidden again once something does.
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
        assertEquals(Arrays.asList("Ocean Waves"), rows());
    }

    @Test
    public void tappingAnAppsImageOpensItsLink() {
        openMoreApps();
        type("forest", true);
        // Called only for its layout step, so that child 0 exists before the click.
        rows();
        ((RecyclerView) screen.findViewById(R.id.apps_list)).getChildAt(0).findViewById(R.id.imageview).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The expected link ends in the app's name, lowercased and hyphenated: "Forest Walls"
        // becomes forest-walls.html.
        assertEquals(Uri.parse("http://apps.example/android/apps/forest-walls.html"), open.getData());
    }
}
