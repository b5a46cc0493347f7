/*
 * Shows a list of other apps read from the bundled more_apps.json, with native ads mixed in as
 * extra rows while AppPrefs reports no ad-free minutes. showApps builds the rows once the
 * RecyclerView exists and hands them, with this fragment, to SearchResultAdapter. Each ad is
 * loaded as it is placed and redraws the list when it arrives. The host forwards search text,
 * leave and reward events: search filters through the adapter, stop ends every ad made so far, and
 * onRewardEarned rebuilds the list. The adapter calls back showNoData, hideNoData and onItemClick.
 */
package spg.wallpaper.library.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;

import spg.wallpaper.library.R;
import spg.wallpaper.library.adapter.SearchResultAdapter;
import spg.wallpaper.library.model.AppInfo;
import spg.wallpaper.library.prefs.AppPrefs;

/**
 * The apps listed in assets/more_apps.json, with a native ad after every third one while no
 * ad-free minutes remain; the activity's search field filters them.
 */
public class MoreAppsFragment extends Fragment {
    private RecyclerView appsList;
    private TextView noData;
    private SearchResultAdapter adapter;
    /**
     * Every ad handed out by loadNativeAd, kept so that stop can destroy them all.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_apps, container, false);
        appsList = (RecyclerView) view.findViewById(R.id.apps_list);
        appsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        noData = (TextView) view.findViewById(R.id.no_data);
        showApps();
        return view;
    }

    private void showApps() {
        ArrayList<Object> rows = new ArrayList<>();
        // Read once per build, so minutes that run out later bring no ads back until the list is
        // rebuilt.
        boolean withAds = !AppPrefs.hasAdFreeMinutes(getActivity());
        try {
            // The \A delimiter makes next return the whole asset as one string. An empty or
            // missing file throws, which is caught below and leaves an empty list.
            JSONArray apps = new JSONArray(new Scanner(getActivity().getAssets().open("more_apps.json"), "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                rows.add(new AppInfo(app.getString("name"), app.getString("image"), app.getString("link")));
                // An ad follows every third app. With seven apps the rows are app0, app1, app2,
                // ad, app3, app4, app5, ad, app6, and fewer than three apps get no ad.
                if (withAds && i % 3 == 2) {
                    rows.add(loadNativeAd());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fragment is passed in so the adapter can reach the callbacks below.
        adapter = new SearchResultAdapter(getActivity(), this, rows);
        appsList.setAdapter(adapter);
    }

    private NativeAd loadNativeAd() {
        NativeAd nativeAd = new NativeAd(getActivity(), getString(R.string.fb_native_ad));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The null check covers a load that finishes before showApps has set the first
                // adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading starts while the ad's row is already in the list; onError does nothing, so a
        // failed load leaves that row as it is.
        nativeAd.loadAd();
        nativeAds.add(nativeAd);
        return nativeAd;
    }

    public void search(String query) {
        if (adapter != null) {
            adapter.filter(query);
        }
    }

    public void showNoData() {
        noData.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {
        noData.setVisibility(View.GONE);
    }

    public void onItemClick(String link, String name) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Ends the native ads when the fragment leaves.
     */
    public void stop() {
        for (NativeAd nativeAd : nativeAds) {
            nativeAd.destroy();
        }
        nativeAds.clear();
    }

    /**
     * A completed rewarded video takes the ad rows away at once.
     */
    public void onRewardEarned() {
        // The ads are destroyed first, then the list is rebuilt; the rebuilt list gets ad rows
        // again only if hasAdFreeMinutes still reports none.
        stop();
        // appsList is null until onCreateView has run, so a reward before that only ends the ads.
        if (appsList != null) {
            showApps();
        }
    }
}
