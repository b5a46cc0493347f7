// Stand-in for Firebase Analytics, which no registry serves here: only the members this app calls.
// It sends nothing anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * getInstance makes a new object on every call, where the real one returns a shared instance.
 * setCurrentScreen records nothing.
 */
public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
