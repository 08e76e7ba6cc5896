/*
 * Checks how PhoneNumberFormatter turns dialled strings into E.164 digits and into collect-call
 * numbers, relative to the calling code and number that the user stored in Preferences.
 * formatterFor writes both values before calling getInstance, and each test expects the instance
 * to follow the values just written. Only the Brazilian user (calling code 55) gets the
 * collect-call rewriting.
 */
package com.evnetro.helpers.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evnetro.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormatterTest {

    private static PhoneNumberFormatter formatterFor(String callingCode, String number) {
        Preferences.putString(Preferences.Key.PHONE_COUNTRY_CODE, callingCode);
        Preferences.putString(Preferences.Key.PHONE_NUMBER, number);
        return PhoneNumberFormatter.getInstance();
    }

    @Test
    public void brazilianUserDialsLocalLongDistanceInternationalAndCollect() {
        PhoneNumberFormatter formatter = formatterFor("55", "11987654321");
        assertTrue(formatter.canAddCollect());

        // local numbers take the user's area code
        assertEquals("5511987654321", formatter.toE164("98765-4321"));
        assertEquals("551132345678", formatter.toE164("3234-5678"));
        // long distance: area code with or without 0, with or without a carrier
        assertEquals("5521987654321", formatter.toE164("0 21 98765-4321"));
        // A leading 0, then a two-digit carrier (15), then the area code (21): the carrier is
        // dropped, leaving 55 21 98765-4321.
        assertEquals("5521987654321", formatter.toE164("0 15 21 98765-4321"));
        assertEquals("5561987654321", formatter.toE164("(61) 98765-4321"));
        // international: +, 00 and 00 with a carrier
        assertEquals("12125550100", formatter.toE164("+1 212 555 0100"));
        assertEquals("12125550100", formatter.toE164("00 1 212 555 0100"));
        // With "00" followed by a carrier, the carrier digits 21 are skipped and 44 is read as the
        // country code.
        assertEquals("442079460958", formatter.toE164("00 21 44 20 7946 0958"));

        // collect calls, as the contact list makes them
        assertEquals("9090987654321", formatter.collectedNumber("98765-4321"));
        assertEquals("909011987654321", formatter.collectedNumber("(11) 98765-4321"));
        assertEquals("909011987654321", formatter.collectedNumber("+55 11 98765-4321"));
        // When a carrier is given, it takes the place of the second "90": "0 15 21 ..." becomes
        // "9015" + "21987654321".
        assertEquals("901521987654321", formatter.collectedNumber("0 15 21 98765-4321"));
        assertEquals("9090987654321", formatter.collectedNumber("9090987654321"));
        // toE164 undoes the collect form: "90", then the carrier, then the area code gives plain
        // 55 21 ....
        assertEquals("5521987654321", formatter.toE164("90 15 21 98765-4321"));
    }

    @Test
    public void userOfAnotherCountryDialsNationalAndInternational() {
        PhoneNumberFormatter formatter = formatterFor("44", "7911123456");
        assertFalse(formatter.canAddCollect());

        // For a +44 user the national trunk 0 is dropped and 44 is prepended: "020 7946 0958"
        // becomes "442079460958".
        assertEquals("442079460958", formatter.toE164("020 7946 0958"));
        assertEquals("5511987654321", formatter.toE164("+55 11 98765-4321"));
        assertEquals("12125550100", formatter.toE164("00 1 212 555 0100"));
        assertEquals("02079460958", formatter.collectedNumber("02079460958"));
    }
}
