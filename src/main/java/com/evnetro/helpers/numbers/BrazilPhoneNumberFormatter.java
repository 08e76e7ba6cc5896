/*
 * Normalises numbers for country code 55 to E.164 digits without a plus, and builds collect-call
 * forms by adding digit prefixes. The first two characters of the user's own number (the DDD)
 * complete short local numbers. toE164Internal receives input that the base toE164 has already
 * reduced to digits and any leading plus.
 */
package com.evnetro.helpers.numbers;

public class BrazilPhoneNumberFormatter extends PhoneNumberFormatter {

    public static final String REG_EXR_NUMBER_INTERURBAN_WITH_DDD = "(0[1-4][1-5]\\d{10,11})";
    public static final String REG_EXR_NUMBER_INTERURBAN = "(0[1-4][1-5]\\d{8,9})";
    public static final String REG_EXR_INTERNATIONAL = "(^00)\\d+";
    public static final String REG_EXR_PREFIX_INTERURBAN = "(0[1-4][1-5]\\d{10,11})";
    public static final String REG_EXR_PREFIX_COLLECT = "((9090)\\d*)";
    public static final String REG_EXR_NUMBER_INTERNATIONAL_WITH_OPERATOR = "(^00[1-4][1-5]\\d*)";
    public static final String REG_EXR_PREFIX_INTERURBAN_COLLECT = "(90[1-4][0-5]\\d{10,11})";

    private final String ddd;

    BrazilPhoneNumberFormatter(String countryCode, String userNumber) {
        super(countryCode);
        // Throws if userNumber is shorter than two characters.
        ddd = userNumber.substring(0, 2);
    }

    @Override
    protected String toE164Internal(String phoneNumber) {
        String number;
        // Up to nine digits count as local: "987654321" with DDD "11" gives "5511987654321".
        if(phoneNumber.length() <= 9) {
            number = countryCode + ddd + phoneNumber;
        } else if (phoneNumber.matches(REG_EXR_NUMBER_INTERURBAN)) {
            // "011987654321" drops only its 0, giving "5511987654321".
            number = countryCode + phoneNumber.substring(1);
        } else if (phoneNumber.matches(REG_EXR_NUMBER_INTERURBAN_WITH_DDD)) {
            // "01511987654321" drops its first three digits, giving "5511987654321".
            number = countryCode + phoneNumber.substring(3);
        } else if (phoneNumber.startsWith("+")) {
            number = phoneNumber.substring(1);
        } else if (phoneNumber.matches(REG_EXR_NUMBER_INTERNATIONAL_WITH_OPERATOR)
                && phoneNumber.substring(4).length() >= 10) {
            // "002114155552671" gives "14155552671"; if fewer than ten digits are left, the input
            // falls to the next case.
            number = phoneNumber.substring(4);
        } else if (phoneNumber.matches(REG_EXR_INTERNATIONAL)) {
            number = phoneNumber.substring(2);
        } else {
            if (phoneNumber.startsWith("0")) {
                number = phoneNumber.substring(1);
            } else {
                number = phoneNumber;
            }
            // A number longer than 11 digits keeps only its last 11, unless it already starts with
            // 55, in which case it stays as it is.
            if(number.length() <= 11) {
                number = countryCode + number;
            } else if(!number.startsWith("55")) {
                number = countryCode + number.substring(number.length() - 11);
            }
        }
        return number;
    }

    @Override
    public String collectedNumber(String phoneNumber) {
        // Input that is already a collect number is returned without removing formatting
        // characters.
        if(isCollectCall(phoneNumber)){
            return phoneNumber;
        }

        String number;
        if(phoneNumber.startsWith("+")){
            // Drops the country code of the E.164 result: "+55 11 987654321" becomes
            // "11987654321".
            number = toE164(phoneNumber).substring(2);
        }else{
            phoneNumber = phoneNumber.replaceAll("[^\\d]", "");
            number = phoneNumber;
        }

        // Any leading 0 gets a single "9"; otherwise "11987654321" becomes "909011987654321".
        if(number.matches(REG_EXR_PREFIX_INTERURBAN)){
            return "9" + number;
        } else if(number.startsWith("0")){
            return "9" + number;
        } else if(number.startsWith("90")){
            return "90" + number;
        } else {
            return "9090" + number;
        }
    }

    public boolean isCollectCall(String number){
        // Both patterns must match the whole string, so only pure digits can pass.
        return number.matches(REG_EXR_PREFIX_COLLECT)
            || number.matches(REG_EXR_PREFIX_INTERURBAN_COLLECT);
    }

}
