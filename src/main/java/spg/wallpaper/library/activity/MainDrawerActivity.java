/*
 * Hosts a navigation drawer whose nine entries either swap a fragment into the frame container,
 * launch another screen, share or email intent, or open a dialog. onCreate applies the saved
 * locale, starts analytics and ads, may fetch a remote JSON config, builds the drawer and shows
 * entry 0. displayFragment stops the current fragment, acts on the chosen position, updates the
 * drawer and search visibility, then commits fragment entries after a delay. currentFragment and
 * currentPosition are shared by the drawer, search, title and reward code. Rewarded videos add
 * ad-free minutes, stored in SharedPreferences as a timestamp and a minute count that a one-minute
 * timer reads back.
 */
package spg.wallpaper.library.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import okhttp3.ResponseBody;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import spg.wallpaper.library.R;
import spg.wallpaper.library.adapter.DrawerItemAdapter;
import spg.wallpaper.library.fragment.MoreAppsFragment;
import spg.wallpaper.library.fragment.OurAppsFragment;
import spg.wallpaper.library.fragment.PrivacyPolicyFragment;
import spg.wallpaper.library.fragment.WallpaperHomeFragment;
import spg.wallpaper.library.model.ItemRecord;
import spg.wallpaper.library.prefs.AppPrefs;
import spg.wallpaper.library.retro.ApiInterface;
import spg.wallpaper.library.retro.RetrofitClient;


public class MainDrawerActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * True for the 2000 ms after a first back press; a second press inside that window leaves the
     * screen or closes the drawer.
     */
    boolean exitPending = false;
    /**
     * Public; displayFragment resets it to false at the start of every call.
     */
    public boolean navPending = false;
    private ListView drawerList;
    public DrawerLayout drawerLayout;
    private DrawerItemAdapter drawerAdapter;
    private ArrayList<ItemRecord> navItemList;
    private TypedArray navIcons;
    private String[] navItems;
    /**
     * Index last passed to displayFragment, used to choose the toolbar title; positions 4, 5 and 6
     * also set it early, before the shared tail sets it again.
     */
    private int currentPosition = 0;
    /**
     * Fragment last chosen by displayFragment; positions 2, 4, 6 and 8 leave it unchanged and
     * position 5 sets it to null. Search forwarding, menu visibility and reward callbacks all
     * branch on its type.
     */
    Fragment currentFragment = null;
    /**
     * The home fragment is rebuilt on every selection of entry 0, while the other three are
     * created once on first use and then reused.
     */
    private Fragment homeFragment, moreAppsFragment, ourAppsFragment, privacyPolicyFragment;
    private ActionBarDrawerToggle drawerToggle;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Rows of the language dialog, looked up again each time showLanguageDialog builds a new
     * dialog.
     */
    private TextView frenchView, swedishView, turkishView, spanishView, croatianView,
            japaneseView, czechView, dutchView, danishView, englishView, italianView, germanView,
            portugueseView, koreanView, russianView, irishView, polishView;
    private Dialog languageDialog, adFreeDialog;
    private ProgressBar progressBar;
    /**
     * The "vCode" string from the remote config, kept after it is parsed and compared.
     */
    private String latestVersionCode;
    /**
     * Set when the user taps Watch; the loaded callback shows the video only while this is true
     * and the dialog is showing. Close, back or other keys, ad close and video completion clear
     * it.
     */
    private boolean rewardRequested = false;
    /**
     * Rows compared by tag in selectLanguage and selectLanguageView; each row's tag must be
     * non-null, because both loops call getTag().equals.
     */
    private TextView[] languageViews;
    /**
     * Tag of the highlighted language row; saved by the Set button.
     */
    private String selectedLanguage;
    /**
     * Holds the reward keys "rewardmin" (epoch ms of the last completed video) and
     * "rewardremainingmin" (minutes granted then); -1 is the default read for both.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private RewardedVideoAd rewardedVideoAd;
    private TextView remainingText;
    /**
     * Refreshes the remaining-minutes text while the ad-free dialog is open; onDestroy and the
     * dialog's dismiss listener cancel it.
     */
    private Timer rewardTimer;
    private Button setLanguageButton;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflated next already uses strings for the
        // saved language.
        applyLocale();
        setContentView(R.layout.activity_main_drawer);
        // Analytics and ads start-up errors are swallowed so the screen still opens without them.
        try {
            com.google.firebase.FirebaseApp.initializeApp(MainDrawerActivity.this);
            analytics = FirebaseAnalytics.getInstance(MainDrawerActivity.this);
            analytics.setCurrentScreen(MainDrawerActivity.this, "MainDrawerActivity", "Screen");
        } catch (Exception ignored) {
        }
        try {
            MobileAds.initialize(this, getString(R.string.admob_app_id));
        } catch (Exception ignored) {
        }
        // The editor is kept in a field and reused by the reward-completion callback.
        preferences = getSharedPreferences("SHARED_FIFA_PLAYER", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // The ad instance is fetched again in showAdFreeDialog and after a failed load, so this
        // first fetch may fail quietly.
        try {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        } catch (Exception ignored) {
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setTitleTextColor(Color.WHITE);
        }
        // The fetch runs asynchronously and its result only updates prefs or posts a notification;
        // start-up does not wait for it.
        if (AppPrefs.shouldCheckRemoteConfig(this))
            checkRemoteConfig();

        // The string and icon arrays are read in parallel by index, so both need at least nine
        // items; a missing icon resolves to -1. Only entry 0 gets true as the third argument.
        navItems = getResources().getStringArray(R.array.nav_drawer_items);
        navIcons = getResources()
                .obtainTypedArray(R.array.nav_drawer_icons);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);
        navItemList = new ArrayList<>();
        navItemList.add(new ItemRecord(navItems[0], navIcons.getResourceId(
                0, -1), true));
        navItemList.add(new ItemRecord(navItems[1], navIcons.getResourceId(
                1, -1), false));
        navItemList.add(new ItemRecord(navItems[2], navIcons.getResourceId(
                2, -1), false));
        navItemList.add(new ItemRecord(navItems[3], navIcons.getResourceId(
                3, -1), false));
        navItemList.add(new ItemRecord(navItems[4], navIcons.getResourceId(
                4, -1), false));
        navItemList.add(new ItemRecord(navItems[5], navIcons.getResourceId(
                5, -1), false));
        navItemList.add(new ItemRecord(navItems[6], navIcons.getResourceId(
                6, -1), false));
        navItemList.add(new ItemRecord(navItems[7], navIcons.getResourceId(7, -1), false));
        navItemList.add(new ItemRecord(navItems[8], navIcons.getResourceId(8, -1), false));
        // After recycle the typed array must not be read again; all nine icon ids were copied out
        // above.
        navIcons.recycle();
        drawerAdapter = new DrawerItemAdapter(this,
                navItemList);
        drawerList.setAdapter(drawerAdapter);
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            // Hides the soft keyboard, for example from the search field, whenever the drawer
            // opens.
            public void onDrawerOpened(View view) {
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                super.onDrawerOpened(view);
            }

            // Sets the title for the entry now in currentPosition: its drawer label for 1, 3 and
            // 7, the app name for 0; other entries keep whatever title is showing.
            public void onDrawerClosed(View view) {
                if (currentPosition == 1 || currentPosition == 3 || currentPosition == 7) {
                    if (MainDrawerActivity.this.getSupportActionBar() != null)
                        MainDrawerActivity.this.getSupportActionBar().setTitle(navItems[currentPosition]);
                } else if (currentPosition == 0) {
                    if (MainDrawerActivity.this.getSupportActionBar() != null)
                        MainDrawerActivity.this.getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                }
                super.onDrawerClosed(view);
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
        // On recreation the fragment manager restores the previous fragment, so entry 0 is shown
        // only on a fresh start.
        if (savedInstanceState == null) {
            displayFragment(0);
        }
    }

    /**
     * Fetches a per-package JSON file; the current time appended as the query makes each request
     * URL unique. Network failures and setup errors are ignored, so the app runs on with its
     * stored prefs.
     */
    private void checkRemoteConfig() {
        if (getPackageName() != null) {
            try {
                Retrofit retrofit = RetrofitClient.getClient("http://apps.example/android/version/");
                ApiInterface service = retrofit.create(ApiInterface.class);
                Call<ResponseBody> call = service.getAdtype(getPackageName() + ".json?" + System.currentTimeMillis());

                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.body() != null) {
                            try {
                                // string() consumes the body, so it is read once into a local.
                                String body = response.body().string();
                                if (!body.isEmpty()) {
                                    // Keys are read in order vCode, adform, updateHrs; any missing
                                    // key or non-numeric number throws into the catch below and
                                    // skips every key after it.
                                    JSONObject object = new JSONObject(body);
                                    latestVersionCode = object.getString("vCode");
                                    int remoteVersionCode = Integer.parseInt(latestVersionCode);
                                    // Example: remote "42" against an installed versionCode of 40
                                    // posts the update notification; equal or lower does nothing.
                                    if (remoteVersionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                                        showUpdateNotification();
                                    }
                                    // Only the two accepted values are stored; any other adform
                                    // string leaves the saved setting unchanged.
                                    if (object.getString("adform").equals("facebook") || object.getString("adform").equals("admob")) {
                                        AppPrefs.setAdForm(MainDrawerActivity.this, object.getString("adform"));
                                    }
                                    // An empty updateHrs keeps the stored hours; a non-empty
                                    // non-numeric value throws into the catch.
                                    if (!object.getString("updateHrs").isEmpty()) {
                                        int hrs = Integer.valueOf(object.getString("updateHrs"));
                                        AppPrefs.setUpdateHours(MainDrawerActivity.this, hrs);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts a notification that opens the app's store page when tapped; id 0 is used on every API
     * level, so a repeat post replaces the previous one.
     */
    public void showUpdateNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent contentIntent = PendingIntent.getActivity(MainDrawerActivity.this, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), 0);

            // API 26 and later need a channel, here with id "0", and the notification must name
            // the same id.
            String CHANNEL_ID = String.valueOf(0);
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            Notification n = new Notification.Builder(MainDrawerActivity.this)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.Nupdate))
                    .setSmallIcon(R.drawable.icon)
                    .setChannelId(CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Light settings are applied before createNotificationChannel registers the channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(0, n);
            }
        } else {
            // Older API levels take the compat builder without a channel.
            PendingIntent contentIntent = PendingIntent.getActivity(MainDrawerActivity.this, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), 0);
            NotificationCompat.Builder notificationBuilder;
            notificationBuilder = new NotificationCompat.Builder(MainDrawerActivity.this)
                    .setAutoCancel(true)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.Nupdate))
                    .setSmallIcon(notificationIcon())
                    .setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(0, notification);
            }
        }
    }

    /**
     * Returns R.drawable.icon whatever the API level.
     */
    private int notificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return R.drawable.icon;
        else
            return R.drawable.icon;
    }

    /**
     * Plain entry point that forwards to displayFragment.
     */
    public void selectItem(int position) {
        displayFragment(position);
    }

    /**
     * Central navigation step: stop the old fragment, act on the position, update drawer state and
     * search visibility, then, for fragment entries only, commit the replace after 600 ms.
     */
    public void displayFragment(int position) {
        navPending = false;
        // Runs before currentFragment is replaced so the outgoing home or more-apps fragment gets
        // its stop call.
        stopCurrentFragment();
        // currentPosition still holds the previous entry here; once the drawer closes,
        // onDrawerClosed sets the title again from the updated value.
        if (currentPosition == 1 || currentPosition == 3 || currentPosition == 7) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(navItems[currentPosition]);
        } else if (currentPosition == 0) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }
        switch (position) {
            case 0:
                // A fresh home fragment each time, unlike the cached fragments in cases 1, 3 and
                // 7.
                homeFragment = new WallpaperHomeFragment();
                currentFragment = homeFragment;
                break;
            case 1:
                if (moreAppsFragment == null) {
                    moreAppsFragment = new MoreAppsFragment();
                }
                // Collapses any open search view when switching to the more-apps list.
                if (searchView != null) {
                    searchView.onActionViewCollapsed();
                }
                currentFragment = moreAppsFragment;
                break;
            case 2:
                // Favourites open in WallpaperActivity with the "intentFav" extra; currentFragment
                // is left as it was.
                Intent favouritesIntent = new Intent(MainDrawerActivity.this, WallpaperActivity.class);
                favouritesIntent.putExtra("intentType", "intentFav");
                startActivity(favouritesIntent);
                break;
	        case 3:
                if (ourAppsFragment == null) {
                    ourAppsFragment = new OurAppsFragment();
                }
                currentFragment = ourAppsFragment;
                break;
            case 4:
                // Rate entry: opens the store page, falling back to the web page when no store app
                // handles it.
                drawerLayout.closeDrawer(drawerList);
                currentPosition = position;
                openMarketPage();
                break;
            case 5:
                drawerLayout.closeDrawer(drawerList);
                currentPosition = position;
                currentFragment = null;
                drawerLayout.closeDrawer(drawerList);
                currentPosition = position;
                // Share entry: sends plain text with the app name and store link through a
                // chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Have a look at  '" + getResources().getString(R.string.app_name) + "' \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
                break;
            case 6:
                drawerLayout.closeDrawer(drawerList);
                currentPosition = position;
                try {
                    // Feedback entry: mailto data makes only email apps match; a missing handler
                    // is caught and logged.
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, "feedback@apps.example");
                    i.setData(Uri.parse("mailto:feedback@apps.example"));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + getResources().getString(R.string.app_name));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_FROM_BACKGROUND);
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;
            case 7:
                if (privacyPolicyFragment == null) {
                    privacyPolicyFragment = new PrivacyPolicyFragment();
                }
                currentFragment = privacyPolicyFragment;
                break;
            case 8:
                // Shows the rewarded-video dialog; currentFragment is left as it was.
                showAdFreeDialog();
                break;
            default:
                break;
        }
        // Shared tail for every position, including action entries, which are also marked checked
        // in the list.
        drawerLayout.closeDrawer(drawerList);
        currentPosition = position;
        drawerList.setItemChecked(position, true);
        drawerList.setSelection(position);

        // searchMenuItem is null until onCreateOptionsMenu runs, which then applies the same rule;
        // search shows only for the more-apps list.
        if (searchMenuItem != null && currentFragment != null) {
            if (currentFragment instanceof MoreAppsFragment) {
                searchMenuItem.setVisible(true);
                searchView.setVisibility(View.VISIBLE);
            } else {
                searchMenuItem.setVisible(false);
                searchView.setVisibility(View.GONE);
            }
        }
        // The fragment is copied into a final local so the delayed commit uses this selection even
        // if currentFragment changes in the meantime.
        if (position == 0 || position == 1 || position == 3 || position == 7) {
            final Fragment fragment = currentFragment;
            Handler mHandler = new Handler();
            // The transaction runs 600 ms later and is skipped if the activity is finishing by
            // then. Every branch performs the same replace, allowed after the state is saved.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        if (getIntent() != null) {
                            if (currentFragment instanceof WallpaperHomeFragment) {
                                if (fragmentManager != null) {
                                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                                }
                            } else {
                                if (fragmentManager != null) {
                                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                                }
                            }
                        } else {
                            if (fragmentManager != null) {
                                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                            }
                        }
                    }
                }
            }, 600);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the per-minute task so it no longer posts text updates after the activity is gone.
        if (rewardTimer != null) {
            rewardTimer.cancel();
        }
    }


    /**
     * Calls stop() on the two fragment types that have it; any exception from them is swallowed so
     * navigation continues.
     */
    public void stopCurrentFragment() {
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof WallpaperHomeFragment) {
                    ((WallpaperHomeFragment) currentFragment).stop();
                }
                if (currentFragment instanceof MoreAppsFragment) {
                    ((MoreAppsFragment) currentFragment).stop();
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * The market URI is tried first; an ActivityNotFoundException switches to the web URL, whose
     * own start is not guarded.
     */
    private void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every styling step is inside one try, so a failure leaves the menu partly styled; the
        // method still returns true so the menu is shown.
        try {
            getMenuInflater().inflate(R.menu.menu_dr, menu);
            searchMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchView.setOnQueryTextListener(this);
            // The hint colour is set through an HTML font tag because the hint accepts a
            // CharSequence.
            searchView.setQueryHint(Html.fromHtml("<font color = #c5c4c4>" + getResources().getString(R.string.enterplayer) + "</font>"));
            try {
                // Reads the private search plate field by reflection and zeroes its drawable's
                // bounds; if the field is absent the exception is printed and styling continues.
                Field searchplate = SearchView.class.getDeclaredField("mSearchPlate");
                searchplate.setAccessible(true);
                Drawable searchPlateDrawable;
                searchPlateDrawable = (Drawable) searchplate.get(searchView);
                searchPlateDrawable.setBounds(0, 0, 0, 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Close and search icons and the text field are found by the appcompat ids and tinted
            // white.
            ImageView closeIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            closeIcon.setColorFilter(getResources().getColor(R.color.white));
            ImageView searchIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
            searchIcon.setColorFilter(getResources().getColor(R.color.white));
            SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchTextView.setHintTextColor(getResources().getColor(R.color.white));
            searchTextView.setTextColor(getResources().getColor(android.R.color.white));

            // Repeats displayFragment's visibility rule, since the menu can be created after the
            // first fragment was chosen.
            if (currentFragment != null) {
                if (currentFragment instanceof MoreAppsFragment) {
                    searchMenuItem.setVisible(true);
                    searchView.setVisibility(View.VISIBLE);
                } else {
                    searchMenuItem.setVisible(false);
                    searchView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the language item is handled here; every item, including this one, is also passed
        // to the superclass.
        if (item.getItemId() == R.id.menus) {
            if (!isFinishing()) {
                showLanguageDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new dialog on every call and highlights the saved language. If Set picks a
     * different one, the activity restarts with its own intent so onCreate reapplies the locale.
     */
    private void showLanguageDialog() {
        languageDialog = new Dialog(this);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.setContentView(R.layout.language);
        englishView = (TextView) languageDialog.findViewById(R.id.English);
        croatianView = (TextView) languageDialog.findViewById(R.id.Croatian);
        czechView = (TextView) languageDialog.findViewById(R.id.CZech);
        danishView = (TextView) languageDialog.findViewById(R.id.Danish);
        dutchView = (TextView) languageDialog.findViewById(R.id.Dutch);
        frenchView = (TextView) languageDialog.findViewById(R.id.French);
        germanView = (TextView) languageDialog.findViewById(R.id.German);
        irishView = (TextView) languageDialog.findViewById(R.id.Irish);
        italianView = (TextView) languageDialog.findViewById(R.id.Italian);
        japaneseView = (TextView) languageDialog.findViewById(R.id.Japanese);
        koreanView = (TextView) languageDialog.findViewById(R.id.Korean);
        polishView = (TextView) languageDialog.findViewById(R.id.Polish);
        portugueseView = (TextView) languageDialog.findViewById(R.id.Portuguese);
        russianView = (TextView) languageDialog.findViewById(R.id.Russian);
        spanishView = (TextView) languageDialog.findViewById(R.id.Spanish);
        swedishView = (TextView) languageDialog.findViewById(R.id.Swedish);
        turkishView = (TextView) languageDialog.findViewById(R.id.Turkish);
        setLanguageButton = (Button) languageDialog.findViewById(R.id.set);
        languageViews = new TextView[]{englishView, croatianView, czechView, danishView, dutchView, frenchView, germanView,
                irishView, italianView, japaneseView, koreanView, polishView, portugueseView, russianView, spanishView, swedishView, turkishView};

        // If no row's tag equals the saved value, no row is highlighted and selectedLanguage keeps
        // its earlier value.
        selectLanguage(AppPrefs.getLanguage(this));
        setLanguageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
                // The comparison ignores case, while row highlighting in selectLanguage is
                // case-sensitive.
                if (!AppPrefs.getLanguage(MainDrawerActivity.this).equalsIgnoreCase(selectedLanguage)) {
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
                // Runs in the same click handler right after startActivity, before the new
                // instance can go through onCreate on this main thread.
                AppPrefs.setLanguage(MainDrawerActivity.this, selectedLanguage);
            }
        });
        // Showing a dialog on a finishing activity fails, hence the guard.
        if (!isFinishing()) {
            languageDialog.show();
        }
    }

    /**
     * Shows a full-screen dialog offering a rewarded video, starts the countdown timer, and wires
     * close, watch, dismiss and key handling. The ad listener is set outside the try so it is
     * registered even if building the dialog threw.
     */
    private void showAdFreeDialog() {
        try {
            adFreeDialog = new Dialog(this);
            adFreeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            adFreeDialog.setContentView(R.layout.adfree_layout);
            // A transparent window background lets the layout's own shape show, and the window is
            // then sized to the full display.
            if (adFreeDialog != null && adFreeDialog.getWindow() != null)
                adFreeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = adFreeDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            window.setGravity(Gravity.CENTER);
            try {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                lp.width = size.x;
                lp.height = size.y;
                window.setAttributes(lp);
            } catch (Exception ignored) {
            }

            ImageView close = (ImageView) adFreeDialog.findViewById(R.id.cancelAds);
            TextView watchAd = (TextView) adFreeDialog.findViewById(R.id.watchAd);
            // remainingText and progressBar are fields because the timer and ad callbacks update
            // them after this method returns.
            remainingText = (TextView) adFreeDialog.findViewById(R.id.remain);
            progressBar = (ProgressBar) adFreeDialog.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryy), PorterDuff.Mode.MULTIPLY);
            progressBar.bringToFront();

            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            // The timer is started only when the dialog is newly shown; its first run fills the
            // remaining-minutes text at once.
            if (adFreeDialog != null && !adFreeDialog.isShowing()) {
                adFreeDialog.show();
                startRewardTimer();
            }

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the spinner and clears the request so a video that loads later is not
                    // shown.
                    if (progressBar != null) {
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    adFreeDialog.dismiss();
                    rewardRequested = false;
                }
            });

            watchAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If a video is ready it plays now; otherwise the spinner shows, a load
                    // starts, and onRewardedVideoAdLoaded plays it while the request stands.
                    if (rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.show();
                        rewardRequested = true;
                        progressBar.setVisibility(View.GONE);
                    } else {
                        rewardRequested = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadRewardAd();
                    }
                }
            });

            adFreeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Stops per-minute refreshes once the dialog is gone.
                    rewardTimer.cancel();
                }
            });

            adFreeDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Any key event on the dialog clears the request and dismisses it; returning
                    // false leaves the event unconsumed.
                    rewardRequested = false;
                    if (adFreeDialog != null && adFreeDialog.isShowing()) {
                        adFreeDialog.dismiss();
                    }
                    return false;
                }
            });
        } catch (Exception ignored) {

        }

        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Plays the freshly loaded video only if the dialog is still open and the user's
                // request was not cancelled.
                if (adFreeDialog.isShowing() && rewardRequested) {
                    progressBar.setVisibility(View.GONE);
                    rewardedVideoAd.show();

                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Clears the request and preloads the next video so a later Watch tap can play at
                // once.
                rewardRequested = false;
                loadRewardAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Hides the spinner and tells the user the video could not load; rewardRequested
                // is left as it was.
                if (progressBar != null && progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                Toast.makeText(MainDrawerActivity.this, getResources().getString(R.string.rewarednotloadAlert), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Grants time: restarts the countdown, computes the new total from the stored
                // values, saves it with the current time, and tells the current fragment.
                rewardRequested = false;
                try {
                    if ((adFreeDialog != null && adFreeDialog.isShowing())) {
                        startRewardTimer();
                    }
                    Long rewardMin = preferences.getLong("rewardmin", -1);
                    int rewardMinRemain = preferences.getInt("rewardremainingmin", -1);
                    int timeDiff = minutesBetween(new Date(rewardMin), new Date());
                    // Each completed video adds five minutes to whatever is still left
                    int remainMin = 5;
                    // Example: 10 minutes stored 3 minutes ago gives (10 − 3) + 5 = 12. If the
                    // grant has run out (elapsed > stored) or none was ever stored (-1), the
                    // result is the plain 5.
                    if (rewardMinRemain != -1 && timeDiff <= rewardMinRemain) {
                        if (timeDiff == 0) {
                            remainMin = rewardMinRemain + 5;
                        } else {
                            remainMin = (rewardMinRemain - timeDiff) + 5;
                        }

                    }
                    // Now becomes the new baseline; later reads subtract minutes elapsed since
                    // this moment.
                    preferencesEditor.putLong("rewardmin", new Date().getTime());
                    preferencesEditor.putInt("rewardremainingmin", remainMin);
                    preferencesEditor.apply();
                    Log.d("TTT", "fragment.." + currentFragment);
                    // Only the home and more-apps fragments get the reward callback; any other
                    // current fragment is not told.
                    if (currentFragment != null) {
                        if (currentFragment instanceof WallpaperHomeFragment) {
                            ((WallpaperHomeFragment) currentFragment).onRewardEarned();
                        } else if (currentFragment instanceof MoreAppsFragment) {
                            ((MoreAppsFragment) currentFragment).onRewardEarned();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void startRewardTimer() {
        try {
            // Fires at once and then every 60000 ms. The work is posted to the UI thread because
            // Timer tasks run on their own thread. Each call replaces the previous Timer.
            if (rewardTimer != null) {
                rewardTimer.cancel();
            }
            rewardTimer = new Timer();
            rewardTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Long rewardMin = preferences.getLong("rewardmin", -1);
                                    int rewardMinRemain = preferences.getInt("rewardremainingmin", -1);
                                    int timeDiff = minutesBetween(new Date(rewardMin), new Date());
                                    // Remaining = stored − elapsed, for example 12 stored 4
                                    // minutes ago shows 8. At 0, after expiry, or with no grant
                                    // (-1) the text is hidden.
                                    if (rewardMinRemain != -1 && timeDiff <= rewardMinRemain) {
                                        int remain = rewardMinRemain - timeDiff;
                                        if (remain != 0) {
                                            remainingText.setVisibility(View.VISIBLE);
                                            remainingText.setText(String.format(getResources().getString(R.string.remainingalert), String.valueOf(remain)));
                                        } else {
                                            remainingText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        remainingText.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }, 0, 60000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Truncates toward zero, so 90 seconds gives 1 minute; a d2 earlier than d1 gives a negative
     * count.
     */
    private int minutesBetween(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return (int) TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    /**
     * Loads a video for the ad unit id in resources. When the instance is missing or loadAd
     * throws, it hides the spinner, shows a toast and, in the null case, fetches an instance for
     * the next try without loading it.
     */
    private void loadRewardAd() {
        if (rewardedVideoAd != null) {
            try {
                rewardedVideoAd.loadAd(getResources().getString(R.string.admob_reward_ad), new AdRequest.Builder().build());
            } catch (Exception e) {
                if (progressBar != null && progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                Toast.makeText(MainDrawerActivity.this, getResources().getString(R.string.rewarednotloadAlert), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (progressBar != null && progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            Toast.makeText(MainDrawerActivity.this, getResources().getString(R.string.rewarednotloadAlert), Toast.LENGTH_SHORT).show();
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Its public (View) signature fits an android:onClick handler; it forwards the tapped row.
     */
    public void OnLangClick(View view) {
        selectLanguageView(view);
    }

    /**
     * Builds a Locale from the saved language code and writes it into this activity's resource
     * configuration. Below API 17 the locale is not set but updateConfiguration still runs with
     * the unchanged configuration.
     */
    private void applyLocale() {
        String lang = AppPrefs.getLanguage(this);
        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang));
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Highlights the row whose tag equals the tapped view's tag and records that tag, trimmed, as
     * the pending choice; all other rows turn white.
     */
    private void selectLanguageView(View view) {
        for (TextView v : languageViews) {
            if (v.getTag().equals(view.getTag())) {
                v.setBackgroundColor(getResources().getColor(R.color.counter_text_color));
                selectedLanguage = view.getTag().toString().trim();
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Same highlighting, matched against a language string, so a row's tag must equal it exactly
     * including case.
     */
    private void selectLanguage(String lang) {
        for (TextView v : languageViews) {
            if (v.getTag().equals(lang)) {
                v.setBackgroundColor(getResources().getColor(R.color.counter_text_color));
                selectedLanguage = lang;
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Second press within the window: an open drawer is closed, otherwise default back
        // handling runs. The first press shows a hint and never closes the drawer.
        if (exitPending) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.START))
                drawer.closeDrawer(Gravity.START);
            else
                super.onBackPressed();
        } else {
            exitPending = true;
            // API 25 (N_MR1) uses the ToastCompat helper instead of the platform Toast.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                me.drakeet.support.toast.ToastCompat.makeText(MainDrawerActivity.this, R.string.exit, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainDrawerActivity.this, R.string.exit, Toast.LENGTH_SHORT).show();
            }
            Handler handler = new Handler();
            // Resets the flag 2000 ms after the first press, so later presses start over.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitted text reaches only MoreAppsFragment; with any other fragment it is dropped.
        // Returns false, whereas onQueryTextChange returns true.
        if (currentFragment instanceof MoreAppsFragment) {
            ((MoreAppsFragment) currentFragment).search(query);
        }
        return false;
    }

    /**
     * Forwards every edit to MoreAppsFragment for live filtering; other fragments ignore typing.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (currentFragment instanceof MoreAppsFragment) {
            ((MoreAppsFragment) currentFragment).search(newText);
        }
        return true;
    }
}
