/*
 * Checks that CountryCodesLoader returns a country list sorted by name that holds Brazil exactly
 * once, with calling code 55, and that getDefaultPosition points at the entry for the device
 * locale's region.
 */
package com.evnetro.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnetro.models.CountryCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryCodesLoaderTest {

    @Test
    @Config(qualifiers = "pt-rBR")
    public void listsEachCountryOnceSortedWithTheDeviceCountryAsDefault() {
        CountryCodesLoader loader = new CountryCodesLoader(RuntimeEnvironment.getApplication());
        List<CountryCode> codes = loader.loadInBackground();

        // The loop counts matches instead of stopping at the first, so a duplicate Brazil entry
        // would fail the final check.
        int brazil = 0;
        for (int i = 0; i < codes.size(); i++) {
            if ("BR".equals(codes.get(i).getAlpha2())) {
                brazil++;
                assertEquals(55, codes.get(i).getCalling());
                assertEquals(i, loader.getDefaultPosition());
            }
            if (i > 0) {
                // Names must not decrease in plain String order, so equal neighbours are allowed.
                assertTrue(codes.get(i - 1).getName().compareTo(codes.get(i).getName()) <= 0);
            }
        }
        assertEquals(1, brazil);
    }
}
