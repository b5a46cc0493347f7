/*
 * One start-up test checks four things: the id Glide tags views with, that R.id.toolbar is the
 * support action bar, the nine drawer rows with their titles and icons, and that the home fragment
 * is shown.
 */
package spg.wallpaper.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.request.target.ViewTarget;

import org.junit.Test;

import java.lang.reflect.Field;

import spg.wallpaper.library.fragment.WallpaperHomeFragment;

public class StartTest extends AppTestBase {
    @Test
    public void startsWithToolbarDrawerAndHome() throws Exception {
        start();
        // tagId is a private static field of Glide's ViewTarget, read by reflection. It holds the
        // id given to ViewTarget.setTagId.
        Field tagId = ViewTarget.class.getDeclaredField("tagId");
        tagId.setAccessible(true);
        assertEquals(R.id.glide_tag, tagId.get(null));
        // Setting the title through the action bar and reading it back from R.id.toolbar proves
        // that toolbar is the action bar.
        activity.getSupportActionBar().setTitle("Shown");
        assertEquals("Shown", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ListView drawerList = activity.findViewById(R.id.list_slidermenu);
        String[] titles = activity.getResources().getStringArray(R.array.nav_drawer_items);
        // The loop reads titles[i] for nine rows, so a shorter string array throws.
        assertEquals(9, drawerList.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            // A null convertView makes the adapter build a fresh row, independent of the list's
            // own layout.
            View row = drawerList.getAdapter().getView(i, null, drawerList);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        }
        assertTrue(shown() instanceof WallpaperHomeFragment);
    }
}
