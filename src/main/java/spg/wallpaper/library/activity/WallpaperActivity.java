/*
 * Builds a grid of wallpaper drawables, both for this screen and for other callers. wallpapers
 * reads the ids from the R.array.wallpapers resource and, when asked, keeps only those whose entry
 * names AppPrefs stores as favourites. showWallpapers turns any id list into grid rows. onCreate
 * takes favourites-only from the launching intent and shows an empty view when nothing is left.
 * WallpaperHomeFragment reuses both static methods, so both screens list wallpapers in the same
 * resource order.
 */
package spg.wallpaper.library.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import spg.wallpaper.library.R;
import spg.wallpaper.library.prefs.AppPrefs;

/**
 * Lists wallpapers in a grid: with intentType intentFav only the favourites, else all of them.
 */
public class WallpaperActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_grid);
        GridView grid = (GridView) findViewById(R.id.wallpaper_grid);
        grid.setEmptyView(findViewById(R.id.empty));
        // Any intentType other than exactly "intentFav", or none at all, lists every wallpaper.
        showWallpapers(grid, wallpapers(this, "intentFav".equals(getIntent().getStringExtra("intentType"))));
    }

    /**
     * The drawable ids of R.array.wallpapers, only those marked as favourites when favouritesOnly.
     */
    public static List<Integer> wallpapers(Context context, boolean favouritesOnly) {
        TypedArray array = context.getResources().obtainTypedArray(R.array.wallpapers);
        Set<String> favourites = AppPrefs.getFavourites(context);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            int id = array.getResourceId(i, 0);
            // Favourites are matched by resource entry name, such as wallpaper_3, which is the
            // same name WallpaperHomeFragment stores on a tap.
            if (!favouritesOnly || favourites.contains(context.getResources().getResourceEntryName(id))) {
                ids.add(id);
            }
        }
        // A TypedArray must be given back with recycle once it is read; the ids are already copied
        // into the list.
        array.recycle();
        return ids;
    }

    /**
     * Each row is a one-key map. SimpleAdapter binds its "image" Integer to the R.id.wallpaper
     * view of R.layout.wallpaper_item, and getItem returns that map. An empty list leaves the grid
     * empty, so the empty view shows where one is set, as onCreate does.
     */
    public static void showWallpapers(GridView grid, List<Integer> ids) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int id : ids) {
            Map<String, Object> row = new HashMap<>();
            row.put("image", id);
            rows.add(row);
        }
        grid.setAdapter(new SimpleAdapter(grid.getContext(), rows, R.layout.wallpaper_item,
                new String[]{"image"}, new int[]{R.id.wallpaper}));
    }
}
