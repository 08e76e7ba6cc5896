/*
 * Picks a formatter by country code: the Brazil formatter for 55 and the libphonenumber-based one
 * otherwise. Both share a toE164 front end that cleans the input before the subclass rule runs.
 */
package com.evnetro.helpers.numbers;

import com.evnetro.preferences.Preferences;

public abstract class PhoneNumberFormatter {

    protected final String countryCode;

    public static PhoneNumberFormatter getInstance() {
        return getInstance(
                Preferences.getString(Preferences.Key.PHONE_COUNTRY_CODE),
                Preferences.getString(Preferences.Key.PHONE_NUMBER)
        );
    }

    static PhoneNumberFormatter getInstance(String countryCode, String basePhoneNumber) {
        // A null country code throws here.
        if(countryCode.equals("55")) {
            return new BrazilPhoneNumberFormatter(countryCode, basePhoneNumber);
        }
        return new DefaultPhoneNumberFormatter(countryCode);
    }

    protected abstract String toE164Internal(String phoneNumber);

    public abstract String collectedNumber(String phoneNumber);

    public String toE164(String phoneNumber) {
        // "+55 (11) 98765-4321" becomes "5511987654321", then "+" is restored so subclasses can
        // tell the number was international.
        String number = phoneNumber.replaceAll("[^\\d]", "");
        if(phoneNumber.startsWith("+")){
            number = "+"+number;
        }
        return toE164Internal(number);
    }

    /**
     * True only for the Brazil formatter.
     */
    public boolean canAddCollect() {
        return this instanceof BrazilPhoneNumberFormatter;
    }

    protected PhoneNumberFormatter(String countryCode) {
        this.countryCode = countryCode;
    }

}
