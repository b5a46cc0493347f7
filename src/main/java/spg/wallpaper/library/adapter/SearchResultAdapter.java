/*
 * Shows a searchable RecyclerView list that mixes app entries (AppInfo) with Facebook native ads
 * (NativeAd), each element choosing its row layout by its own type. getItemViewType maps an
 * element to a view type, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it, passing ads to bindNativeAd and loading app images with Glide. filter rebuilds the
 * displayed list from a full copy taken at construction, tells the MoreAppsFragment whether any
 * result remains, and refreshes the list. Taps on an app image are reported back to that same
 * fragment.
 */
package spg.wallpaper.library.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import spg.wallpaper.library.R;
import spg.wallpaper.library.fragment.MoreAppsFragment;
import spg.wallpaper.library.model.AppInfo;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private MoreAppsFragment listener;
    /**
     * List the adapter displays and counts; after construction it is the caller's own list object,
     * so filter() empties and refills that list in place.
     */
    private ArrayList<Object> filteredItems = new ArrayList<>();
    /**
     * Copy of every element passed to the constructor, not changed afterwards; filter() rebuilds
     * filteredItems from it, which is how removed entries, ads included, come back.
     */
    private ArrayList<Object> allItems = new ArrayList<>();

    /**
     * Holds the native ad row's views; progressBar, mainData and adAlert are switched between
     * loading, filled and failed states by the bind code.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdIconView adIcon;
        TextView adTitle;
        TextView adBody;
        TextView callToAction;
        View rootView;
        TextView sponsoredLabel;
        LinearLayout adChoicesContainer;
        LinearLayout centerLayout;
        MediaView adMedia;
        ProgressBar progressBar;
        RelativeLayout mainData;
        TextView adAlert;

        AdViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.adIcon = (AdIconView) itemView.findViewById(R.id.native_ad_icon);
            this.adTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            this.adBody = (TextView) itemView.findViewById(R.id.native_ad_body);
            this.callToAction = (TextView) itemView.findViewById(R.id.native_ad_call_to_action);
            this.adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
            this.centerLayout = (LinearLayout) itemView.findViewById(R.id.center);
            this.adMedia = (MediaView) itemView.findViewById(R.id.native_ad_media);
            this.sponsoredLabel = (TextView) itemView.findViewById(R.id.native_ad_sponsored_label);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            this.mainData = (RelativeLayout) itemView.findViewById(R.id.mainData);
            this.adAlert = (TextView) itemView.findViewById(R.id.adAlert);
        }
    }

    /**
     * Row for an app entry; its views are looked up once in field initialisers, which run after
     * super(view) has set itemView.
     */
    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar = ((ProgressBar) this.itemView.findViewById(R.id.progressBar));
        private ImageView imageView = ((ImageView) this.itemView.findViewById(R.id.imageview));
        private TextView playerName = ((TextView) this.itemView.findViewById(R.id.playername));

        public PlayerViewHolder(View view) {
            super(view);
        }
    }

    /**
     * alldata must not be null, since addAll would throw on it; elements that are not NativeAd are
     * cast to AppInfo by filter and onBindViewHolder.
     */
    public SearchResultAdapter(Context context, MoreAppsFragment listener, ArrayList<Object> alldata) {
        this.filteredItems = alldata;
        this.context = context;
        this.listener = listener;
        this.allItems.addAll(alldata);
    }

    /**
     * Matching is a case-insensitive substring test on the app name in the default locale: query
     * "Ca" becomes "ca" and keeps "Camera" but not "Clock". Any non-empty query also drops every
     * NativeAd, while an empty query restores the full list, ads included. A null query throws
     * before the list is cleared and is swallowed, so nothing changes and no refresh is sent.
     */
    public void filter(String searchquery) {
        try {
            String query = searchquery.toLowerCase(Locale.getDefault());
            if (this.filteredItems != null) {
                this.filteredItems.clear();
            }
            if (this.filteredItems != null) {
                if (query.length() == 0) {
                    this.filteredItems.addAll(this.allItems);
                } else {
                    // Native ads are skipped while searching
                    for (int i = 0; i < this.allItems.size(); i++) {
                        if (!(this.allItems.get(i) instanceof NativeAd)) {
                            AppInfo wp = (AppInfo) this.allItems.get(i);
                            if (wp.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                                this.filteredItems.add(wp);
                            }
                        }
                    }
                }
                // The empty-state callback runs only when both context and listener are set; no
                // results calls showNoData, otherwise hideNoData.
                if (this.filteredItems != null) {
                    if (this.filteredItems.size() == 0) {
                        if (this.context != null && this.listener != null) {
                            this.listener.showNoData();
                        }
                    } else if (this.context != null && this.listener != null) {
                        this.listener.hideNoData();
                    }
                }
            }
            // Whole-list refresh, since filtering can remove and reinsert rows at any position.
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Fills an ad row from the NativeAd and registers the row for interaction; any exception
     * switches the row to the adAlert error state instead.
     */
    private void bindNativeAd(AdViewHolder viewHolder, NativeAd nativeAd) {
        try {
            // Drops any view this ad was registered to earlier, as the same ad is bound again when
            // rows are recycled or the list is refreshed.
            nativeAd.unregisterView();
            AdIconView nativeAdIcon = viewHolder.adIcon;
            TextView nativeAdTitle = viewHolder.adTitle;
            TextView nativeAdBody = viewHolder.adBody;
            TextView nativeAdCallToAction = viewHolder.callToAction;
            LinearLayout adChoicesContainer = viewHolder.adChoicesContainer;
            MediaView nativeAdMedia = viewHolder.adMedia;
            TextView sponsoredLabel = viewHolder.sponsoredLabel;
            // A new AdChoices view is created on each bind, and the container is emptied first so
            // a reused row never holds two of them.
            AdChoicesView adOptionsView = new AdChoicesView(this.context, nativeAd, true);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView);
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
            // Only the call-to-action text is listed as a clickable view; media and icon views are
            // passed separately to the registration below.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdCallToAction);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.adAlert.setVisibility(View.GONE);
            viewHolder.mainData.setVisibility(View.VISIBLE);
            nativeAd.registerViewForInteraction(viewHolder.rootView, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception e) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.mainData.setVisibility(View.GONE);
            viewHolder.adAlert.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets the native ad layout; every other value, which getItemViewType gives as
        // 0, gets the app row.
        if (viewType != 1) {
            return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.allplayer_recycle_row, parent, false));
        }
        return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout_1, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Type and item are read at holder.getAdapterPosition() rather than the position argument;
        // both index filteredItems, so that position must be inside it.
        int type = getItemViewType(holder.getAdapterPosition());
        final Object obj = this.filteredItems.get(holder.getAdapterPosition());
        if (type != 0) {
            AdViewHolder ad = (AdViewHolder) holder;
            try {
                if (obj instanceof NativeAd) {
                    NativeAd nativeAd = (NativeAd) this.filteredItems.get(ad.getAdapterPosition());
                    // Spinner is shown first; bindNativeAd hides it again on both success and
                    // failure.
                    ad.progressBar.setVisibility(View.VISIBLE);
                    bindNativeAd(ad, nativeAd);
                    return;
                }
                // A non-ad element in an ad holder leaves the row as it was.
                return;
            } catch (Exception e) {
                ad.progressBar.setVisibility(View.GONE);
                ad.mainData.setVisibility(View.GONE);
                ad.adAlert.setVisibility(View.VISIBLE);
                return;
            }
        }
        final PlayerViewHolder h = (PlayerViewHolder) holder;
        if (!(obj instanceof NativeAd)) {
            final AppInfo wp = (AppInfo) this.filteredItems.get(h.getAdapterPosition());
            h.progressBar.setVisibility(View.VISIBLE);
            h.playerName.setVisibility(View.VISIBLE);
            h.playerName.setText(wp.getName());
            try {
                // If the image fails to load, Glide shows R.drawable.error in the image view.
                RequestOptions options = new RequestOptions().error(R.drawable.error);
                // Both callbacks only hide the spinner and return false, so Glide still places the
                // loaded image or the error drawable into imageView itself.
                Glide.with(this.context).load(wp.getImageUrl()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (h.progressBar != null) {
                            h.progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (h.progressBar != null) {
                            h.progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }).apply(options).into(h.imageView);
            } catch (Exception e2) {
            }
            // A new listener is set on each bind, replacing the one left from the row's previous
            // item.
            h.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the name and link captured at bind time; it is dropped when
                    // h.getAdapterPosition() falls outside the current filtered list, which can shrink after a
                    // filter.
                    if (SearchResultAdapter.this.listener != null && (SearchResultAdapter.this.listener instanceof MoreAppsFragment) && h.getAdapterPosition() >= 0 && h.getAdapterPosition() < SearchResultAdapter.this.filteredItems.size()) {
                        SearchResultAdapter.this.listener.onItemClick(wp.getLink(), wp.getName());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so after a search the item count drops to the number of
        // matches.
        return this.filteredItems.size();
    }

    // Native ads use view type 1, regular entries view type 0
    @Override
    public int getItemViewType(int position) {
        if (this.filteredItems.get(position) instanceof NativeAd) {
            return 1;
        }
        return 0;
    }
}
