/*
 * Builds, off the main thread, a list of countries and their calling codes from the device's
 * available locales, sorted by name. It also records the index of the device's own country in that
 * list.
 */
package com.evnetro.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.evnetro.models.CountryCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Loads the available countries codes
 */
public class CountryCodesLoader extends AsyncTaskLoader<List<CountryCode>> {

    private static Comparator<CountryCode> countryCodeComparator = new Comparator<CountryCode>() {
        @Override
        public int compare(CountryCode lhs, CountryCode rhs) {
            // Uses plain String order on display names, so the sort is case-sensitive and not
            // locale-aware.
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    private int defaultPosition = 0;
    /**
     * Read once, when the loader is created.
     */
    private final String defaultAlpha2 = Locale.getDefault().getCountry();
    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    public CountryCodesLoader(Context context) {
        super(context);
    }

    @Override
    public List<CountryCode> loadInBackground() {
        List<CountryCode> countryCodes = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            String name = locale.getDisplayCountry();
            String alpha2 = locale.getCountry();
            int calling = phoneNumberUtil.getCountryCodeForRegion(alpha2);
            // libphonenumber returns 0 for a region it does not know, so locales without a country
            // are skipped.
            if(calling > 0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(alpha2)) {
                CountryCode countryCode = new CountryCode(calling, name, alpha2);
                // Locales such as en_US and es_US give the same entry, so duplicates are dropped
                // by CountryCode.equals.
                if(!countryCodes.contains(countryCode)) {
                    countryCodes.add(countryCode);
                }
            }
        }
        Collections.sort(countryCodes, countryCodeComparator);
        for (int i = 0; i < countryCodes.size(); i++) {
            // Stays 0 if the device's country is not in the list.
            if(defaultAlpha2.equals(countryCodes.get(i).getAlpha2())) {
                defaultPosition = i;
                break;
            }
        }
        return countryCodes;
    }

    public int getDefaultPosition() {
        return defaultPosition;
    }
}
