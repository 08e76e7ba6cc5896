/*
 * Wraps the in-app billing helper for two products, a one-time emergency item and a subscription
 * plan, and hands it each query or purchase once billing setup has succeeded. Every public entry
 * point except consumeEmergencyPackage checks the shared started flag. If the flag is set, it
 * calls the helper at once; otherwise it starts setup and repeats the call only when setup
 * succeeds, so a failed setup ends the request without calling the caller's listener. Purchase
 * results come back through handleActivityResult, which the host Activity must feed. A bought
 * subscription is recorded on the server in two steps, saveSubscription then claimSubscription,
 * with progress and toasts shown on the given activity.
 */
package com.evnetro.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.quabenix.support.view.BaseActivity;

import com.evnetro.R;
import com.evnetro.billing.IabHelper;
import com.evnetro.billing.IabResult;
import com.evnetro.billing.Inventory;
import com.evnetro.billing.Purchase;
import com.evnetro.billing.SkuDetails;
import com.evnetro.network.PremiumApi;
import com.evnetro.network.PremiumService;
import com.evnetro.preferences.Preferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PremiumController {

    /**
     * Product ids passed to the billing helper: the emergency item is queried with the "inapp"
     * item type and the plan with "subs".
     */
    public static final String SKU_EMERGENCY_ITEM = "emergency_item";
    public static final String SKU_SIMPLE_PLAN = "passaporte_lucy";

    public static final int SUBSCRIPTION_MINUTES = 30;
    private static final String TAG = "PremiumController";
    private static final int REQUEST_SIMPLE_PLAN_FLOW = 10001;
    private static final int REQUEST_EMERGENCY_PACKAGE_FLOW = 10001;
    /**
     * Host passed to the purchase flows; only the Activity constructor sets it.
     */
    private Activity activity;
    private IabHelper iabHelper;
    /**
     * Set to true by onIabSetupFinishedListener after a successful setup and never reset; each
     * method that checks it uses it to decide whether setup must run first.
     */
    private boolean started = false;
    /**
     * Every setup callback below calls this one first, so the flag is updated the same way
     * whichever request started setup.
     */
    private IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            if (result.isSuccess()) {
                started = true;
            }
        }
    };

    public PremiumController(Activity activity) {
        this.activity = activity;
        this.iabHelper = new IabHelper(activity, activity.getString(R.string.base64_key));
    }

    /**
     * Builds a controller without an Activity, as PremiumManager does for its inventory queries;
     * activity stays null here.
     */
    public PremiumController(Context context) {
        this.iabHelper = new IabHelper(context, context.getString(R.string.base64_key));
    }

    /**
     * Loads SKU details for the emergency item; the listener gets them asynchronously, and if
     * setup fails it is never called.
     */
    public void queryEmergencyPackDetails(final IabHelper.OnSkuDetailsLoadedListener listener) {
        if (started) {
            iabHelper.querySkuDetailsAsync(SKU_EMERGENCY_ITEM, "inapp", listener);
        } else {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // Runs the shared listener first, so started is already true when the query
                    // goes out and later calls skip setup.
                    onIabSetupFinishedListener.onIabSetupFinished(result);
                    if (result.isSuccess()) {
                        iabHelper.querySkuDetailsAsync(SKU_EMERGENCY_ITEM, "inapp", listener);
                    }
                }
            });
        }
    }

    /**
     * Same setup-first pattern as queryEmergencyPackDetails, but for the plan, queried as a
     * subscription.
     */
    public void querySimplePlanDetails(final IabHelper.OnSkuDetailsLoadedListener listener) {
        if (started) {
            iabHelper.querySkuDetailsAsync(SKU_SIMPLE_PLAN, "subs", listener);
        } else {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    onIabSetupFinishedListener.onIabSetupFinished(result);
                    if (result.isSuccess()) {
                        iabHelper.querySkuDetailsAsync(SKU_SIMPLE_PLAN, "subs", listener);
                    }
                }
            });
        }
    }

    /**
     * Registers the current user as premium on the server, then claims the purchase only when that
     * succeeds. The loading indicator stays up across both calls, and each outcome dismisses it.
     * The limit and failure cases end with their own toast and skip the claim.
     */
    public void saveSubscription(final Purchase purchase, final BaseActivity baseActivity) {
        baseActivity.showLoading();

        final PremiumService premiumService = new PremiumService(baseActivity);
        premiumService.addCurrentUserAsPremium(new PremiumService.PremiumResultListener() {
            @Override
            public void onAddPremiumSuccess() {
                claimSubscription(premiumService, purchase, baseActivity);
            }

            @Override
            public void onLimitExceeded() {
                baseActivity.dismissLoading();
                baseActivity.showToast(R.string.error_message_subscription_limit);
            }

            @Override
            public void onFailed() {
                baseActivity.dismissLoading();
                baseActivity.showToast(R.string.error_message_subscription_failed);
            }
        });
    }

    /**
     * Sends the purchase to the server. Success clears the SUBSCRIPTION_PENDING preference and
     * failure sets it, so the stored flag records whether the last claim went through.
     */
    public void claimSubscription(PremiumService premiumService, Purchase purchase, final BaseActivity baseActivity) {
        premiumService.claimSubscription(purchase, new Callback<PremiumApi.ClaimResponse>() {
            @Override
            public void success(PremiumApi.ClaimResponse claimResponse, Response response) {
                Preferences.putBoolean(Preferences.Key.SUBSCRIPTION_PENDING, false);
                baseActivity.dismissLoading();
                baseActivity.showToast(R.string.message_subscription_success);
            }

            @Override
            public void failure(RetrofitError error) {
                Preferences.putBoolean(Preferences.Key.SUBSCRIPTION_PENDING, true);
                baseActivity.dismissLoading();
                baseActivity.showToast(R.string.error_message_subscription_limit);
            }
        });
    }

    /**
     * Looks up the user's purchase and the details for one product id, running setup first when
     * needed; PremiumManager passes SKU_SIMPLE_PLAN.
     */
    public void queryInventory(final OnInventoryLoadedListener onInventoryLoadedListener, final String product) {
        if (started) {
            launchQueryInventory(onInventoryLoadedListener, product);
        } else {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    onIabSetupFinishedListener.onIabSetupFinished(result);
                    if (result.isSuccess()) {
                        launchQueryInventory(onInventoryLoadedListener, product);
                    }
                }
            });
        }
    }

    private void launchQueryInventory(final OnInventoryLoadedListener onInventoryLoadedListener, final String product) {
        try {
            // Passes true, and on success reads both the purchase and the SKU details for product
            // out of the returned inventory; a failed query reaches the caller as onFailed.
            iabHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure()) {
                        onInventoryLoadedListener.onFailed();
                    } else {
                        Purchase simplePlan = inventory.getPurchase(product);
                        SkuDetails details = inventory.getSkuDetails(product);
                        onInventoryLoadedListener.onInventoryLoaded(simplePlan, details);
                    }
                }
            });
        } catch (Exception e) {
            // If the helper throws instead, the error is only logged, and neither listener method
            // is called.
            Log.e(TAG, "launchQueryInventory: ", e);
        }
    }

    /**
     * Starts the subscription purchase flow for the plan; the outcome reaches listener only after
     * handleActivityResult is fed the flow's result.
     */
    public void subscribeInitialPlan(final IabHelper.OnIabPurchaseFinishedListener listener) {
        if (started) {
            launchSubscriptionInitialPlan(listener);
        } else {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    onIabSetupFinishedListener.onIabSetupFinished(result);
                    if (result.isSuccess()) {
                        launchSubscriptionInitialPlan(listener);
                    }
                }
            });
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult; it hands the result to the helper,
     * which completes the pending purchase flow and calls its listener.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the one-time purchase flow for the emergency item, with the same setup-first pattern.
     */
    public void purchaseEmergencyPackage(final IabHelper.OnIabPurchaseFinishedListener listener) {
        if (started) {
            launchPurchaseEmergencyPackage(listener);
        } else {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    onIabSetupFinishedListener.onIabSetupFinished(result);
                    if (result.isSuccess()) {
                        launchPurchaseEmergencyPackage(listener);
                    }
                }
            });
        }
    }

    /**
     * Consumes a bought emergency item, so it is no longer owned and can be purchased again.
     * Unlike the other public calls, it neither checks started nor runs setup.
     */
    public void consumeEmergencyPackage(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        iabHelper.consumeAsync(purchase, listener);
    }

    private void launchPurchaseEmergencyPackage(final IabHelper.OnIabPurchaseFinishedListener listener) {
        iabHelper.launchPurchaseFlow(activity, SKU_EMERGENCY_ITEM, REQUEST_EMERGENCY_PACKAGE_FLOW, listener);
    }

    /**
     * Exceptions from the subscription flow are logged and swallowed, so the listener is not
     * called for them.
     */
    private void launchSubscriptionInitialPlan(final IabHelper.OnIabPurchaseFinishedListener listener) {
        try {
            iabHelper.launchSubscriptionPurchaseFlow(activity, SKU_SIMPLE_PLAN, REQUEST_SIMPLE_PLAN_FLOW, listener);
        } catch (Exception e) {
            Log.e(TAG, "launchSubscriptionInitialPlan: ", e);
        }
    }

    /**
     * Result of queryInventory: onInventoryLoaded carries the product's purchase and details on
     * success, and onFailed reports a failed query.
     */
    public interface OnInventoryLoadedListener {
        void onInventoryLoaded(Purchase purchase, SkuDetails skuDetails);

        void onFailed();
    }
}
