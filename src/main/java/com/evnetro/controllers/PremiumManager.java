/*
 * Keeps app-wide, static subscription state filled from the billing inventory through a single
 * PremiumController. init must run first with a Context: it stores the context, builds the
 * controller and starts the first inventory query, and refresh repeats that query. When the
 * inventory arrives, the plan's purchase and details are stored and subscribed is recomputed.
 * Premium-only preferences are then switched off if the user is not subscribed, and a broadcast
 * announces the result. The static getters return whatever the last successful load left, which is
 * false or null before any load.
 */
package com.evnetro.controllers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.i18n.phonenumbers.Phonenumber;
import com.evnetro.billing.IabHelper;
import com.evnetro.billing.Purchase;
import com.evnetro.billing.SkuDetails;
import com.evnetro.helpers.UserManager;
import com.evnetro.preferences.Preferences;

public class PremiumManager {

    public static final String ACTION_SUBSCRIPTION_LOADED = "com.evnetro.controllers.SubscriptionLoaded";
    public static final String EXTRA_SUBSCRIBED = "subscribed";

    /**
     * Written by onSkuDetailsLoadedListener when SKU details arrive; null until then.
     */
    public static SkuDetails emergencyPackDetails;
    private static final String TAG = "PremiumManager";

    private static PremiumController premiumController;
    private static Context context;

    private static boolean subscribed = false;
    private static Purchase subscriptionItem;
    private static SkuDetails subscriptionDetails;

    private static PremiumController.OnInventoryLoadedListener onSubscriptionLoadedListener = new PremiumController.OnInventoryLoadedListener() {
        @Override
        public void onInventoryLoaded(Purchase purchase, SkuDetails skuDetails) {
            subscriptionItem = purchase;
            subscriptionDetails = skuDetails;
            // isPurchaseValid treats a null purchase as not subscribed.
            subscribed = isPurchaseValid(purchase);
            checkPremiumResources();

            // Receivers registered for ACTION_SUBSCRIPTION_LOADED read EXTRA_SUBSCRIBED. The
            // broadcast goes out after the fields above are updated, so getters called from a
            // receiver see the new values.
            Intent broadcastIntent = new Intent(ACTION_SUBSCRIPTION_LOADED);
            broadcastIntent.putExtra(EXTRA_SUBSCRIBED, subscribed);
            context.sendBroadcast(broadcastIntent);
        }

        // A failed query keeps the previous state and sends no broadcast.
        @Override
        public void onFailed() {
        }
    };

    private static IabHelper.OnSkuDetailsLoadedListener onSkuDetailsLoadedListener = new IabHelper.OnSkuDetailsLoadedListener() {
        @Override
        public void onSkuDetailsLoaded(SkuDetails skuDetails) {
            emergencyPackDetails = skuDetails;
        }
    };

    public static void init(Context context) {
        PremiumManager.context = context;
        premiumController = new PremiumController(context);
        premiumController.queryInventory(onSubscriptionLoadedListener, PremiumController.SKU_SIMPLE_PLAN);
    }

    /**
     * Calling this before init leaves premiumController null; the resulting exception is caught
     * and logged, and nothing is loaded.
     */
    public static void refresh() {
        try {
            premiumController.queryInventory(onSubscriptionLoadedListener, PremiumController.SKU_SIMPLE_PLAN);
        } catch (Exception e) {
            Log.e(TAG, "refresh: ", e);
        }
    }

    /**
     * Both checks depend only on the stored phone number and return true only when one is present
     * with country code 55.
     */
    public static boolean isEmergencyPackAllowed() {
        Phonenumber.PhoneNumber phoneNumber = UserManager.getPhoneNumber();
        return phoneNumber != null && phoneNumber.getCountryCode() == 55;
    }

    public static boolean isPremiumPlanAllowed() {
        Phonenumber.PhoneNumber phoneNumber = UserManager.getPhoneNumber();
        return phoneNumber != null && phoneNumber.getCountryCode() == 55;
    }

    public static boolean isSubscriptionActivated() {
        return subscribed;
    }

    public static Purchase getSubscriptionItem() {
        return subscriptionItem;
    }

    public static SkuDetails getSubscriptionDetails() {
        return subscriptionDetails;
    }

    /**
     * Resets the two premium options only when the user is not subscribed; a subscribed user's
     * settings are left as they are.
     */
    private static void checkPremiumResources() {
        if (!subscribed) {
            Preferences.putBoolean(Preferences.Key.INVERTED_CALLBACK, false);
            Preferences.putBoolean(Preferences.Key.NO_ROAMING_ENABLED, false);
        }
    }

    // Purchase state 0 means purchased
    private static boolean isPurchaseValid(Purchase purchase) {
        return purchase != null && purchase.getPurchaseState() == 0;
    }
}
