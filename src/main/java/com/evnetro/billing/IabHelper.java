/*
 * Wraps the Play billing service's AIDL interface. startSetup binds to it, sets mService and
 * records whether subscriptions are supported; the other calls use mService, so setup must have
 * connected first. Queries and consumes run on a new thread and post their results back through a
 * Handler made on the calling thread. A purchase flow stores its request code and listener, which
 * handleActivityResult matches and clears. Service codes are 0 and up; the helper's own codes are
 * -1000 and below, and getResponseDesc describes both.
 */
package com.evnetro.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (version 3): binds to it, reads product listings
 * and owned purchases, launches purchase flows and consumes items. Every purchase must carry a
 * signature that verifies with the app's public key (base64 X.509, RSA, SHA1withRSA): purchases that
 * do not verify are left out of the inventory and fail a purchase flow.
 */
public class IabHelper {

    /**
     * Codes 0 and up come from the billing service; the negative codes are this helper's own and
     * stay at -1000 or below, which getResponseDesc relies on to tell the two kinds apart.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Each helper code has its text at index -1000 - code of HELPER_DESCRIPTIONS, so -1003 is
     * entry 3; a new code needs its text at the matching index.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Indexed by the service code itself, so entry 7 reads "7:Item Already Owned"; the order must
     * follow the codes.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Service Unavailable/"
            + "3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/"
            + "8:Item not owned").split("/");
    private static final String[] HELPER_DESCRIPTIONS = ("-1000:Error/-1001:Remote exception/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/"
            + "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/"
            + "-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available").split("/");

    /**
     * The application context, so holding it and binding the service through it keeps no activity
     * alive.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Null until onServiceConnected runs and again after a disconnect; every call through it
     * depends on setup having connected.
     */
    private IInAppBillingService mService;
    /**
     * Set only when in-app billing checks OK; otherwise it stays false, so subscription queries
     * are skipped and subscription flows fail with -1009.
     */
    private boolean mSubscriptionsSupported;

    /**
     * These two fields hold the one purchase flow in progress; launching another flow overwrites
     * them.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds to the billing service. Where no service answers the bind intent, the listener hears
     * at once that billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // Subscriptions are checked only when in-app billing is supported, and the
                    // setup result carries the in-app response alone.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
                                ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    }
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The system calls onServiceConnected again if the service comes back, and that
                // sets this field once more.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // An empty answer means no Play Store billing service is installed, so the listener gets
        // code 3 at once and nothing is bound.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Loads one product's listing off the main thread; the listener gets null when it cannot be had.
     */
    public void querySkuDetailsAsync(final String sku, final String itemType, final OnSkuDetailsLoadedListener listener) {
        // Built on the calling thread, so the result comes back on that thread; that thread needs
        // a Looper, or the Handler constructor throws.
        final Handler handler = new Handler();
        new Thread(() -> {
            List<SkuDetails> details = new ArrayList<>();
            try {
                // Wrapped in an ArrayList because querySkuDetails stores the list with
                // putStringArrayList.
                querySkuDetails(itemType, new ArrayList<>(Collections.singletonList(sku)), details);
            } catch (RemoteException | JSONException e) {
                Log.e(TAG, "querySkuDetailsAsync: ", e);
            }
            // An error code, an exception or an unknown SKU each leaves details empty, so all
            // three reach the listener as null.
            final SkuDetails result = details.isEmpty() ? null : details.get(0);
            handler.post(() -> listener.onSkuDetailsLoaded(result));
        }).start();
    }

    /**
     * Loads the owned purchases of both item types (and, when asked, the owned products' listings)
     * off the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        final Handler handler = new Handler();
        new Thread(() -> {
            // Filled in place; when a later step fails, the listener still gets whatever was added
            // before it, together with the error result.
            final Inventory inventory = new Inventory();
            int response;
            try {
                response = queryPurchases(inventory, ITEM_TYPE_INAPP, querySkuDetails);
                // Subscriptions are read only after in-app purchases succeed, so the result
                // carries the last response that was read.
                if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                    response = queryPurchases(inventory, ITEM_TYPE_SUBS, querySkuDetails);
                }
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            } catch (JSONException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
            final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Inventory refresh successful." : "Error refreshing inventory.");
            handler.post(() -> listener.onQueryInventoryFinished(result, inventory));
        }).start();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    private void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener) {
        // Before setup has finished the flag is still false, so a subscription flow fails here
        // with -1009.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, null), null);
            return;
        }
        try {
            // The empty string is passed as the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, "");
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only once a buy intent exists, so handleActivityResult ignores results for
            // flows that never started.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result comes back to the activity's onActivityResult under this request code,
            // and the activity must pass it on to handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clears the listener stored above, so a later result with the same request code is
            // not matched to this failed flow.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, null), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, null), null);
        }
    }

    /**
     * Finishes a purchase flow this helper launched; returns false for any other result. The
     * purchase is handed on only when its signature verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is taken and cleared before any callback, so each flow is reported at most
        // once.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // For example, RESULT_OK with response 7 takes the second branch and reports 7;
        // RESULT_CANCELED reports -1005 whatever the response; any other result code reports
        // -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            // Null purchase data or a null signature fails to verify here, so the listener gets
            // -1003.
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, null), null);
                return true;
            }
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, null), null);
        }
        return true;
    }

    /**
     * Consumes an owned item off the main thread, so that it can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final Handler handler = new Handler();
        new Thread(() -> {
            int response;
            try {
                // The service's code is passed on as it stands; any code except 0 is reported as
                // an error for the SKU.
                response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            }
            final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
            handler.post(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    /**
     * "code:description" for a billing service response code or one of this helper's codes.
     */
    public static String getResponseDesc(int code) {
        // For example, -1003 gives index 3, which is "-1003:Purchase signature verification
        // failed", and -1012 gives index 12, which lies past the ten entries, so it reads
        // "-1012:Unknown IAB Helper Error". Codes from -999 to -1, and codes 9 and up, read
        // "code:Unknown".
        if (code <= -1000) {
            int index = -1000 - code;
            return index < HELPER_DESCRIPTIONS.length ? HELPER_DESCRIPTIONS[index] : code + ":Unknown IAB Helper Error";
        }
        return code >= 0 && code < RESPONSE_DESCRIPTIONS.length ? RESPONSE_DESCRIPTIONS[code] : code + ":Unknown";
    }

    private int queryPurchases(Inventory inventory, String itemType, boolean querySkuDetails)
            throws RemoteException, JSONException {
        ArrayList<String> ownedSkus = new ArrayList<>();
        String continueToken = null;
        // Owned items arrive in pages, and each page may carry a continuation token for the next
        // one; the loop stops when the token is null or empty.
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Returning mid-loop leaves the purchases from earlier pages in the inventory.
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchaseDataList == null || signatureList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                // Signature i belongs to purchase data i.
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    // A JSONException here ends the whole query and reaches the caller as -1002.
                    Purchase purchase = new Purchase(purchaseDataList.get(i));
                    inventory.addPurchase(purchase);
                    ownedSkus.add(purchase.getSku());
                } else {
                    Log.w(TAG, "Purchase signature verification failed; the purchase is left out.");
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));

        // Listings are fetched once, after all pages, for every owned SKU of this type; their
        // response becomes the method's result.
        if (querySkuDetails && !ownedSkus.isEmpty()) {
            List<SkuDetails> details = new ArrayList<>();
            int response = querySkuDetails(itemType, ownedSkus, details);
            for (SkuDetails skuDetails : details) {
                inventory.addSkuDetails(skuDetails);
            }
            return response;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, ArrayList<String> skus, List<SkuDetails> result)
            throws RemoteException, JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = getResponseCode(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
        if (detailsList == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            // One malformed entry throws JSONException, and the entries before it stay in result.
            result.add(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * The service leaves the code out when it is OK.
     */
    private static int getResponseCode(Bundle bundle) {
        // A bundle without RESPONSE_CODE, or a null bundle, gives 0; casting to Number accepts
        // both an Integer and a Long value.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    /**
     * True only when the signature verifies over the purchase JSON with the app's public key. An
     * empty or malformed key, data or signature never verifies.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded again on every call.
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // getBytes uses the platform's default charset.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.w(TAG, "verifyPurchase: " + e);
            return false;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnSkuDetailsLoadedListener {
        void onSkuDetailsLoaded(SkuDetails skuDetails);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * The purchase is null for every result except success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        /**
         * Runs on the thread that called consumeAsync and receives the same Purchase that was
         * passed in.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
