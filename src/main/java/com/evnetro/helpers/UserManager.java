package com.evnetro.helpers;

import android.text.TextUtils;

import com.evnetro.network.RapidProService;
import com.evnetro.preferences.Preferences;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import in.quabeno.flowrunner.models.Contact;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;

/**
 * The signed-in user, as sign-up stored it: calling code, number and the auth key.
 */
public class UserManager {

    private UserManager() {
    }

    /**
     * Signed in once the number and the auth key the confirmation gave are stored.
     */
    public static boolean isAuthenticated() {
        return getPhoneNumber() != null && !TextUtils.isEmpty(Preferences.getString(Preferences.Key.AUTH_KEY));
    }

    /**
     * The stored number for the region of the stored calling code; null when either is absent.
     */
    public static Phonenumber.PhoneNumber getPhoneNumber() {
        String countryCode = Preferences.getString(Preferences.Key.PHONE_COUNTRY_CODE);
        String number = Preferences.getString(Preferences.Key.PHONE_NUMBER);
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(number)) {
            return null;
        }

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneNumberUtil.parse(number,
                    phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode)));
        } catch (NumberParseException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * The user's number in E.164 without the "+", e.g. "5511987654321"; null when absent.
     */
    public static String getE164Number() {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber();
        return phoneNumber == null ? null : PhoneNumberUtil.getInstance()
                .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
    }

    /**
     * Keeps the user's RapidPro contact: the user counts as known to RapidPro from then on.
     */
    public static void authenticateOnRapidPro(String contactUuid) {
        Preferences.putString(Preferences.Key.RAPIDPRO_CONTACT_UUID, contactUuid);
    }

    public static boolean isAuthenticatedOnRapidPro() {
        return !TextUtils.isEmpty(Preferences.getString(Preferences.Key.RAPIDPRO_CONTACT_UUID));
    }

    /**
     * Until the user is known to RapidPro, saves the user's contact (URN "ext:+" and the E.164
     * number, name, groups); the callback gets the contact RapidPro answers with.
     */
    public static void createRapidProContactIfNeeded(List<String> groups, Callback<Contact> callback) {
        if (isAuthenticatedOnRapidPro()) {
            return;
        }
        Contact contact = new Contact();
        contact.setName(Preferences.getString(Preferences.Key.NAME));
        contact.setUrns(Collections.singletonList("ext:+" + getE164Number()));
        contact.setGroups(groups);
        new RapidProService().saveContact(contact, callback);
    }
}
