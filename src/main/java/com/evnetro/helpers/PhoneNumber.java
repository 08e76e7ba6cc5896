/*
 * Classifies and rewrites dialled phone number strings. Regexes detect collect-call, interurban
 * and USSD forms, and other methods turn a dialled number into digits-only E.164 using the user's
 * own number as a base, insert a carrier code, and look up validity, area code and region through
 * the phone number library. All methods are static and share no state. Because the regex constants
 * are used with String.matches, each must match the whole string. Several rewrites apply only when
 * isValidE164Number accepts the base number; otherwise the input comes back unchanged or without
 * an area code.
 */
package com.evnetro.helpers;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashSet;
import java.util.Set;

public class PhoneNumber {


    /**
     * NUMBER patterns fix the total digit count, while PREFIX patterns accept any tail, so "9090"
     * followed by eight digits matches both, but "9090" alone matches only the prefix.
     */
    public static final String REG_EXT_NUMBER_COLLECT = "((9090)\\d{8,9})";
    public static final String REG_EXT_PREFIX_COLLECT = "((9090)\\d*)";

    /**
     * A 0, a digit from 1 to 4 and a digit from 0 to 5 lead the number, so "021" plus "987654321"
     * gives an 11-character match.
     */
    public static final String REG_EXT_NUMBER_INTERURBAN = "(0[1-4][0-5]\\d{8,9})";
    public static final String REG_EXT_PREFIX_INTERURBAN = "(0[1-4][0-5]\\d*)";

    public static final String REG_EXT_NUMBER_INTERURBAN_COLLECT = "(90[1-4][0-5]\\d{8,9})";
    public static final String REG_EXT_PREFIX_INTERURBAN_COLLECT = "(90[1-4][0-5]\\d*)";
    /**
     * WITH_DDD variants allow two more trailing digits than the plain NUMBER forms.
     */
    public static final String REG_EXT_NUMBER_INTERURBAN_WITH_DDD = "(0[1-4][0-5]\\d{10,11})";
    public static final String REG_EXT_NUMBER_INTERURBAN_COLLECT_WITH_DDD = "(90[1-4][0-5]\\d{10,11})";

    public static final String REG_EXT_BASE_NUMBER_LENGTH = "(\\d{8,9})";
    public static final String REG_EXT_E164_NUMBER_LENGTH = "(\\d{12,13})";

    // Checks if is a Collect Call.
    public static boolean isCollectCall(String phoneNumber) {
        // matches needs a full match, so the bare prefix "9090" already counts as a collect call.
        return ((phoneNumber.matches(REG_EXT_PREFIX_COLLECT)) || (phoneNumber.matches(REG_EXT_PREFIX_INTERURBAN_COLLECT)));
    }

    // Checks if is a USSD Request.
    public static boolean isUssdRequest(String phoneNumber) {
        // Even "*#" counts. A null input throws.
        return (phoneNumber.startsWith("*") && (phoneNumber.endsWith("#")));
    }

    // Remove the "0" before the phone number.
    public static String formatPhonePrefix(String phoneNumber){
        // Only one leading zero is removed, so "0021" becomes "021".
        if(phoneNumber.startsWith("0")){
            return phoneNumber.substring(1);
        }
        return phoneNumber;
    }

    // Format the number to e164 format
    public static String formatToE164(String baseE164, String phoneNumber) {
        // With a base starting "5511", userAreaCode is "5511" and countryCode is "55".
        if (isValidE164Number(baseE164)) {
            StringBuilder newPhoneNumber = new StringBuilder();
            // Every non-digit is dropped first, so "98765-4321" is handled as "987654321".
            newPhoneNumber.append(phoneNumber.replaceAll("[^\\d]", ""));
            String tempPhoneNumber = newPhoneNumber.toString();

            String userAreaCode = baseE164.substring(0, 4);
            String countryCode = baseE164.substring(0, 2);

            // A collect prefix is stripped so the rest is handled as a plain number:
            // "9090987654321" goes on as "987654321", and "902111987654321" as "02111987654321".
            if (tempPhoneNumber.matches(REG_EXT_PREFIX_COLLECT)) {
                newPhoneNumber.replace(0, 4, "");
            } else if (tempPhoneNumber.matches(REG_EXT_PREFIX_INTERURBAN_COLLECT)) {
                newPhoneNumber.replace(0, 1, "");
            }

            boolean result = formatToE164Help(newPhoneNumber, userAreaCode, countryCode);
            if (!result) {
                if (newPhoneNumber.toString().startsWith("0")) {
                    // A leading 0 that matched no interurban form is swapped for the country code.
                    newPhoneNumber.replace(0, 1, countryCode);
                } else {
                    // insert changes the builder itself before the check, which is why a failed
                    // retry must delete the added 0 again.
                    result = formatToE164Help(newPhoneNumber.insert(0, "0"), userAreaCode, countryCode);
                    if (!result) {
                        newPhoneNumber.replace(0, 1, "");
                    }
                }
            }

            tempPhoneNumber = newPhoneNumber.toString();
            // 8–9 digits get the area code, so "987654321" becomes "5511987654321". 12–13 digits
            // are taken as complete. Anything else gets the country code, so "11987654321" becomes
            // "5511987654321".
            if (tempPhoneNumber.matches(REG_EXT_BASE_NUMBER_LENGTH)) {
                newPhoneNumber.insert(0, userAreaCode);
            } else {
                if (!tempPhoneNumber.matches(REG_EXT_E164_NUMBER_LENGTH)) {
                    newPhoneNumber.insert(0, countryCode);
                }
            }

            return newPhoneNumber.toString();
        }
        // An invalid base returns the input as given, non-digits included.
        return phoneNumber;
    }

    /**
     * Rewrites the number in place and reports whether it did. "021987654321" gets its first three
     * characters replaced by userAreaCode. "02111987654321" matches the longer form and gets them
     * replaced by countryCode, giving "5511987654321".
     */
    private static boolean formatToE164Help(StringBuilder number, String userAreaCode, String countryCode) {
        boolean result = false;
        String tempNumber = number.toString();
        if (tempNumber.matches(REG_EXT_NUMBER_INTERURBAN)) {
            number.replace(0, 3, userAreaCode);
            result = true;
        } else if (tempNumber.matches(REG_EXT_NUMBER_INTERURBAN_WITH_DDD)) {
            number.replace(0, 3, countryCode);
            result = true;
        }
        return result;
    }

    // Checks the number an add the carrier.
    public static String addCarrierNumber(String carrierNumber, String baseE164, String phoneNumber) {
        // Inputs shorter than 7 characters come back unchanged, with no carrier and no area code.
        if (phoneNumber.length() >= 7) {
            StringBuilder newNumber = new StringBuilder(phoneNumber);
            if (!TextUtils.isEmpty(carrierNumber)) {
                if (phoneNumber.matches(REG_EXT_PREFIX_INTERURBAN)) {
                    // Overwrites the two characters after the 0: carrier "15" turns
                    // "02111987654321" into "01511987654321".
                    newNumber.replace(1, 3, carrierNumber);
                } else if (phoneNumber.matches(REG_EXT_PREFIX_INTERURBAN_COLLECT)) {
                    newNumber.replace(2, 4, carrierNumber);
                } else if (phoneNumber.startsWith("0")) {
                    newNumber.insert(1, carrierNumber);
                } else if (phoneNumber.length() >= 10) {
                    newNumber.insert(0, "0");
                    if (phoneNumber.matches(REG_EXT_PREFIX_INTERURBAN)) {
                        newNumber.replace(1, 3, carrierNumber);
                    } else {
                        newNumber.insert(1, carrierNumber);
                    }
                } else {
                    // Shorter numbers also get "0" plus the carrier, so "987654321" becomes
                    // "015987654321".
                    newNumber.insert(0, "0" + carrierNumber);
                }
            }

            if (isValidE164Number(baseE164)) {
                String tempNumber = newNumber.toString();
                // An interurban result of 11 or 12 characters has no area code, so characters 2–3
                // of the base go after the prefix: with base "5511…", "015987654321" becomes
                // "01511987654321".
                if (tempNumber.matches(REG_EXT_PREFIX_INTERURBAN) && (tempNumber.length() == 11 || tempNumber.length() == 12)) {
                    newNumber.insert(3, baseE164.substring(2, 4));
                } else if (tempNumber.matches(REG_EXT_PREFIX_INTERURBAN_COLLECT) && (tempNumber.length() == 12 || tempNumber.length() == 13)) {
                    newNumber.insert(4, baseE164.substring(2, 4));
                }
            }
            return newNumber.toString();
        }
        return phoneNumber;
    }

    // Adds the collect call prefix.
    public static void addCollectNumber(Editable number) {
        String tempNumber = number.toString();
        if (!PhoneNumber.isCollectCall(tempNumber)) {
            if (tempNumber.matches(PhoneNumber.REG_EXT_PREFIX_INTERURBAN)) {
                number.insert(0, "9", 0, 1);
            } else if (tempNumber.startsWith("0")) {
                number.insert(0, "9", 0, 1);
            } else if (tempNumber.startsWith("90")) {
                number.insert(0, "90", 0, 2);
            } else {
                number.insert(0, "9090", 0, 4);
            }
        }
    }

    public static String getFormattedE164(Phonenumber.PhoneNumber phoneNumber)
    {
        return getFormattedE164(PhoneNumberUtil.getInstance(), phoneNumber);
    }

    // Get the e164, remove the "+".
    public static String getFormattedE164(PhoneNumberUtil phoneNumberUtil, Phonenumber.PhoneNumber phoneNumber)
    {
        String e164 = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        return e164.replace("+", "");
    }

    // Gets the USSD code.
    public static String getUssdCode(String phoneNumber) {
        String ussdCodeFormatted = "";
        if (PhoneNumber.isUssdRequest(phoneNumber)) {
            String cod = phoneNumber.substring(0, phoneNumber.length() - 1);
            ussdCodeFormatted = cod + Uri.encode("#");
        }
        return ussdCodeFormatted;
    }

    // Returns true if the number is valid, using "BR" as the default region.
    public static boolean isValidE164Number(String e164) {
        boolean result = false;

        PhoneNumberUtil phoneNumberUtil;
        Phonenumber.PhoneNumber phoneNumber;
        try {
            phoneNumberUtil = PhoneNumberUtil.getInstance();

            // Numbers without a country prefix are parsed with the "BR" region as base.
            phoneNumber = phoneNumberUtil.parse(e164, "BR");
            result = phoneNumberUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            // Unparseable numbers are treated as invalid.
        }
        return result;
    }

    public static String getRegionCode(Phonenumber.PhoneNumber phoneNumber)
    {
        return getRegionCode(PhoneNumberUtil.getInstance(), phoneNumber);
    }

    // Gets the minimum characters to represent the user's region (DDD).
    public static String getRegionCode(PhoneNumberUtil phoneNumberUtil, Phonenumber.PhoneNumber phoneNumber)
    {
        String regionCode = "";
        int length = phoneNumberUtil.getLengthOfNationalDestinationCode(phoneNumber);
        if(length > 0)
        {
            String nationalNumber = phoneNumberUtil.getNationalSignificantNumber(phoneNumber);
            regionCode = nationalNumber.substring(0, length);
        }
        return regionCode;
    }

    public static String getCountryCode(Phonenumber.PhoneNumber phoneNumber)
    {
        // Returns the region code for the number's country calling code, not the calling code
        // itself.
        return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(phoneNumber.getCountryCode());
    }

    /**
     * Treats the first one, two and three digits as candidate calling codes and returns the first
     * region where the number parses and is valid for that region, or "" if none. HashSet order is
     * unspecified, so when several regions qualify, which one wins is not defined. Inputs shorter
     * than three characters, or with non-digit leading characters, throw.
     */
    public static String getCountryCode(String phoneNumber)
    {
        String result = "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Set<String> regionsPossible = new HashSet<>();
        regionsPossible.addAll(phoneNumberUtil.getRegionCodesForCountryCode(Integer.valueOf(phoneNumber.substring(0, 1))));
        regionsPossible.addAll(phoneNumberUtil.getRegionCodesForCountryCode(Integer.valueOf(phoneNumber.substring(0, 2))));
        regionsPossible.addAll(phoneNumberUtil.getRegionCodesForCountryCode(Integer.valueOf(phoneNumber.substring(0, 3))));

        Phonenumber.PhoneNumber phoneNumberAux;
        for (String region : regionsPossible)
        {
            try
            {
                phoneNumberAux = phoneNumberUtil.parseAndKeepRawInput(phoneNumber, region);
                if(phoneNumberUtil.isValidNumber(phoneNumberAux))
                {
                    if(phoneNumberUtil.isValidNumberForRegion(phoneNumberAux, region))
                    {
                        result = region;
                        break;
                    }
                }
            }
            catch (NumberParseException e)
            {
                // Try the next possible region.
            }
        }

        return result;
    }

    /**
     * The extra asks the contacts editor to close after saving. The phone number is added only
     * when it is non-null and non-empty.
     */
    public static Intent createIntentToAddContact(@Nullable String number) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra("finishActivityOnSaveCompleted", true);

        if (!TextUtils.isEmpty(number)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        }

        return intent;
    }
}
