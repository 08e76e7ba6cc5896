/*
 * Wraps a RecyclerView adapter and inserts AppNext ads between its items, using the same placement
 * helpers as AppNextAdapter. PlacementData decides which positions hold ads and maps the rest back
 * to the wrapped adapter for counting, view types, holder creation and binding. Ads are requested
 * as soon as the adapter is built. A load result is sorted and filtered into a queue, and
 * AppNextPlacer places it after the list is notified. Whole-set changes in the wrapped adapter are
 * forwarded, so the list redraws with them.
 */
package com.evnetro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.evnetro.adapters.holders.AppnextAppWallViewHolder;
import com.evnetro.helpers.AppNextAdComparator;
import com.evnetro.helpers.AppNextPlacer;
import com.evnetro.helpers.PlacementData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

public class AppNextRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = "AppNextRecycler";
    /**
     * RecyclerView view types are arbitrary ints, so the wrapped adapter must not use 1000, or its
     * items would be built as ad holders in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_APPNEXT = 1000;

    private int interval = 8;

    private final RecyclerView.Adapter originalAdapter;
    private final AppNextAdapter.OnAppNextAdSelectedListener onAppNextAdSelectedListener;

    private final AppNextAdComparator appNextAdComparator;
    private final PlacementData placementData;
    private final AppNextPlacer appNextPlacer;

    private final ArrayDeque<AppnextAd> appnextAds;
    private final AppnextAPI appnextAPI;

    public AppNextRecyclerAdapter(Context context, String placementId, RecyclerView.Adapter originalAdapter,
                                  AppNextAdapter.OnAppNextAdSelectedListener onAppNextAdSelectedListener) {
        this.originalAdapter = originalAdapter;
        this.onAppNextAdSelectedListener = onAppNextAdSelectedListener;

        appNextAdComparator = new AppNextAdComparator();

        placementData = PlacementData.fromAdPositioning(interval);
        appNextPlacer = new AppNextPlacer(placementData);

        appnextAds = new ArrayDeque<>();
        appnextAPI = new AppnextAPI(context, placementId);
        appnextAPI.setAdListener(adListener);

        // The list observes this adapter only, so the wrapped adapter's changes are passed on.
        originalAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Only onChanged is overridden, so range notifications from the wrapped adapter keep
            // the observer's empty defaults and are not forwarded.
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });

        // Runs after setAdListener, so the load result has a listener to reach.
        loadAds();
    }

    @Override
    public int getItemCount() {
        return placementData.getAdjustedCount(originalAdapter.getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_APPNEXT:
                holder = new AppnextAppWallViewHolder(parent, onClickInstallListener, true);
                break;
            default:
                // Every type other than 1000 goes to the wrapped adapter, which gets back the same
                // type it returned through getItemViewType.
                holder = originalAdapter.onCreateViewHolder(parent, viewType);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast below relies on getItemViewType having returned VIEW_TYPE_APPNEXT for this
        // position, so the holder was created as an AppnextAppWallViewHolder.
        if (placementData.isPlacedAd(position)) {
            AppnextAd appnextAd = placementData.getPlacedAd(position);
            appnextAPI.adImpression(appnextAd);
            ((AppnextAppWallViewHolder) holder).bind(appnextAd);
        } else {
            originalAdapter.onBindViewHolder(holder, placementData.getOriginalPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return placementData.isPlacedAd(position) ? VIEW_TYPE_APPNEXT : originalAdapter.getItemViewType(placementData.getOriginalPosition(position));
    }

    /**
     * Appends to the queue and does not clear it, so onAdsLoaded clears the queue before calling
     * this.
     */
    public void filterList(ArrayList<AppnextAd> appnextAdList) {
        // Sorted first, so the queue takes the ads in the comparator's order.
        Collections.sort(appnextAdList, appNextAdComparator);
        for (AppnextAd appnextAd : appnextAdList) {
            if (!TextUtils.isEmpty(appnextAd.getVideoUrlHigh()))
                appnextAds.add(appnextAd);
        }
    }

    public void loadAds() {
        if (appnextAPI != null) {
            appnextAPI.loadAds(new AppnextAdRequest().setCount(50));
        }
    }

    /**
     * Also pushes the spacing into placementData, because the field alone is read only once, at
     * construction.
     */
    public void setInterval(int interval) {
        this.interval = interval;
        placementData.setInterval(interval);
    }

    public AppnextAPI getAppnextAPI() {
        return appnextAPI;
    }

    private final AppnextAPI.AppnextAdListener adListener = new AppnextAPI.AppnextAdListener() {
        @Override
        public void onAdsLoaded(ArrayList<AppnextAd> appnextAdList) {
            try {
                appnextAds.clear();
                filterList(appnextAdList);
                // The list is notified before placement runs, and the try block logs any exception
                // from sorting, filtering or placing instead of letting it leave the callback.
                notifyDataSetChanged();
                appNextPlacer.tryPlaceAdsInRange(0, getItemCount(), getItemCount(), appnextAds);
            } catch (Exception e) {
                Log.e(TAG, "onAdsLoaded: ", e);
            }
        }

        @Override
        public void onError(String errorString) {
            appnextAds.clear();
            notifyDataSetChanged();
        }
    };

    /**
     * Forwards install clicks from ad holders to the caller's listener, which has the same type
     * AppNextAdapter uses.
     */
    private AppnextAppWallViewHolder.OnClickInstallListener onClickInstallListener = new AppnextAppWallViewHolder.OnClickInstallListener() {
        @Override
        public void onClickInstall(AppnextAd appnextAd) {
            onAppNextAdSelectedListener.onAppNextAdSelected(appnextAd);
        }
    };
}
