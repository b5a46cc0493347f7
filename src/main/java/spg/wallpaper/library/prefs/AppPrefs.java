/*
 * Wraps SharedPreferences for the app. Favourites, language, ad form and the remote-config check
 * interval live in the private file app_prefs, while the ad-free reward is read from the separate
 * SHARED_FIFA_PLAYER file. Every write uses apply, so the new value is visible to reads at once
 * and reaches disk later. All methods are static and take the Context on each call, so nothing is
 * cached between calls.
 */
package spg.wallpaper.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The app's stored settings, all in one file.
 */
public class AppPrefs {
    private static final String PREFS = "app_prefs";
    /**
     * Used until setUpdateHours stores another value.
     */
    private static final int DEFAULT_UPDATE_HOURS = 24;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Due when no check was made yet or the stored interval (hours) has passed since the last
     * one; a due check is noted with the current time.
     */
    public static boolean shouldCheckRemoteConfig(Context context) {
        long now = System.currentTimeMillis();
        // -1 means no check was ever noted.
        long lastCheck = prefs(context).getLong("lastCheck", -1);
        long interval = TimeUnit.HOURS.toMillis(prefs(context).getInt("updateHours", DEFAULT_UPDATE_HOURS));
        // With the default 24 hours, a check noted 23 hours ago returns false. One noted 25 hours
        // ago returns true and stores the current time, so a true result also starts the next
        // interval.
        if (lastCheck != -1 && now - lastCheck < interval) {
            return false;
        }
        prefs(context).edit().putLong("lastCheck", now).apply();
        return true;
    }

    public static void setAdForm(Context context, String adForm) {
        prefs(context).edit().putString("adForm", adForm).apply();
    }

    public static void setUpdateHours(Context context, int hours) {
        prefs(context).edit().putInt("updateHours", hours).apply();
    }

    public static String getLanguage(Context context) {
        return prefs(context).getString("language", "en");
    }

    public static void setLanguage(Context context, String language) {
        prefs(context).edit().putString("language", language).apply();
    }

    /**
     * The entry names of the wallpapers marked as favourites.
     */
    public static Set<String> getFavourites(Context context) {
        // The set from getStringSet must not be changed in place, so a copy is returned;
        // toggleFavourite edits that copy and saves it as a new set.
        return new HashSet<>(prefs(context).getStringSet("favourites", new HashSet<String>()));
    }

    /**
     * Marks the wallpaper as a favourite, or unmarks it when it was one; true when it is one now.
     */
    public static boolean toggleFavourite(Context context, String wallpaper) {
        Set<String> favourites = getFavourites(context);
        // add returns false when the name is already present, which is how a second tap removes
        // it.
        boolean added = favourites.add(wallpaper);
        if (!added) {
            favourites.remove(wallpaper);
        }
        prefs(context).edit().putStringSet("favourites", favourites).apply();
        return added;
    }

    /**
     * True while minutes of a rewarded video remain, as MainDrawerActivity stores them in
     * SHARED_FIFA_PLAYER (rewardremainingmin counted from rewardmin).
     */
    public static boolean hasAdFreeMinutes(Context context) {
        SharedPreferences reward = context.getSharedPreferences("SHARED_FIFA_PLAYER", Context.MODE_PRIVATE);
        // -1 means no reward was ever stored, and it always yields false.
        int remaining = reward.getInt("rewardremainingmin", -1);
        // toMinutes truncates, so 4 min 59 s counts as 4. Five minutes stored 3 minutes ago gives
        // 3 < 5, true; once 5 whole minutes have passed it is false.
        long passed = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - reward.getLong("rewardmin", -1));
        return remaining != -1 && passed < remaining;
    }
}
