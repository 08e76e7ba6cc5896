package com.evnetro.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appnext.appnextsdk.API.AppnextAd;

import java.util.ArrayDeque;

import org.junit.Test;

public class AppNextPlacerTest {

    @Test
    public void anAdFollowsEveryEightRowsWhileAdsAreLeft() {
        PlacementData placement = PlacementData.fromAdPositioning(8);
        AppNextPlacer placer = new AppNextPlacer(placement);
        ArrayDeque<AppnextAd> ads = ads("a", "b", "c");

        assertTrue(placer.tryPlaceAdsInRange(0, 20, 20, ads));
        assertEquals(22, placement.getAdjustedCount(20));
        assertEquals("a", placement.getPlacedAd(8).getAdTitle());
        assertEquals("b", placement.getPlacedAd(17).getAdTitle());
        assertEquals(1, ads.size());
        assertEquals(7, placement.getOriginalPosition(7));
        assertEquals(8, placement.getOriginalPosition(9));
        assertEquals(19, placement.getOriginalPosition(21));

        // placing again over the same rows (as the recycler wrapper does) fills no slot twice
        assertTrue(placer.tryPlaceAdsInRange(0, 22, 22, ads));
        assertEquals(22, placement.getAdjustedCount(20));
        assertEquals(1, ads.size());

        // a queue that runs dry stops the placement after the ads it had
        placement.clearAds();
        assertFalse(placer.tryPlaceAdsInRange(0, 20, 20, ads("d")));
        assertEquals(21, placement.getAdjustedCount(20));
        assertFalse(placement.isPlacedAd(17));
    }

    private static ArrayDeque<AppnextAd> ads(String... titles) {
        ArrayDeque<AppnextAd> ads = new ArrayDeque<>();
        for (String title : titles) {
            ads.add(new AppnextAd(title, "", "", "video", "1", "app." + title, "100"));
        }
        return ads;
    }
}
