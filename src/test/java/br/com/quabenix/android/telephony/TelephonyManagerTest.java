/*
 * Exercises TelephonyManager.Getter, and the manager it returns, against Robolectric's shadow
 * telephony service, setting SIM and network values on the shadow before each read. The first test
 * changes the build's manufacturer and SDK level; restoreSdk puts SDK_INT back after each test so
 * later tests see the real level. The other tests check fallbacks from SIM values to network
 * values and then to null.
 */
package br.com.quabenix.android.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TelephonyManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Values set on this shadow are what the device's telephony service reports in these tests.
     */
    private final ShadowTelephonyManager device = shadowOf(context.getSystemService(android.telephony.TelephonyManager.class));
    /**
     * Captured when the test instance is built, before any test changes the level.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void getterFallsBackInItsOrderOnADeviceOfNeitherMaker() throws Exception {
        // With the default build, slot 1 yields the Lollipop manager.
        assertEquals(LollipopTelephonyManager.class, TelephonyManager.Getter.get(context, 1).getClass());
        // A single-SIM build of either maker is not their dual-SIM phone.
        ShadowBuild.setManufacturer("samsung");
        // Neither manufacturer string changes the class chosen here.
        assertEquals(LollipopTelephonyManager.class, TelephonyManager.Getter.get(context, 1).getClass());
        ShadowBuild.setManufacturer("motorola");
        assertEquals(LollipopTelephonyManager.class, TelephonyManager.Getter.get(context, 1).getClass());

        // At KITKAT, slot 0 yields the plain manager, while slot 1 throws IllegalStateException
        // carrying EXCEPTION_MESSAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        assertEquals(AndroidTelephonyManager.class, TelephonyManager.Getter.get(context, 0).getClass());
        try {
            TelephonyManager.Getter.get(context, 1);
            fail();
        } catch (IllegalStateException e) {
            assertEquals(TelephonyManager.EXCEPTION_MESSAGE, e.getMessage());
        }
    }

    @Test
    public void mccAndMncComeFromTheSimOperatorElseTheNetworkOperator() {
        TelephonyManager manager = TelephonyManager.Getter.get(context);
        // "72405" splits into MCC "724" and MNC "05", whose int form is 5.
        device.setSimOperator("72405");
        device.setNetworkOperator("310260");
        assertEquals("724", manager.getMCC());
        assertEquals("05", manager.getMNC());
        assertEquals(5, manager.getMNC_asInt());

        // A blank SIM operator counts as absent, so "310260" is used instead: MCC 310 and the
        // three-digit MNC "260".
        device.setSimOperator(" ");
        assertEquals(310, manager.getMCC_asInt());
        assertEquals("260", manager.getMNC());

        // With both operators absent, the MCC is null and the MNC's int form is 0.
        device.setNetworkOperator("");
        assertNull(manager.getMCC());
        assertEquals(0, manager.getMNC_asInt());
    }

    @Test
    public void carrierNameIsTheSimNameElseTheNetworkNameAndIsPreparedUpToASpaceOrBar() {
        TelephonyManager manager = TelephonyManager.Getter.get(context);
        // The raw name is kept whole, while the prepared name is cut at the first bar or space,
        // whichever comes first.
        device.setSimOperatorName("Vivo|Claro");
        device.setNetworkOperatorName("Oi");
        assertEquals("Vivo|Claro", manager.getCarrierName());
        assertEquals("Vivo", manager.getPreparedCarrierName());

        // Here the space comes before the bar, giving "Foo".
        device.setSimOperatorName("Foo Mobile|X");
        assertEquals("Foo", manager.getPreparedCarrierName());

        // A blank SIM name falls back to the network name, and a name without a space or bar is
        // prepared unchanged.
        device.setSimOperatorName(" ");
        assertEquals("Oi", manager.getCarrierName());
        assertEquals("Oi", manager.getPreparedCarrierName());

        // With both names empty, the raw and the prepared name are null.
        device.setNetworkOperatorName("");
        assertNull(manager.getCarrierName());
        assertNull(manager.getPreparedCarrierName());
    }
}
