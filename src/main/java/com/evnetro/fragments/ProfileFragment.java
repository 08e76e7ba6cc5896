/*
 * Shows the user's name, formatted phone number and remaining minutes, and lets the user buy an
 * emergency pack or open the subscription benefits screen. Credits come from ConsultService into
 * consultResponseCallback, which picks economy or normal minutes from a stored flag and shows when
 * they were last updated. An emergency purchase goes from the click listener through
 * PremiumController, then to claimProductPurchase on the server, then to consumePackage.
 * emergencyPackagePurchase carries the Purchase between these steps. Stored pending flags make
 * onCreateView retry an unfinished claim from the billing inventory.
 */
package com.evnetro.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.TextView;

import br.com.quabenix.support.view.BaseFragment;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.evnetro.R;
import com.evnetro.activities.MainActivity;
import com.evnetro.activities.ServiceBenefitsActivity;
import com.evnetro.billing.IabHelper;
import com.evnetro.billing.IabResult;
import com.evnetro.billing.Purchase;
import com.evnetro.billing.SkuDetails;
import com.evnetro.controllers.PremiumController;
import com.evnetro.controllers.PremiumManager;
import com.evnetro.helpers.LucyDialogBuilder;
import com.evnetro.helpers.UserManager;
import com.evnetro.interfaces.SubscriptionCheckable;
import com.evnetro.network.ConsultApi;
import com.evnetro.network.ConsultService;
import com.evnetro.network.PremiumApi;
import com.evnetro.network.PremiumService;
import com.evnetro.preferences.Preferences;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Profile fragment, with credits and other informations
 */
public class ProfileFragment extends BaseFragment implements SubscriptionCheckable {

    private static final String TAG = "ProfileFragment";

    private ConsultService consultService;
    private PremiumService premiumService;
    private TextView txtVwCredits, txtVwInformation;
    private SwipeRefreshLayout swipeRefresh;
    private Button buttonEmergencyPurchase, buttonEmergencyPrice, buttonSubscriptionPurchase, buttonSubscriptionPrice;
    private FloatingActionButton floatingActionButton;
    private PremiumController premiumController;
    /**
     * The Purchase shared by the click flow, the inventory retry and consumePackage, which
     * consumes whatever this holds last.
     */
    private Purchase emergencyPackagePurchase;
    private TextView waitingConfirmationInfo, renovationInfo, subscriptionMinutes;
    private View subscribedContainer, subscriptionContainer;
    private SwitchCompat economyModeSwitch;

    private final Callback<ConsultApi.CreditsResponse> consultResponseCallback =
            new Callback<ConsultApi.CreditsResponse>() {

                // Counts successful responses. Every second one resets it to zero and saves the
                // current time, so the first response shows the saved time and the second saves a
                // new one. Failures other than 504 also reset it.
                private int requests = 0;

                @Override
                public void success(ConsultApi.CreditsResponse creditsResponse, Response response) {
                    swipeRefresh.setRefreshing(false);
                    requests++;
                    float credits;
                    if (creditsResponse != null && isAdded()) {
                        Date date = null;
                        // Example: the first success gives requests 1 and shows the stored
                        // LAST_CREDITS_UPDATE. The second gives 2, resets to 0, and stamps and
                        // shows the current time.
                        if (requests == 2) {
                            requests = 0;
                            date = Calendar.getInstance().getTime();
                            Preferences.putLong(Preferences.Key.LAST_CREDITS_UPDATE, date.getTime());
                        } else {
                            long lastCreditsUpdate = Preferences.getLong(Preferences.Key.LAST_CREDITS_UPDATE);
                            // The default value means no update was ever saved, so date stays null
                            // and only "available" is shown.
                            if (lastCreditsUpdate != Preferences.DEFAULT_LONG) {
                                date = new Date(lastCreditsUpdate);
                            }
                        }
                        // The flag is read when the response arrives, so the switch position at
                        // that moment picks which minute count is shown.
                        if (Preferences.getBoolean(Preferences.Key.ECONOMY_MODE, false)){
                            credits = creditsResponse.getMinutesEconomy();
                        } else {
                            credits = creditsResponse.getMinutes();
                        }
                        // Formats to two decimals, e.g. 12.5 becomes "12.50 min". String.format
                        // here uses the default locale, so the decimal separator follows the
                        // device.
                        txtVwCredits.setText(String.format("%.2f min", credits));
                        animateTextViewScale();
                        if (date == null) {
                            txtVwInformation.setText(getText(R.string.available));
                        } else {
                            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                            txtVwInformation.setText(getString(R.string.available_and_updated_in, dateFormat.format(date)));
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(TAG, "consultResponse", error);
                    swipeRefresh.setRefreshing(false);
                    // A 504 response keeps the counter and the current text as they are. Other
                    // errors, including a null error or one without a response, reset the counter.
                    // They warn the user only if no successful update was ever saved.
                    if (error == null || error.getResponse() == null || error.getResponse().getStatus() != 504) {
                        requests = 0;
                        if (Preferences.getLong(Preferences.Key.LAST_CREDITS_UPDATE) == Preferences.DEFAULT_LONG) {
                            txtVwInformation.setText(R.string.error_message_credits_not_updated);
                            showToast(R.string.error_message_retrieve_information);
                        }
                    }
                }
            };

    private final View.OnClickListener onClickViewBenefits = view -> getBaseActivity().startActivity(ServiceBenefitsActivity.class);

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh goes through the same callback as the first load.
            consultService.creditsWithCache(consultService.getAuthUser(), consultResponseCallback);
        }
    };

    private View.OnClickListener onPurchaseEmergencyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            premiumController.purchaseEmergencyPackage(new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    // Stored even when the result failed, so the field may then be null.
                    emergencyPackagePurchase = purchase;
                    if (result.isSuccess()){
                        showLoading();
                        premiumService.claimProduct(purchase, claimProductPurchase);
                    } else if (result.getResponse() == 7){
                        // Item already owned: claim and consume the pending package
                        showLoading();
                        queryEmergencyPackAndConsume();
                    } else {
                        // Any other billing result only shows the error dialog; no claim is tried.
                        showLucyMessage(getString(R.string.error_emergency_package));
                    }
                }
            });
        }
    };

    private Callback<PremiumApi.ClaimResponse> claimProductPurchase = new Callback<PremiumApi.ClaimResponse>() {
        @Override
        public void success(PremiumApi.ClaimResponse basicApiErrorResponse, Response response) {
            // A successful claim clears the pending flag before consuming, so onCreateView will
            // not retry it.
            setEmergencyPackPending(false);
            consumePackage();
        }

        @Override
        public void failure(RetrofitError error) {
            try {
                // Reads the server error body. A null body, a failed cast or a parse error is
                // caught and falls through to the pending path below.
                PremiumApi.ClaimResponse claimResponse = (PremiumApi.ClaimResponse) error.getBodyAs(PremiumApi.ClaimResponse.class);
                // A message starting with "Token already" means the server already holds this
                // purchase, so it goes straight to consuming it.
                if (claimResponse.getErrorMessage() != null && claimResponse.getErrorMessage().startsWith("Token already")){
                    consumePackage();
                    return;
                }
            } catch (Exception exception){
                Log.e(TAG, "failure: ", exception);
            }
            // Marks the claim as pending, so the next onCreateView queries the inventory and
            // claims it again.
            setEmergencyPackPending(true);
            dismissLoading();
            showLucyMessage(getString(R.string.error_claim_product));
        }
    };

    private IabHelper.OnSkuDetailsLoadedListener onEmergencyDetailsLoadedListener = new IabHelper.OnSkuDetailsLoadedListener() {
        @Override
        public void onSkuDetailsLoaded(SkuDetails skuDetails) {
            // With null details the button keeps its layout label and the price button stays as
            // the layout set it.
            if (skuDetails != null) {
                buttonEmergencyPurchase.setText(skuDetails.getTitle());
                buttonEmergencyPrice.setVisibility(View.VISIBLE);
                buttonEmergencyPrice.setText(skuDetails.getPrice());
            }
        }
    };

    /**
     * Both services are built here because onCreateView already uses consultService. The action
     * button is kept only when the host is MainActivity, so it can be hidden while this fragment
     * is visible.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        consultService = new ConsultService(context);
        premiumService = new PremiumService(getContext());
        if (context instanceof MainActivity){
            floatingActionButton = ((MainActivity) context).getMainActionButton();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        premiumController = new PremiumController(getActivity());
        // Starts the credits load before the view exists; the result arrives in
        // consultResponseCallback.
        consultService.creditsWithCache(consultService.getAuthUser(), consultResponseCallback);
        // Each inventory query runs only while its pending flag is set.
        if (Preferences.getBoolean(Preferences.Key.EMERGENCY_PACK_PENDING, false)) {
            queryEmergencyPackAndConsume();
        }
        if (Preferences.getBoolean(Preferences.Key.SUBSCRIPTION_PENDING, false)) {
            querySubscriptionAndConsume();
        }
        // The pending flags are set by claimProductPurchase and the subscription flow elsewhere. A
        // retry here re-runs the claim for a purchase the billing inventory still holds.
        return inflater.inflate(R.layout.fragment_credits, container, false);
    }

    /**
     * Forwards purchase-flow results to PremiumController; the null check covers results that
     * arrive before onCreateView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (premiumController != null) {
            premiumController.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new controller replaces the one made in onCreateView; inventory queries started there
        // hold their own listeners.
        premiumController = new PremiumController(getActivity());
        View doubleSeparator = view.findViewById(R.id.doubleSeparator);
        View doubleMinutesContainer = view.findViewById(R.id.doubleMinutesContainer);
        // The double-minutes row and its separator are shown only when isDoubleMinutesAvailable is
        // true.
        int show = isDoubleMinutesAvailable() ? View.VISIBLE : View.GONE;
        doubleMinutesContainer.setVisibility(show);
        doubleSeparator.setVisibility(show);

        txtVwCredits = (TextView) view.findViewById(R.id.txt_vw_credits);
        txtVwInformation = (TextView) view.findViewById(R.id.txt_vw_information);
        TextView txtVwName = (TextView) view.findViewById(R.id.txt_vw_name);
        TextView txtVwNumber = (TextView) view.findViewById(R.id.txt_vw_number);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN, Color.CYAN);
        swipeRefresh.setOnRefreshListener(onRefreshListener);
        subscriptionContainer = view.findViewById(R.id.subscriptionContainer);

        subscribedContainer = view.findViewById(R.id.subscribedContainer);
        subscriptionMinutes = (TextView) view.findViewById(R.id.subscriptionMinutes);
        waitingConfirmationInfo = (TextView) view.findViewById(R.id.waitingConfirmation);
        economyModeSwitch = (SwitchCompat) view.findViewById(R.id.economyModeSwitch);
        // Toggling refreshes credits, stores the new mode and restyles the counter. setChecked
        // fires this listener only when the state changes, so the call in setupForEconomyMode does
        // not loop.
        economyModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onRefreshListener.onRefresh();
            Preferences.putBoolean(Preferences.Key.ECONOMY_MODE, isChecked);
            setupForEconomyMode(isChecked);
        });

        // The emergency buttons and their listener are wired only when allowed, so
        // buttonEmergencyPurchase and buttonEmergencyPrice stay null otherwise.
        if (PremiumManager.isEmergencyPackAllowed()) {
            View containerEmergencyPack = view.findViewById(R.id.containerEmergencyPack);
            containerEmergencyPack.setVisibility(View.VISIBLE);
            buttonEmergencyPurchase = (Button) view.findViewById(R.id.buttonEmergencyPurchase);
            buttonEmergencyPurchase.setOnClickListener(onPurchaseEmergencyClickListener);
            buttonEmergencyPrice = (Button) view.findViewById(R.id.buttonEmergencyPrice);
            buttonEmergencyPrice.setOnClickListener(onPurchaseEmergencyClickListener);
            premiumController.queryEmergencyPackDetails(onEmergencyDetailsLoadedListener);
        }

        buttonSubscriptionPurchase = (Button) view.findViewById(R.id.buttonSubscription);
        buttonSubscriptionPurchase.setOnClickListener(onClickViewBenefits);


        buttonSubscriptionPrice  = (Button) view.findViewById(R.id.buttonSubscriptionPrice);
        buttonSubscriptionPrice.setOnClickListener(onClickViewBenefits);

        String name = Preferences.getString(Preferences.Key.NAME);
        txtVwName.setText(name);
        setNumberText(txtVwNumber);
        renovationInfo = (TextView) view.findViewById(R.id.renovationInfo);
        boolean economyMode = Preferences.getBoolean(Preferences.Key.ECONOMY_MODE, false);

        // Runs last because it needs txtVwCredits and economyModeSwitch. If the stored mode
        // differs from the switch's layout state, setChecked also fires the listener, which
        // triggers one more credits request.
        setupForEconomyMode(economyMode);
    }

    private void setupForEconomyMode(boolean economyMode) {
        txtVwCredits.setTextColor(economyMode ? getResources().getColor(R.color.pink) : getResources().getColor(R.color.blue));
        economyModeSwitch.setChecked(economyMode);
        if (economyMode){
            Drawable iconDoubleMinutes = getContext().getResources().getDrawable(R.drawable.ic_double_minutes);
            // setCompoundDrawables draws with the drawable's own bounds, so 35×35 pixels must be
            // set first, or the icon would not show.
            iconDoubleMinutes.setBounds(0, 0, 35, 35);
            txtVwCredits.setCompoundDrawables(iconDoubleMinutes, null, null, null);
        } else {
            txtVwCredits.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * This can be called before the view exists, hence the null checks. The main action button is
     * hidden while this page is visible and shown again when it is not.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (waitingConfirmationInfo != null && isVisibleToUser) {
            boolean isWaitingConfirmation = Preferences.getBoolean(Preferences.Key.WAITING_ADS_CONFIRMATION);
            waitingConfirmationInfo.setVisibility(isWaitingConfirmation ? View.VISIBLE : View.GONE);
        }
        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(isVisibleToUser ? View.GONE : View.VISIBLE);
        }
        if (isVisibleToUser){
            onSubscriptionLoaded();
        }
    }

    private void setNumberText(TextView txtVw) {
        String numberString = consultService.getAuthUser();
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String phoneCountryCode = Preferences.getString(Preferences.Key.PHONE_COUNTRY_CODE);
        // An empty stored code becomes -1 so Integer.valueOf does not throw. An unknown code maps
        // to no region, so parsing then succeeds only for numbers in international form.
        if (TextUtils.isEmpty(phoneCountryCode)) {
            phoneCountryCode = "-1";
        }
        int countryCode = Integer.valueOf(phoneCountryCode);

        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(numberString, phoneNumberUtil.getRegionCodeForCountryCode(countryCode));
            txtVw.setText(phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        } catch (NumberParseException e) {
            // When parsing fails, the raw authenticated number is shown unformatted.
            txtVw.setText(numberString);
        }
    }

    /**
     * Animate the textview of credits
     */
    public void animateTextViewScale() {
        // Scales from 1.5 times to normal size over 300 ms with a bounce, after each credits
        // update.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1f);
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(txtVwCredits, pvhX, pvhY);
        scaleDown.setDuration(300);
        scaleDown.setInterpolator(new BounceInterpolator());
        scaleDown.start();
    }

    private void queryEmergencyPackAndConsume(){
        premiumController.queryInventory(new PremiumController.OnInventoryLoadedListener() {
            @Override
            public void onInventoryLoaded(Purchase purchase, SkuDetails skuDetails) {
                // A pack still held in the inventory is claimed again through the same callback,
                // which then consumes it. No purchase counts as a failure.
                if (purchase != null) {
                    emergencyPackagePurchase = purchase;
                    premiumService.claimProduct(purchase, claimProductPurchase);
                } else {
                    onFailed();
                }
            }

            @Override
            public void onFailed() {
                dismissLoading();
                showLucyMessage(getString(R.string.error_emergency_package));
            }
        }, "emergency_item");
    }

    private void querySubscriptionAndConsume(){
        premiumController.queryInventory(new PremiumController.OnInventoryLoadedListener() {
            @Override
            public void onInventoryLoaded(Purchase purchase, SkuDetails skuDetails) {
                if (purchase != null) {
                    // PremiumController.claimSubscription handles the found subscription; this
                    // fragment only reports when none is found.
                    premiumController.claimSubscription(premiumService, purchase, getBaseActivity());
                } else {
                    onFailed();
                }
            }

            @Override
            public void onFailed() {
                dismissLoading();
                showLucyMessage(getString(R.string.error_message_subscription_failed));
            }
        }, "passaporte_lucy");
    }

    private void showLucyMessage(String message){
        LucyDialogBuilder builder = new LucyDialogBuilder(getContext())
                .setMessage(message)
                .setTitle(getString(R.string.title_lucy_info, Preferences.getString(Preferences.Key.NAME)));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Persisted so the retry in onCreateView survives restarts.
     */
    private void setEmergencyPackPending(boolean value){
        Preferences.putBoolean(Preferences.Key.EMERGENCY_PACK_PENDING, value);
    }

    private void consumePackage() {
        // Consumes whatever emergencyPackagePurchase holds when this runs. The pending flag is
        // cleared whatever the result, so a failed consume is not retried by onCreateView.
        premiumController.consumeEmergencyPackage(emergencyPackagePurchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                setEmergencyPackPending(false);
                dismissLoading();
                if (result.isSuccess()) {
                    showLucyMessage(getString(R.string.message_consumed_item));
                } else {
                    showLucyMessage(getString(R.string.error_claim_product));
                }
            }
        });
        // Fetches credits without the cache right away, in parallel with the consume and not after
        // it.
        consultService.credits(consultService.getAuthUser(), consultResponseCallback);
    }

    @Override
    public void onSubscriptionLoaded() {
        // subscriptionContainer is null until onViewCreated, and nothing is done when the premium
        // plan is not allowed. Exactly one of the subscribe and subscribed containers is shown.
        if (subscriptionContainer != null && PremiumManager.isPremiumPlanAllowed()) {
            subscriptionContainer.setVisibility(PremiumManager.isSubscriptionActivated() ? View.GONE : View.VISIBLE);
            subscribedContainer.setVisibility(PremiumManager.isSubscriptionActivated() ? View.VISIBLE : View.GONE);
            if (PremiumManager.isSubscriptionActivated()) {
                renovationInfo.setText(getString(R.string.minutes_renovation_info, getRenewingDate()));
                // The subscription minute count is fixed, not read from the plan details.
                subscriptionMinutes.setText(getString(R.string.subscription_minutes, PremiumController.SUBSCRIPTION_MINUTES));
            }
            // Plan details are loaded each time, even when subscribed, so the button labels follow
            // the store's title and price.
            premiumController.querySimplePlanDetails(skuDetails -> {
                if (skuDetails != null) {
                    buttonSubscriptionPurchase.setText(skuDetails.getTitle());
                    buttonSubscriptionPrice.setText(skuDetails.getPrice());
                }
            });
        }
    }

    private boolean isDoubleMinutesAvailable() {
        Phonenumber.PhoneNumber phoneNumber = UserManager.getPhoneNumber();
        // Only a stored number whose country code is 55 qualifies; no stored number means false.
        return phoneNumber != null && phoneNumber.getCountryCode() == 55;
    }

    /**
     * Returns the day of the month of the subscription purchase, e.g. a purchase on the 14th gives
     * 14. Called only when the subscription is activated.
     */
    private int getRenewingDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(PremiumManager.getSubscriptionItem().getPurchaseTime());
        return calendar.get(Calendar.DATE);
    }
}
