/*
 * Checks that UserManager reads the signed-in state and the user's phone number from Preferences.
 * The calling code and the national number join into the E.164 string and the parsed number, and
 * the auth key is needed before the user counts as authenticated.
 */
package com.evnetro.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnetro.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void userIsSignedInOnceTheAuthKeyIsStored() {
        // as the sign-up request stores them, before the code is confirmed
        Preferences.putString(Preferences.Key.PHONE_COUNTRY_CODE, "55");
        Preferences.putString(Preferences.Key.PHONE_NUMBER, "11987654321");
        // With the number stored but no auth key the user is not yet signed in, but the E.164
        // string already exists: "55" + "11987654321" gives "5511987654321".
        assertFalse(UserManager.isAuthenticated());
        assertEquals("5511987654321", UserManager.getE164Number());

        Preferences.putString(Preferences.Key.AUTH_KEY, "a1b2c3");
        assertTrue(UserManager.isAuthenticated());
        // The national number comes back as a long, so its leading area code 11 survives parsing.
        assertEquals(55, UserManager.getPhoneNumber().getCountryCode());
        assertEquals(11987654321L, UserManager.getPhoneNumber().getNationalNumber());
    }

    @Test
    public void absentValuesLeaveNoUser() {
        // This relies on each test starting with empty preferences, since Robolectric gives every
        // test a fresh application.
        assertFalse(UserManager.isAuthenticated());
        assertNull(UserManager.getPhoneNumber());
        assertNull(UserManager.getE164Number());

        Preferences.putString(Preferences.Key.AUTH_KEY, "a1b2c3");
        Preferences.putString(Preferences.Key.PHONE_NUMBER, "2079460958");
        // An auth key and a number without a calling code still count as signed out, so
        // authentication needs the calling code as well.
        assertFalse(UserManager.isAuthenticated());
        assertNull(UserManager.getE164Number());

        Preferences.putString(Preferences.Key.PHONE_COUNTRY_CODE, "44");
        assertEquals("442079460958", UserManager.getE164Number());
        // the main menu's "authenticate" clears everything
        Preferences.clear();
        assertFalse(UserManager.isAuthenticated());
        assertNull(UserManager.getE164Number());
    }
}
