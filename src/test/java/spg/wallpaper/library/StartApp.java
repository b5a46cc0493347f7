/*
 * Not an assertion test: it fails only if setup, drawing or writing the file throws. NATIVE
 * graphics mode is what makes Canvas drawing produce real pixels under Robolectric.
 */
package spg.wallpaper.library;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import spg.wallpaper.library.activity.MainDrawerActivity;

/**
 * Starts the app in its host here, Robolectric, as the manifest starts it (App, then
 * MainDrawerActivity), and saves a picture of the screen to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainDrawerActivity activity = Robolectric.setupActivity(MainDrawerActivity.class);
        // Runs main-looper work posted or delayed up to 600 ms ahead, so it shows in the picture.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        View screen = activity.getWindow().getDecorView();
        // Sized to the configured 360 by 640 dp screen at xhdpi, two pixels per dp.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory. If no target folder exists there, this
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
