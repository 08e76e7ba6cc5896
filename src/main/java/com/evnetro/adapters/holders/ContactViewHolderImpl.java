/*
 * Extends ActionsViewHolder to add a number's mobile operator and country to its text. After the
 * base bind, and only while a user is authenticated, it asks PhoneNumberService for a cached
 * lookup of the E.164 form. ConsultResponseCallback applies the answer, or on a 504 repeats the
 * query once without the cache. A recognised operator name picks a colour; the number text fades
 * to it over 200 ms through the shared animator listener, and it also tints the letter avatar.
 * itemTargetColor is the state the callback and the listener share.
 */
package com.evnetro.adapters.holders;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.evnetro.R;
import com.evnetro.helpers.UserManager;
import com.evnetro.helpers.numbers.PhoneNumberFormatter;
import com.evnetro.models.Contact;
import com.evnetro.network.PhoneNumberApi;
import com.evnetro.network.PhoneNumberService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactViewHolderImpl extends ActionsViewHolder {

    private final PhoneNumberService phoneNumberService;
    /**
     * When true, the operator and country are appended to the number text already shown; when
     * false, they replace it.
     */
    private final boolean showNumber;

    // -1 means no operator color is known
    private int itemTargetColor = -1;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Maps the animated fraction from 0 to 1 onto a blend from the inherited itemBaseColor to
     * itemTargetColor.
     */
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (itemTargetColor != -1) {
                txtVwNumber.setTextColor((int) argbEvaluator.evaluate((float) valueAnimator.getAnimatedValue(),
                        itemBaseColor, itemTargetColor));
            }
        }
    };

    /**
     * Same as the three-argument form with showNumber false, so the number text is replaced by the
     * operator description.
     */
    public ContactViewHolderImpl(final View itemView,
                                 final PhoneNumberService phoneNumberService) {
        this(itemView, phoneNumberService, false);
    }

    public ContactViewHolderImpl(final View itemView,
                                 final PhoneNumberService phoneNumberService,
                                 final boolean showNumber) {
        super(itemView);

        this.showNumber = showNumber;
        this.phoneNumberService = phoneNumberService;
    }

    @Override
    public void bind(Contact contact) {
        super.bind(contact);

        if (UserManager.isAuthenticated()) {
            String phoneNumber = contact.getNumber();

            // The raw number is kept in the callback so a late response can be checked against the
            // contact the holder shows by then.
            phoneNumberService.consultOperatorAndCountryFromCache(PhoneNumberFormatter.getInstance()
                            .toE164(phoneNumber),
                    new ConsultResponseCallback(phoneNumber));
        }
    }

    /**
     * A new instance is made for each lookup, so the retried flag limits each lookup to one direct
     * retry.
     */
    private class ConsultResponseCallback implements Callback<PhoneNumberApi.ConsultResponse> {

        private final String phoneNumber;
        /**
         * Set once the direct query is sent, so a 504 from it is not retried again.
         */
        private boolean retried;

        private ConsultResponseCallback(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void success(PhoneNumberApi.ConsultResponse consultResponse, Response response) {
            // Ignore responses for a number the holder no longer shows
            if (phoneNumber.equals(contact.getNumber())) {
                PhoneNumberApi.ConsultResponse.Country country = consultResponse.getCountry();
                PhoneNumberApi.ConsultResponse.Operator operator = consultResponse.getOperator();

                if (country != null && operator != null) {
                    @ColorRes int color = -1;
                    // String.valueOf turns a null name into the text "null" instead of throwing.
                    // The branches test substrings of the lowercased name in the order listed, and
                    // the first match wins even if a later substring also appears.
                    String operatorName = String.valueOf(operator.getName()).toLowerCase();

                    if (operatorName.contains("claro")) {
                        color = R.color.operator_claro;
                    } else if (operatorName.contains("tim")) {
                        color = R.color.operator_tim;
                    } else if (operatorName.contains("oi")) {
                        color = R.color.operator_oi;
                    } else if (operatorName.contains("vivo")) {
                        color = R.color.operator_vivo;
                    } else if (operatorName.contains("nextel")) {
                        color = R.color.operator_nextel;
                    }

                    // Reset before matching so that, when no operator matches, a colour from an
                    // earlier row is not used by the animator.
                    itemTargetColor = -1;

                    if (color != -1) {
                        itemTargetColor = ContextCompat.getColor(context, color);

                        // Fraction runs from 0 to 1 over 200 ms, and each frame goes through
                        // animatorUpdateListener.
                        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0, 1);
                        colorAnimation.addUpdateListener(animatorUpdateListener);
                        colorAnimation.setDuration(200).start();

                        // Contacts without a photo get a letter avatar drawn from the first
                        // character of the display name in the operator colour.
                        if (!contact.havePhoto()) {
                            imgSthr.setImageDrawable(drawableBuilder.build(String.valueOf(contact.getDisplayName().charAt(0)), itemTargetColor));
                        }
                    }

                    String description;

                    // With number text N, operator O and country C, this gives "N, O - C"; the
                    // other branch gives "O - C".
                    if (showNumber) {
                        description = String.format("%s, %s - %s", txtVwNumber.getText(), operator.getName(), country.getName());
                    } else {
                        description = String.format("%s - %s", operator.getName(), country.getName());
                    }

                    txtVwNumber.setText(description);
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Every failure is logged, but only a 504 from the cached lookup leads to another
            // request.
            if (error != null) {
                Log.e("ContactListViewHolder", "failure", error);

                // Cache miss: query the service directly
                if (!retried && error.getResponse() != null && error.getResponse().getStatus() == 504) {
                    // Set before the direct call, so a 504 from that call reaches this same
                    // callback and ends the chain.
                    retried = true;
                    phoneNumberService.consultOperatorAndCountry(PhoneNumberFormatter.getInstance().toE164(phoneNumber), this);
                }
            }
        }
    }
}
