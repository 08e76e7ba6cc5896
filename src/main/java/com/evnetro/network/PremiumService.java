/*
 * Claims store purchases through PremiumApi and records premium state in Firebase under a premium
 * node. Interest and subscriptions are boolean flags keyed by the current user's E.164 number. The
 * limit and the subscription list are read once through caller listeners. The user's number is
 * read from UserManager at each write, not at construction.
 */
package com.evnetro.network;

import android.content.Context;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evnetro.R;
import com.evnetro.billing.Purchase;
import com.evnetro.helpers.UserManager;

import retrofit.Callback;

public class PremiumService extends ServiceFactory {
    /**
     * All Firebase paths here start from this child of the database root.
     */
    private final static String premiumNode = "premium";

    private final PremiumApi premiumApi;
    private final Firebase firebase;

    public PremiumService(Context context) {
        super(context);
        this.firebase = new Firebase(context.getString(R.string.firebase_url));
        this.premiumApi = makeAuthenticateBuilder()
                .build()
                .create(PremiumApi.class);
    }

    /**
     * getSku fills productId; only the product claim also sends the order id.
     */
    public void claimProduct(Purchase purchase, Callback<PremiumApi.ClaimResponse> callback) {
        premiumApi.claimProduct(purchase.getSku(), purchase.getOrderId(), purchase.getToken(), callback);
    }

    public void claimSubscription(Purchase purchase, Callback<PremiumApi.ClaimResponse> callback) {
        premiumApi.claimSubscription(purchase.getSku(), purchase.getToken(), callback);
    }

    public void addCurrentUserInterest() {
        firebase.child(premiumNode).child("subscriptions_interest")
                .child(UserManager.getE164Number()).setValue(true);
    }

    /**
     * The write's completion decides the outcome: a null FirebaseError means the flag was stored
     * and onAddPremiumSuccess runs, and any error calls onFailed.
     */
    public void addCurrentUserAsPremium(final PremiumResultListener premiumResultListener) {
        firebase.child(premiumNode).child("subscriptions")
                .child(UserManager.getE164Number()).setValue(true, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                if (firebaseError == null) {
                    premiumResultListener.onAddPremiumSuccess();
                } else {
                    premiumResultListener.onFailed();
                }
            }
        });
    }

    public void loadPremiumLimit(ValueEventListener valueEventListener) {
        firebase.child(premiumNode).child("limit").addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Delivers the whole subscriptions node, one true flag per subscribed number, in a single
     * read.
     */
    public void loadSubscriptions(ValueEventListener valueEventListener) {
        firebase.child(premiumNode).child("subscriptions")
                .addListenerForSingleValueEvent(valueEventListener);
    }

    public interface PremiumResultListener {
        void onAddPremiumSuccess();

        void onFailed();

        void onLimitExceeded();
    }
}
