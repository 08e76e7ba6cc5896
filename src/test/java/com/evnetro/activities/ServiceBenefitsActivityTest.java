/*
 * Two tests of ServiceBenefitsActivity's subscribe button. The first sets the premium preferences
 * on, installs PaidBilling, and sends the activity a purchase result whose signature fails; it
 * then checks that a refresh turns the premium preferences off, and that an inventory query
 * returns no purchase for the emergency pack either. The second, for a number with country code
 * 351, checks that subscribing shows a dialog and writes "true" under the user's full number at
 * the firebase_url interest path.
 */
package com.evnetro.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evnetro.R;
import com.evnetro.billing.Purchase;
import com.evnetro.billing.SkuDetails;
import com.evnetro.controllers.PremiumController;
import com.evnetro.controllers.PremiumManager;
import com.evnetro.preferences.Preferences;
import com.evnetro.testing.PaidBilling;
import com.evnetro.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ServiceBenefitsActivityTest {

    @Test
    public void purchasesFromAPaidBillingServiceFailTheSignatureCheck() {
        // The app's start found no Play Store: billing unavailable, unpaid.
        assertFalse(PremiumManager.isSubscriptionActivated());
        // The number and both premium preferences are set first, so that turning them off later
        // can be seen.
        Preferences.putString(Preferences.Key.PHONE_COUNTRY_CODE, "55");
        Preferences.putString(Preferences.Key.PHONE_NUMBER, "11987654321");
        Preferences.putBoolean(Preferences.Key.INVERTED_CALLBACK, true);
        Preferences.putBoolean(Preferences.Key.NO_ROAMING_ENABLED, true);
        // PaidBilling is installed before the activity is built.
        PaidBilling.install();

        ServiceBenefitsActivity activity = Robolectric.buildActivity(ServiceBenefitsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.subscribe).performClick();
        shadowOf(getMainLooper()).idle();
        // The subscribe click launched an intent sender; its request code is used to deliver the
        // purchase result back.
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        // RESULT_OK carrying purchase data and a signature that fails the check; the activity
        // answers with the subscription-failed toast.
        activity.onActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", PaidBilling.purchase(PremiumController.SKU_SIMPLE_PLAN))
                .putExtra("INAPP_DATA_SIGNATURE", PaidBilling.SIGNATURE));
        assertEquals(activity.getString(R.string.error_message_subscription_failed), ShadowToast.getTextOfLatestToast());

        // PremiumManager's refresh finds the owned plan left out: unpaid, premium settings off.
        TestServer.waitUntil(() -> !Preferences.getBoolean(Preferences.Key.INVERTED_CALLBACK));
        // INVERTED_CALLBACK turning false marks that the refresh has finished.
        assertFalse(PremiumManager.isSubscriptionActivated());
        assertFalse(Preferences.getBoolean(Preferences.Key.NO_ROAMING_ENABLED));
        // and the owned emergency pack too
        final Object[] emergencyPack = {null, "not loaded"};
        // emergencyPack[1] starts as "not loaded" and becomes null only in onInventoryLoaded, so
        // the wait below ends only on a loaded inventory; onFailed changes nothing.
        new PremiumController(activity).queryInventory(new PremiumController.OnInventoryLoadedListener() {
            @Override
            public void onInventoryLoaded(Purchase purchase, SkuDetails skuDetails) {
                emergencyPack[0] = purchase;
                emergencyPack[1] = null;
            }

            @Override
            public void onFailed() {
            }
        }, PremiumController.SKU_EMERGENCY_ITEM);
        TestServer.waitUntil(() -> emergencyPack[1] == null);
        // The inventory loaded, but with no purchase for the emergency pack.
        assertNull(emergencyPack[0]);
    }

    @Test
    public void aUserOutsideBrazilRecordsInterestInTheTree() throws Exception {
        // Started here because this test writes through the server.
        TestServer.start();
        Preferences.putString(Preferences.Key.NAME, "Ana");
        Preferences.putString(Preferences.Key.PHONE_COUNTRY_CODE, "351");
        Preferences.putString(Preferences.Key.PHONE_NUMBER, "912345678");
        ServiceBenefitsActivity activity = Robolectric.buildActivity(ServiceBenefitsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.subscribe).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The key is the country code followed by the number: "351" + "912345678" =
        // "351912345678".
        URL interest = new URL(activity.getString(R.string.firebase_url) + "premium/subscriptions_interest/351912345678");
        // Polls the URL until the first token of its body reads "true".
        TestServer.waitUntil(() -> new Scanner(interest.openStream()).next().equals("true"));
    }
}
