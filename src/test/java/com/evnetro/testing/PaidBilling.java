/*
 * Makes binding to the in-app billing service return this stub. install() registers a resolvable
 * service for the billing bind intent and gives Robolectric the binder to hand back. Every call
 * reports response code 0. getPurchases returns one purchase for each type: the plan for "subs"
 * and the emergency item for any other type, each paired with SIGNATURE. getSkuDetails returns no
 * details, and getBuyIntent returns an empty intent. install has to run before the app binds,
 * since binding is resolved through the shadows it sets up.
 */
package com.evnetro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.evnetro.controllers.PremiumController;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** A Play Store, for tests only, that reports the plan and the emergency pack owned, signed with some other key. */
public final class PaidBilling extends IInAppBillingService.Stub {

    /**
     * The same signature goes with every purchase returned by getPurchases.
     */
    public static final String SIGNATURE = "c2lnbmVkIGJ5IHNvbWVvbmUgZWxzZQ==";

    /** Makes the billing service that the app binds to this one. */
    public static void install() {
        Application application = RuntimeEnvironment.getApplication();
        // The intent matches on both action and package, so the app's bind intent has to name the
        // same package to resolve here.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo billing = new ResolveInfo();
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "BillingService";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, billing);
        // Each install hands out a new PaidBilling as the bound binder.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), new PaidBilling());
    }

    public static String purchase(String sku) {
        // Builds the purchase JSON for a sku; for example, purchase("x") has productId "x",
        // purchaseState 0 and purchaseToken "t-x".
        return "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t-" + sku + "\"}";
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // 0 is the billing API's OK response code, so billing counts as supported for every API
        // version and type.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        // An empty list means no sku gets a price or title.
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Bundle answer = new Bundle();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Any type other than "subs" is answered with the emergency item.
        String sku = type.equals("subs") ? PremiumController.SKU_SIMPLE_PLAN : PremiumController.SKU_EMERGENCY_ITEM;
        Bundle answer = new Bundle();
        // The data and signature lists are parallel: entry i of one goes with entry i of the
        // other, so both hold exactly one element.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(purchase(sku))));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList(SIGNATURE)));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Consuming reports success but changes nothing, so getPurchases keeps returning the same
        // purchase afterwards.
        return 0;
    }
}
