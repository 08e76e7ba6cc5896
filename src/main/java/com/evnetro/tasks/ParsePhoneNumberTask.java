/*
 * Extends the country guessing with a base number whose calling code fills in what a local number
 * leaves out. The parent's check runs first, with the base number's region added to its
 * candidates. If that finds nothing, up to three prefixed forms of rawNumber are tried in order,
 * and the first valid result is returned.
 */
package com.evnetro.tasks;

import android.support.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;
import com.evnetro.helpers.PhoneNumber;

import java.util.HashSet;

public class ParsePhoneNumberTask extends ParsePhoneNumberBrutallyTask
{
	/**
	 * Must be non-null, because both the fallbacks and getPossibleCountryCodes read its calling
	 * code.
	 */
	private final Phonenumber.PhoneNumber phoneNumberBase;

	public ParsePhoneNumberTask (Phonenumber.PhoneNumber phoneNumberBase, String phoneNumberString, OnParseFinishedListener onParseFinishedListener)
	{
		super(phoneNumberString, onParseFinishedListener);
		this.phoneNumberBase = phoneNumberBase;
	}

	@Override
	protected Phonenumber.PhoneNumber doInBackground (Void... params)
	{
		Phonenumber.PhoneNumber number = super.doInBackground(params);

		// The parent returns null both for a null string and for a number it cannot place, so the
		// null string is tested separately, since rawNumber is never set in that case.
		if (number != null)
		{
			return number;
		}
		else if (phoneNumberString == null)
		{
			return null;
		}

		String countryCode = String.valueOf(phoneNumberBase.getCountryCode());

		// E.g. with base calling code 55 and raw "987654321", this tries "55987654321".
		number = testRawNumber(countryCode + rawNumber);

		if (number != null)
		{
			return number;
		}
		else
		{
			String regionCode = PhoneNumber.getRegionCode(phoneNumberUtil, phoneNumberBase);

			// Next inserts the region code that PhoneNumber.getRegionCode gives for the base
			// number between the calling code and the digits.
			number = testRawNumber(countryCode + regionCode + rawNumber);

			if (number != null)
			{
				return number;
			}
			else
			{
				int size = countryCode.length();
				// Covers a number that already carries the calling code but lacks the region part,
				// by inserting the region part after the calling code.
				if (rawNumber.startsWith(countryCode))
				{
					number = testRawNumber(countryCode + regionCode + rawNumber.substring(size));
					if (number != null)
					{
						return number;
					}
				}
			}
		}

		return null;
	}

	@Override
	@NonNull protected HashSet<String> getPossibleCountryCodes ()
	{
		HashSet<String> regionCodes = super.getPossibleCountryCodes();

		String testFirst = phoneNumberUtil.getRegionCodeForCountryCode(phoneNumberBase.getCountryCode());

		// "ZZ" is libphonenumber's code for an unknown region, so it is not offered as a
		// candidate.
		if (!testFirst.equals("ZZ"))
		{
			regionCodes.add(testFirst);
		}

		return regionCodes;
	}

	/**
	 * Parses the candidate with the base number's region as default, and checks only general
	 * validity, not the region.
	 */
	private Phonenumber.PhoneNumber testRawNumber (String rawNumber)
	{
		try {
			String countryCode = phoneNumberUtil.getRegionCodeForCountryCode(phoneNumberBase.getCountryCode());

			Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(rawNumber, countryCode);

			if (phoneNumberUtil.isValidNumber(phoneNumber))
			{
				return phoneNumber;
			}
			else
			{
				return null;
			}
		} catch (NumberParseException ignored) {
			return null;
		}
	}
}
