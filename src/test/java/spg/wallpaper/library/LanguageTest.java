/*
 * Opens the language dialog from the options menu of MainDrawerActivity and checks its choices.
 * The current language, English by default, starts highlighted, and each tap moves the highlight.
 * Set stores the picked code in AppPrefs, then finishes the activity and starts it again in that
 * locale. When the language is unchanged, Set only closes the dialog.
 */
package spg.wallpaper.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import spg.wallpaper.library.activity.MainDrawerActivity;
import spg.wallpaper.library.prefs.AppPrefs;

public class LanguageTest extends AppTestBase {
    private Dialog openLanguages() {
        start();
        shadowOf(activity).clickMenuItem(R.id.menus);
        return ShadowDialog.getLatestDialog();
    }

    private int background(Dialog dialog, int id) {
        return ((ColorDrawable) dialog.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void setRestartsInThePickedLanguage() {
        Dialog dialog = openLanguages();
        // A picked row gets counter_text_color as its background and the others white, so
        // comparing colours shows which row is chosen.
        int highlight = activity.getResources().getColor(R.color.counter_text_color);
        assertEquals(highlight, background(dialog, R.id.English));
        dialog.findViewById(R.id.French).performClick();
        // Tapping German after French leaves only German highlighted.
        dialog.findViewById(R.id.German).performClick();
        assertEquals(highlight, background(dialog, R.id.German));
        assertEquals(activity.getResources().getColor(R.color.white), background(dialog, R.id.French));
        dialog.findViewById(R.id.set).performClick();
        assertEquals("de", AppPrefs.getLanguage(activity));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Building an activity from the restart intent shows that the stored "de" reaches its
        // resources' locale.
        MainDrawerActivity restarted = Robolectric.buildActivity(MainDrawerActivity.class, restart).setup().get();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void setWithTheSameLanguageStays() {
        Dialog dialog = openLanguages();
        dialog.findViewById(R.id.English).performClick();
        dialog.findViewById(R.id.set).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Keeping the same language sends no restart intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
