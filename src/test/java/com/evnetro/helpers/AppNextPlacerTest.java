/*
 * Checks how AppNextPlacer splices AppnextAd rows into a list through PlacementData, and how
 * AppNextAdapter does the same around an ordinary ListAdapter. The first test drives the placer
 * directly with an ad queue and reads the adjusted-to-original position mapping back from
 * PlacementData. The second goes through the adapter, which takes its ads from filterList and
 * exposes the merged count, the views and the row ids.
 */
package com.evnetro.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.evnetro.R;
import com.evnetro.adapters.AppNextAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppNextPlacerTest {

    @Test
    public void anAdFollowsEveryEightRowsWhileAdsAreLeft() {
        // With positioning 8, an ad follows each run of eight content rows, so the ad slots land
        // at adjusted positions 8 and 17 (eight rows, an ad, eight more rows, an ad).
        PlacementData placement = PlacementData.fromAdPositioning(8);
        AppNextPlacer placer = new AppNextPlacer(placement);
        ArrayDeque<AppnextAd> ads = ads("a", "b", "c");

        // 20 rows give two slots, at 8 and 17, so the count becomes 22 and only "a" and "b" leave
        // the queue; "c" stays. True means no slot in the range was left without an ad.
        assertTrue(placer.tryPlaceAdsInRange(0, 20, 20, ads));
        assertEquals(22, placement.getAdjustedCount(20));
        assertEquals("a", placement.getPlacedAd(8).getAdTitle());
        assertEquals("b", placement.getPlacedAd(17).getAdTitle());
        assertEquals(1, ads.size());
        // Adjusted 7 comes before any ad and keeps its index; adjusted 9 has one ad before it (9 -
        // 1 = 8); adjusted 21 has two (21 - 2 = 19).
        assertEquals(7, placement.getOriginalPosition(7));
        assertEquals(8, placement.getOriginalPosition(9));
        assertEquals(19, placement.getOriginalPosition(21));

        // placing again over the same rows (as the recycler wrapper does) fills no slot twice
        assertTrue(placer.tryPlaceAdsInRange(0, 22, 22, ads));
        assertEquals(22, placement.getAdjustedCount(20));
        assertEquals(1, ads.size());

        // a queue that runs dry stops the placement after the ads it had
        placement.clearAds();
        // After clearAds, the one-ad queue fills slot 8 only, so slot 17 stays empty, the call
        // reports false and the count is 20 + 1 = 21.
        assertFalse(placer.tryPlaceAdsInRange(0, 20, 20, ads("d")));
        assertEquals(21, placement.getAdjustedCount(20));
        assertFalse(placement.isPlacedAd(17));
    }

    @Test
    public void theListWrapperPlacesTheBestPaidAdFirstAndGivesRowIdsPastItsAds() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> rows = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        for (int i = 0; i < 20; i++) {
            rows.add("row " + i);
        }
        AppNextAdapter adapter = new AppNextAdapter(context, "placement", rows, null);
        // The ads arrive with revenue rates 1, 3 and 2, yet the first slot shows the rate-3 ad, so
        // the adapter places ads by revenue rate, highest first.
        adapter.filterList(new ArrayList<>(Arrays.asList(ad("low", "1"), ad("high", "3"), ad("mid", "2"))));
        adapter.notifyDataSetChanged();

        assertEquals(22, adapter.getCount());
        View first = adapter.getView(8, null, new FrameLayout(context));
        assertEquals("high", ((TextView) first.findViewById(R.id.txt_vw_name)).getText().toString());
        // Ad rows have no row id; content rows give the wrapped ArrayAdapter's id, which is the
        // original position (9 maps to 8, 21 maps to 19).
        assertEquals(AdapterView.INVALID_ROW_ID, adapter.getItemId(8));
        assertEquals(8, adapter.getItemId(9));
        assertEquals(19, adapter.getItemId(21));
    }

    /**
     * The fifth argument carries the revenue rate that the adapter ranks by; the icon is a file
     * URL built from the title.
     */
    private static AppnextAd ad(String title, String revenueRate) {
        return new AppnextAd(title, "", "file:///" + title + ".png", "video", revenueRate, "app." + title, "100");
    }

    /**
     * Every queued ad gets the same rate "1" and no icon, so only its title tells it apart.
     */
    private static ArrayDeque<AppnextAd> ads(String... titles) {
        ArrayDeque<AppnextAd> ads = new ArrayDeque<>();
        for (String title : titles) {
            ads.add(new AppnextAd(title, "", "", "video", "1", "app." + title, "100"));
        }
        return ads;
    }
}
