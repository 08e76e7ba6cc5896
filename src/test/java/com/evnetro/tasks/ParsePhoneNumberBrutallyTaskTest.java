/*
 * Runs ParsePhoneNumberBrutallyTask's work synchronously by calling doInBackground directly, and
 * checks that a number written with spaces, brackets and a dash parses to country code 55 and
 * national number 11987654321.
 */
package com.evnetro.tasks;

import static org.junit.Assert.assertEquals;

import com.google.i18n.phonenumbers.Phonenumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsePhoneNumberBrutallyTaskTest {

    @Test
    public void aNumberStoredWithSpacesBracketsAndADashIsFoundInItsRegion() {
        Phonenumber.PhoneNumber number = new ParsePhoneNumberBrutallyTask("+55 (11) 98765-4321", null).doInBackground();
        assertEquals(55, number.getCountryCode());
        assertEquals(11987654321L, number.getNationalNumber());
    }
}
