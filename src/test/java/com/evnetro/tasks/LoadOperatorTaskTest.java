/*
 * Runs LoadOperatorTask for SIM slot 0 with SDK_INT forced to KitKat, and checks that its listener
 * receives the slot together with the first word of the SIM operator name.
 */
package com.evnetro.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoadOperatorTaskTest {

    /**
     * SDK_INT is a static field changed by reflection, so its real value is saved here and
     * restored after each test; otherwise later tests in the same process would see KitKat.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void reportsTheSlotAndTheFirstWordOfItsSimOperatorName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // "Foo Mobile" is set so that the expected first word, "Foo", differs from the full name.
        shadowOf(context.getSystemService(android.telephony.TelephonyManager.class)).setSimOperatorName("Foo Mobile");
        // A single-SIM KitKat phone (the app runs from API 16): slot 0 is the platform's manager.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        // An array lets the anonymous listener write results that the test method can read
        // afterwards.
        final Object[] reported = new Object[2];
        LoadOperatorTask task = new LoadOperatorTask(context);
        task.setOnLoadOperatorFinishedListener(new LoadOperatorTask.OnLoadOperatorFinishedListener() {
            @Override
            public void onLoadOperator(Integer slot, String operator) {
                reported[0] = slot;
                reported[1] = operator;
            }
        });

        // get() waits only for the background work; the listener is called on the main thread, so
        // the main looper is idled before checking.
        task.execute(0).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, reported[0]);
        assertEquals("Foo", reported[1]);
    }
}
