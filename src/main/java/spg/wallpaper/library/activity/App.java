/*
 * Application subclass that, on creation, tells Glide's ViewTarget to store its request under the
 * R.id.glide_tag view tag.
 */
package spg.wallpaper.library.activity;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;

import spg.wallpaper.library.R;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ViewTarget.setTagId(R.id.glide_tag);
    }
}
