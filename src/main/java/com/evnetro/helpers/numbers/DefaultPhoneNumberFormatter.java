/*
 * Normalises numbers for any country code other than 55. Plus and 00 prefixes are stripped, and
 * other input is parsed by libphonenumber against the region of the stored country code.
 */
package com.evnetro.helpers.numbers;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class DefaultPhoneNumberFormatter extends PhoneNumberFormatter {

    DefaultPhoneNumberFormatter(String countryCode) {
        super(countryCode);
    }

    @Override
    protected String toE164Internal(String phoneNumber) {
        if (phoneNumber.startsWith("+")) {
            phoneNumber = phoneNumber.substring(1);
        } else if (phoneNumber.matches(BrazilPhoneNumberFormatter.REG_EXR_INTERNATIONAL)) {
            phoneNumber = phoneNumber.substring(2);
        } else {
            String number;
            if (phoneNumber.startsWith("0")) {
                number = phoneNumber.substring(1);
            } else {
                number = phoneNumber;
            }

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Integer.valueOf sits outside the try, so a non-numeric country code throws.
            String countryIdString = phoneUtil.getRegionCodeForCountryCode(Integer.valueOf(countryCode));
            try {
                Phonenumber.PhoneNumber phone = phoneUtil.parse(number, countryIdString);
                number = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "");
                phoneNumber = number;
            } catch (Exception e) { }
        }
        return phoneNumber;
    }

    @Override
    public String collectedNumber(String phoneNumber) {
        // Collect calls are not built here; the input comes back unchanged.
        return phoneNumber;
    }
}
