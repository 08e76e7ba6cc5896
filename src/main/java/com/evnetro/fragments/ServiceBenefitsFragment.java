/*
 * Shows the premium benefits screen and offers either a paid subscription or a way to register
 * interest, depending on PremiumManager.isPremiumPlanAllowed(). onViewCreated sets up the views
 * first, then creates PremiumController and asks for plan details, whose price fills the label
 * when it arrives. A purchase returns through onActivityResult, which forwards it to the
 * controller, and a successful result saves the subscription. When the plan is not allowed, the
 * button records the user's interest and shows a thank-you dialog.
 */
package com.evnetro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.quabenix.support.view.BaseFragment;

import com.evnetro.R;
import com.evnetro.billing.IabHelper;
import com.evnetro.billing.IabResult;
import com.evnetro.billing.Purchase;
import com.evnetro.billing.SkuDetails;
import com.evnetro.controllers.PremiumController;
import com.evnetro.controllers.PremiumManager;
import com.evnetro.helpers.LucyDialogBuilder;
import com.evnetro.network.PremiumService;
import com.evnetro.preferences.Preferences;

public class ServiceBenefitsFragment extends BaseFragment {

    /**
     * Created in loadData; the click listener and onActivityResult both use it, so both need the
     * view to have been set up.
     */
    private PremiumController premiumController;

    private TextView subscriptionPrice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_benefits, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
        // Runs after setupView because the details listener writes into subscriptionPrice, which
        // setupView assigns.
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Billing results come back here, and the controller needs them to finish the purchase
        // flow.
        premiumController.handleActivityResult(requestCode, resultCode, data);
    }

    private void loadData() {
        premiumController = new PremiumController(getActivity());
        premiumController.querySimplePlanDetails(onSkuDetailsLoadedListener);
    }

    private void setupView(final View view) {

        // Title and price show only when the premium plan is allowed; otherwise they are removed
        // from the layout.
        final int visibility = PremiumManager.isPremiumPlanAllowed() ? View.VISIBLE : View.GONE;

        TextView subscriptionInfoTitle = (TextView) view.findViewById(R.id.subscriptionInfoTitle);
        subscriptionInfoTitle.setVisibility(visibility);

        subscriptionPrice = (TextView) view.findViewById(R.id.subscriptionPrice);
        subscriptionPrice.setVisibility(visibility);

        Button subscribe = (Button) view.findViewById(R.id.subscribe);
        subscribe.setText(PremiumManager.isPremiumPlanAllowed() ? R.string.subscribe_now : R.string.subscription_interest);
        subscribe.setOnClickListener(onSubscribeClickListener);
    }

    private View.OnClickListener onSubscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Checked again at click time, so the button follows the current allowance even if it
            // changed after setup.
            if (PremiumManager.isPremiumPlanAllowed()) {
                premiumController.subscribeInitialPlan(new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(final IabResult result, final Purchase info) {
                        // Premium state is refreshed on every purchase result, successful or not.
                        PremiumManager.refresh();
                        if (result.isSuccess()) {
                            premiumController.saveSubscription(info, getBaseActivity());
                        } else {
                            showToast(R.string.error_message_subscription_failed);
                        }
                    }
                });
            } else {
                final PremiumService premiumService = new PremiumService(getContext());
                // Records the current user's interest in the plan instead of buying.
                premiumService.addCurrentUserInterest();
                final LucyDialogBuilder builder = new LucyDialogBuilder(getContext())
                        .setMessage(R.string.lucy_premium_thanks)
                        .setTitle(getString(R.string.title_lucy_info, Preferences.getString(Preferences.Key.NAME)));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    };

    private IabHelper.OnSkuDetailsLoadedListener onSkuDetailsLoadedListener = new IabHelper.OnSkuDetailsLoadedListener() {
        @Override
        public void onSkuDetailsLoaded(final SkuDetails skuDetails) {
            // Without details the price label keeps its layout text.
            if (skuDetails != null) {
                // The price is formatted into the month string, giving a per-month price.
                subscriptionPrice.setText(getString(R.string.month, skuDetails.getPrice()));
            }
        }
    };
}
