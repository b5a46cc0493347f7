/*
 * Builds the home screen from the same wallpaper list and grid rows as WallpaperActivity, with
 * every wallpaper in resource order. A tap toggles the wallpaper's entry name in the AppPrefs
 * favourites and reports the outcome in a toast. Whether a banner ad is added under the grid is
 * decided once, when the view is built. The host later calls stop to destroy the banner and
 * onRewardEarned to take it out of the layout.
 */
package spg.wallpaper.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;

import spg.wallpaper.library.R;
import spg.wallpaper.library.activity.WallpaperActivity;
import spg.wallpaper.library.prefs.AppPrefs;

/**
 * The app's wallpapers in a grid; a tap marks or unmarks one as a favourite. A banner ad shows
 * below while no ad-free minutes remain.
 */
public class WallpaperHomeFragment extends Fragment {
    private FrameLayout bannerContainer;
    private AdView bannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaper_grid, container, false);
        GridView grid = (GridView) view.findViewById(R.id.wallpaper_grid);
        // Final so the click listener can map a grid position back to its drawable id; the list
        // and the grid share the same order.
        final List<Integer> wallpapers = WallpaperActivity.wallpapers(getActivity(), false);
        WallpaperActivity.showWallpapers(grid, wallpapers);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The entry name is stored, not the id, because that is what
                // WallpaperActivity.wallpapers compares against.
                String name = getResources().getResourceEntryName(wallpapers.get(position));
                boolean added = AppPrefs.toggleFavourite(getActivity(), name);
                // toggleFavourite returns true when this tap added the mark, so a second tap on
                // the same wallpaper reports a removal.
                Toast.makeText(getActivity(), added ? R.string.favourite_added : R.string.favourite_removed, Toast.LENGTH_SHORT).show();
            }
        });
        bannerContainer = (FrameLayout) view.findViewById(R.id.banner_container);
        // Checked only here: minutes gained later are handled by onRewardEarned, and minutes that
        // run out bring no banner until the view is built again.
        if (!AppPrefs.hasAdFreeMinutes(getActivity())) {
            bannerView = new AdView(getActivity(), getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);
            bannerContainer.addView(bannerView);
            bannerView.loadAd();
        }
        return view;
    }

    /**
     * Ends the banner when the fragment leaves.
     */
    public void stop() {
        if (bannerView != null) {
            bannerView.destroy();
            // Cleared so that a later call to stop does nothing.
            bannerView = null;
        }
    }

    /**
     * A completed rewarded video takes the banner away at once.
     */
    public void onRewardEarned() {
        stop();
        if (bannerContainer != null) {
            // Destroying the banner does not take it out of the layout, so the container is
            // emptied here; a null container means the view was never created.
            bannerContainer.removeAllViews();
        }
    }
}
