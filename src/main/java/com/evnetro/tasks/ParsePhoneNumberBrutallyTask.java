/*
 * Guesses the country of a bare phone number by treating its leading digits as a calling code and
 * then checking the candidate regions with libphonenumber. doInBackground reduces the input to
 * digits and stores them in rawNumber, which subclasses read after calling it. It then asks
 * getPossibleCountryCodes for candidate regions and returns the first number that is valid for its
 * region, or null. The listener receives that result on the main thread.
 */
package com.evnetro.tasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashSet;

public class ParsePhoneNumberBrutallyTask extends AsyncTask<Void, Void, Phonenumber.PhoneNumber>
{
	protected final String phoneNumberString;
	protected final PhoneNumberUtil phoneNumberUtil;
	protected final OnParseFinishedListener onParseFinishedListener;

	/**
	 * Holds the normalised digits only after doInBackground has run on a non-null string.
	 */
	protected String rawNumber;

	public ParsePhoneNumberBrutallyTask (String phoneNumberString, OnParseFinishedListener onParseFinishedListener)
	{
		this.phoneNumberString = phoneNumberString;
		phoneNumberUtil = PhoneNumberUtil.getInstance();
		this.onParseFinishedListener = onParseFinishedListener;
	}

	@Override
	protected Phonenumber.PhoneNumber doInBackground (Void... params)
	{
		Phonenumber.PhoneNumber phoneNumber = null;

		if (phoneNumberString == null)
		{
			return null;
		}

		// Keeps only the digits and drops all leading zeros so they start at the calling code,
		// e.g. "0055119..." and "+55 (11) 9..." become "55119...".
		rawNumber = phoneNumberString.replaceAll("\\D", "");

		while (rawNumber.startsWith("0"))
		{
			rawNumber = rawNumber.substring(1);
		}

		// Numbers shorter than 7 digits are dropped, and this also guarantees the three-digit
		// substring in getPossibleCountryCodes.
		if (rawNumber.length() < 7)
		{
			return null;
		}

		HashSet<String> regionCodes = getPossibleCountryCodes();

		// test raw number
		for (String regionCode : regionCodes)
		{
			try {
				phoneNumber = phoneNumberUtil.parseAndKeepRawInput(rawNumber, regionCode);

				// A number must be valid and also belong to the region it was parsed with, so a
				// region that only shares the calling code is rejected.
				if (phoneNumberUtil.isValidNumber(phoneNumber) && phoneNumberUtil.isValidNumberForRegion(phoneNumber, regionCode))
				{
					break;
				}

				// Reset so that a number failing the checks is not returned if the loop runs out.
				phoneNumber = null;
			} catch (NumberParseException ignored) {}
		}

		return phoneNumber;
	}

	@NonNull protected HashSet<String> getPossibleCountryCodes ()
	{
		// Takes the first 1, 2 and 3 digits as possible calling codes, e.g. "55119..." gives 5, 55
		// and 551. libphonenumber returns an empty list for an unassigned code, so only the real
		// codes add regions.
		HashSet<String> regionCodes = new HashSet<>();

		regionCodes.addAll(phoneNumberUtil.getRegionCodesForCountryCode(Integer.valueOf(rawNumber.substring(0, 1))));
		regionCodes.addAll(phoneNumberUtil.getRegionCodesForCountryCode(Integer.valueOf(rawNumber.substring(0, 2))));
		regionCodes.addAll(phoneNumberUtil.getRegionCodesForCountryCode(Integer.valueOf(rawNumber.substring(0, 3))));

		return regionCodes;
	}

	@Override
	protected void onPostExecute (Phonenumber.PhoneNumber phoneNumber)
	{
		super.onPostExecute(phoneNumber);

		if (onParseFinishedListener != null)
		{
			onParseFinishedListener.onParseFinished(phoneNumber);
		}
	}

	@SuppressWarnings("unused")
	protected void testRegionCode (Phonenumber.PhoneNumber phoneNumber)
	{
		String number = phoneNumberUtil.getNationalSignificantNumber(phoneNumber);

		String onlyNumber = "";
		String nationalPrefix = "";

		int onlyNationalDestinationCodeLength = phoneNumberUtil.getLengthOfNationalDestinationCode(phoneNumber);

		if (onlyNationalDestinationCodeLength > 0)
		{
			nationalPrefix = number.substring(0, onlyNationalDestinationCodeLength);
			onlyNumber = number.substring(onlyNationalDestinationCodeLength);
		}
		else
		{
			onlyNumber = number;
		}

		Log.d("=============", number);
		Log.d("=============", nationalPrefix);
		Log.d("=============", onlyNumber);
		Log.d("=============", String.valueOf(onlyNationalDestinationCodeLength));
		Log.d("==============", "=====================================");
	}

	public interface OnParseFinishedListener
	{
		public void onParseFinished (Phonenumber.PhoneNumber number);
	}
}
