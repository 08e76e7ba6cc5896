/*
 * Hands queued native ads to a PlacementData, one per position it marks for an ad. PlacementData
 * decides the positions and keeps the ads; the deque is used up as ads are placed.
 */
package com.evnetro.helpers;

import com.appnext.appnextsdk.API.AppnextAd;

import java.util.ArrayDeque;

public class AppNextPlacer {

    private final PlacementData placementData;

    public AppNextPlacer(PlacementData placementData) {
        this.placementData = placementData;
    }

    public boolean tryPlaceAdsInRange(int rangeStart, int oldItemCount, int newItemCount, ArrayDeque<AppnextAd> nativeAds) {
        int rangeEnd = oldItemCount - 1;

        int originalPosition = rangeStart;
        // Stops at the range end, when nextInsertionPosition returns -1, or at newItemCount.
        while (originalPosition <= rangeEnd && originalPosition != -1 && originalPosition < newItemCount) {
            if (placementData.shouldPlaceAd(originalPosition)) {
                boolean adPlaced = tryPlaceAd(originalPosition, nativeAds);
                if (!adPlaced) {
                    // Ads already placed stay placed when the queue runs dry.
                    return false;
                }
                // Each placed ad widens the scanned range by one.
                rangeEnd++;
            }
            originalPosition = placementData.nextInsertionPosition(originalPosition);
        }

        return true;
    }

    private boolean tryPlaceAd(int position, ArrayDeque<AppnextAd> nativeAds) {
        AppnextAd ad = nativeAds.poll();
        if (ad == null) {
            return false;
        }
        placementData.placeAd(position, ad);
        return true;
    }
}
