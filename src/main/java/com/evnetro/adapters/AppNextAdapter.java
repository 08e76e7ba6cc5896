/*
 * Wraps a ListView adapter and mixes AppNext ads into its rows while keeping the wrapped adapter's
 * rows and fast-scroll sections working. Ads arrive through the AppnextAPI listener. They are
 * sorted and filtered into a queue, then AppNextPlacer places them into PlacementData. Every other
 * method consults PlacementData to tell ad rows from wrapped rows and to convert between this
 * list's positions and the wrapped adapter's. Ads are requested only when loadAds is called, and
 * each load result or error replaces the queue and reruns placement through notifyDataSetChanged.
 */
package com.evnetro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.evnetro.R;
import com.evnetro.helpers.AppNextAdComparator;
import com.evnetro.helpers.AppNextPlacer;
import com.evnetro.helpers.ImageSwitcherPicasso;
import com.evnetro.helpers.PlacementData;
import com.evnetro.widgets.SimpleRoundedBitmapImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

public class AppNextAdapter extends BaseAdapter implements SectionIndexer {
    private static final String TAG = "AppNextAdapter";

    /**
     * ListView needs view types from 0 to getViewTypeCount() minus one, so ad rows take 0 and
     * every wrapped row reports 1.
     */
    private static final int VIEW_TYPE_APPNEXT = 0;
    private static final int VIEW_TYPE_ORIGINAL = 1;

    /**
     * Passed to PlacementData once, in the constructor, and this class has no setter, so changing
     * the field later does not change placement.
     */
    private int interval = 8;

    private final BaseAdapter originalAdapter;
    private final OnAppNextAdSelectedListener onAppNextAdSelectedListener;

    private final AppNextAdComparator appNextAdComparator;
    private final PlacementData placementData;
    private final AppNextPlacer appNextPlacer;

    /**
     * Holds loaded ads waiting to be placed; filterList refills it, and every load result or error
     * empties it first.
     */
    private final ArrayDeque<AppnextAd> appnextAds;
    private final AppnextAPI appnextAPI;

    public AppNextAdapter(
            Context context, String placementId,
            BaseAdapter originalAdapter, OnAppNextAdSelectedListener onAppNextAdSelectedListener) {

        this.originalAdapter = originalAdapter;
        this.onAppNextAdSelectedListener = onAppNextAdSelectedListener;

        appNextAdComparator = new AppNextAdComparator();

        // The placer is built around this same PlacementData, so placing ads changes what the
        // counting and mapping methods below see.
        placementData = PlacementData.fromAdPositioning(interval);
        appNextPlacer = new AppNextPlacer(placementData);
        appnextAds = new ArrayDeque<>();

        appnextAPI = new AppnextAPI(context, placementId);
        appnextAPI.setAdListener(adListener);
    }

    @Override
    public int getCount() {
        // The count comes from placementData given the wrapped adapter's count, so it covers
        // placed ad rows as well as wrapped rows.
        return placementData.getAdjustedCount(originalAdapter.getCount());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // An ad row has no row in the wrapped adapter.
        return placementData.isPlacedAd(position) ? AdapterView.INVALID_ROW_ID
                : originalAdapter.getItemId(placementData.getOriginalPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return placementData.isPlacedAd(position) ? VIEW_TYPE_APPNEXT : VIEW_TYPE_ORIGINAL;
    }

    @Override
    public int getViewTypeCount() {
        return originalAdapter.getViewTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == VIEW_TYPE_APPNEXT) {
            ViewHolder holder;
            if (convertView == null) {
                // The holder is stored as the view's tag, so a recycled ad row skips the
                // findViewById lookups.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, null);
                holder = new ViewHolder();
                holder.imgSthr = (ImageSwitcher) convertView.findViewById(R.id.img_sthr);
                // The switcher needs its factory before any image can be shown in it.
                setupImageSwitcher(holder.imgSthr);
                holder.txtVwTitle = (TextView) convertView.findViewById(R.id.txt_vw_name);
                holder.txtVwMessage = (TextView) convertView.findViewById(R.id.txt_vw_number);
                holder.btnInstall = (Button) convertView.findViewById(R.id.btn_install);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This branch runs only where isPlacedAd reported an ad at this list position.
            final AppnextAd appnextAd = placementData.getPlacedAd(position);
            // An impression is reported on every bind, including when a row that was scrolled away
            // is bound again.
            appnextAPI.adImpression(appnextAd);
            holder.btnInstall.setVisibility(View.VISIBLE);
            holder.txtVwTitle.setText(appnextAd.getAdTitle());
            holder.txtVwMessage.setText(appnextAd.getAdDescription());
            ImageSwitcherPicasso imageSwitcherPicasso = new ImageSwitcherPicasso(parent.getContext(), holder.imgSthr);
            Picasso.with(parent.getContext()).load(appnextAd.getImageURL()).into(imageSwitcherPicasso);

            // The listener is replaced on each bind, so a recycled row reports the ad it shows now
            // rather than the ad it showed before.
            holder.btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAppNextAdSelectedListener.onAppNextAdSelected(appnextAd);
                }
            });
            view = convertView;
        } else {
            view = originalAdapter.getView(placementData.getOriginalPosition(position), convertView, parent);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Old placements are dropped first, so getCount() below is read without them and the
        // current queue is placed afresh before the list redraws.
        placementData.clearAds();
        appNextPlacer.tryPlaceAdsInRange(0, getCount(), getCount(), appnextAds);
        super.notifyDataSetChanged();
    }

    /**
     * The wrapped adapter's fast-scroll sections, in this list's positions.
     */
    @Override
    public Object[] getSections() {
        // Requires the wrapped adapter to implement SectionIndexer, or this cast and the two below
        // throw ClassCastException.
        return ((SectionIndexer) originalAdapter).getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The wrapped adapter's section start is shifted into this list's positions, so fast
        // scroll lands past any ad rows placed before it.
        return placementData.getAdjustedPosition(((SectionIndexer) originalAdapter).getPositionForSection(sectionIndex));
    }

    @Override
    public int getSectionForPosition(int position) {
        return ((SectionIndexer) originalAdapter).getSectionForPosition(placementData.getOriginalPosition(position));
    }

    /**
     * The caller's list is sorted in place. Only ads with a non-empty getVideoUrlHigh() are
     * queued, and they are appended, so callers clear the queue first when replacing it.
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
            // Requests 50 ads, and the result comes back through adListener.
            appnextAPI.loadAds(new AppnextAdRequest().setCount(50));
        }
    }

    public AppnextAPI getAppnextAPI() {
        return appnextAPI;
    }

    /**
     * Each child the switcher creates is a rounded image view that fills the frame and is
     * center-cropped, so both children look alike when it swaps between them.
     */
    private void setupImageSwitcher(final ImageSwitcher imageSwitcher) {
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imgVwPhoto = new SimpleRoundedBitmapImageView(imageSwitcher.getContext());
                imgVwPhoto.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                imgVwPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return imgVwPhoto;
            }
        });
    }

    /**
     * A listener that will report whether an AppNext ad was selected.
     */
    public interface OnAppNextAdSelectedListener {
        /**
         * This method is called when the AppNext ad in the list is selected.
         * @param appnextAd - The {@link AppnextAd} object of the ad
         */
        void onAppNextAdSelected(AppnextAd appnextAd);
    }

    /**
     * A load replaces the queue with the sorted, filtered ads and reruns placement through the
     * overridden notifyDataSetChanged; an error empties the queue and reruns placement with
     * nothing queued.
     */
    private final AppnextAPI.AppnextAdListener adListener = new AppnextAPI.AppnextAdListener() {
        @Override
        public void onAdsLoaded(ArrayList<AppnextAd> appnextAdList) {
            appnextAds.clear();
            filterList(appnextAdList);
            notifyDataSetChanged();
        }

        @Override
        public void onError(String errorString) {
            appnextAds.clear();
            notifyDataSetChanged();
        }
    };

    private class ViewHolder {
        ImageSwitcher imgSthr;
        TextView txtVwTitle;
        TextView txtVwMessage;
        Button btnInstall;
    }
}
