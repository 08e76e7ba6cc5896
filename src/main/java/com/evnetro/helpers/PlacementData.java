package com.evnetro.helpers;

import com.appnext.appnextsdk.API.AppnextAd;

import java.util.TreeMap;

/**
 * Where the ads sit in a list of rows. Positions are those of the list with the ads in it, except
 * original positions, which count the wrapped adapter's rows only. There is one ad slot after
 * every interval rows: positions interval, 2 * interval + 1, 3 * interval + 2 and so on.
 */
public class PlacementData {

    private int interval;
    private final TreeMap<Integer, AppnextAd> placedAds = new TreeMap<>();

    private PlacementData(int interval) {
        this.interval = interval;
    }

    public static PlacementData fromAdPositioning(int interval) {
        return new PlacementData(interval);
    }

    /**
     * Slots placed from then on follow the new interval.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * True for an ad slot that holds no ad yet.
     */
    public boolean shouldPlaceAd(int position) {
        return (position + 1) % (interval + 1) == 0 && !placedAds.containsKey(position);
    }

    /**
     * The first ad slot after the position.
     */
    public int nextInsertionPosition(int position) {
        return ((position + 1) / (interval + 1) + 1) * (interval + 1) - 1;
    }

    public void placeAd(int position, AppnextAd ad) {
        placedAds.put(position, ad);
    }

    public boolean isPlacedAd(int position) {
        return placedAds.containsKey(position);
    }

    public AppnextAd getPlacedAd(int position) {
        return placedAds.get(position);
    }

    /**
     * The wrapped adapter's row at the position: the position less the ads before it.
     */
    public int getOriginalPosition(int position) {
        return position - placedAds.headMap(position).size();
    }

    /**
     * The position of the wrapped adapter's row: each ad at or before it moves it down one.
     */
    public int getAdjustedPosition(int originalPosition) {
        int position = originalPosition;
        for (int adPosition : placedAds.keySet()) {
            if (adPosition <= position) {
                position++;
            }
        }
        return position;
    }

    /**
     * The rows plus the ads that have a row after them.
     */
    public int getAdjustedCount(int originalCount) {
        int count = originalCount;
        for (int adPosition : placedAds.keySet()) {
            if (getOriginalPosition(adPosition) < originalCount) {
                count++;
            }
        }
        return count;
    }

    public void clearAds() {
        placedAds.clear();
    }
}
