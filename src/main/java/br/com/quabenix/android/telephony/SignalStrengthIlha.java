/*
 * Wraps a platform SignalStrength and reduces it, at construction, to one value in the 0–31 range.
 * It reports that value as a raw number, a 0–4 level, a percentage and low/down flags. Platform
 * getters are reached by reflection. Per-radio readings come from fixed positions in the wrapped
 * object's toString text, split on spaces. Instances can travel in a Parcel together with their
 * tokens, the wrapped object and the computed value.
 */
package br.com.quabenix.android.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.lang.reflect.Method;

public class SignalStrengthIlha implements Parcelable {

	public static final int LOW_SIGNAL = 10;
	private SignalStrength nativeSignalStrength;
	/**
	 * Space-separated tokens of the wrapped object's toString text; each reading getter below
	 * takes one fixed index and parses it as an integer.
	 */
	private String[] parts;
	private int signalStrengthValue;

	public SignalStrengthIlha(SignalStrength nativeSignalStrength) {
		this.nativeSignalStrength = nativeSignalStrength;
		// The tokens must be split before initSignalStrength runs, because its later fallbacks
		// read them.
		this.parts = nativeSignalStrength.toString().split(" ");

		initSignalStrength();
	}
	public SignalStrengthIlha(ServiceState serviceState) {
	}

	/**
	 * Tries sources in order until one yields 0–31: the reflected ASU level, then the platform GSM
	 * strength when the phone is GSM, then token 1, then token 8. If none does, the value is 0.
	 * For example, an ASU of 99 is skipped, and a GSM strength of 14 that follows it is kept.
	 */
	private void initSignalStrength() {
		int result = getAsuLevel();
		if (invalidSignalStrength(result) && nativeSignalStrength.isGsm()) {
			result = nativeSignalStrength.getGsmSignalStrength();
		}
		if (invalidSignalStrength(result)) {
			result = GsmSignalStrength();
		}
		if (invalidSignalStrength(result)) {
			result = LteSignalStrength();
		}
		if (invalidSignalStrength(result)) {
			this.signalStrengthValue = 0;
		} else {
			this.signalStrengthValue = result;
		}
	}

	private boolean invalidSignalStrength(int strength) {
		return !validSignalStrength(strength);
	}

	private boolean validSignalStrength(int strength) {
		return strength >= 0 && strength <= 31;
	}

	public int getLevel() {
		int level = executeReflectionMethodReturnInt("getLevel", -1);
		if( level == -1 ) {
			// Fall back to deriving the level from the ASU value
			int asu = getAsuLevel();
			// ASU ladder: 99 (the getAsuLevel default when reflection fails) or 2 and below gives
			// 0, 3–4 gives 1, 5–7 gives 2, 8–11 gives 3, and 12 and above gives 4.
			if (asu <= 2 || asu == 99) level = 0;
			else if (asu >= 12) level = 4;
			else if (asu >= 8)  level = 3;
			else if (asu >= 5)  level = 2;
			else level = 1;
		}

		return level;
	}

	public int getAsuLevel() {
		return executeReflectionMethodReturnInt("getAsuLevel", 99);
	}

	public int getDbm() {
		return executeReflectionMethodReturnInt("getDbm", 99);
	}

	/**
	 * Looks the no-argument method up by name on the wrapped object's runtime class and returns
	 * its int result; any exception, including a missing method, yields defaultReturn.
	 */
	private int executeReflectionMethodReturnInt(String methodName, int defaultReturn) {
		int value = defaultReturn;
		try {
			Method method = nativeSignalStrength.getClass().getMethod(methodName);
			method.setAccessible(true);
			value = (int) method.invoke(nativeSignalStrength);
		}catch (Exception e){}

		return value;
	}

	public int GsmSignalStrength() {
		return Integer.valueOf(parts[1]);
	}

	public int GsmBitErrorRate() {
		return Integer.valueOf(parts[2]);
	}

	public int CdmaDbm() {
		return Integer.valueOf(parts[3]);
	}

	public int CdmaEcio() {
		return Integer.valueOf(parts[4]);
	}

	public int EvdoDbm() {
		return Integer.valueOf(parts[5]);
	}

	public int EvdoEcio() {
		return Integer.valueOf(parts[6]);
	}

	public int EvdoSnr() {
		return Integer.valueOf(parts[7]);
	}

	public int LteSignalStrength() {
		return Integer.valueOf(parts[8]);
	}

	public int LteRsrp() {
		return Integer.valueOf(parts[9]);
	}

	public int LteRsrq() {
		return Integer.valueOf(parts[10]);
	}

	public int LteRssnr() {
		return Integer.valueOf(parts[11]);
	}

	public int LteCqi() {
		return Integer.valueOf(parts[12]);
	}

	public int signalStrength() {
		return signalStrengthValue;
	}

	public boolean isDown() {
		return signalStrengthValue == 0;
	}

	public boolean isLow() {
		return getLevelPercentage() <= LOW_SIGNAL;
	}
	
	/**
	 * Integer percentage of 31. A value of 3 gives 300/31 = 9, which isLow counts as low, while 4
	 * gives 12, which it does not.
	 */
	public int getLevelPercentage() {
		return (signalStrengthValue * 100) / 31;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(this.parts);
		dest.writeParcelable(this.nativeSignalStrength, 0);
		dest.writeInt(this.signalStrengthValue);
	}

	private SignalStrengthIlha(Parcel in) {
		this.parts = in.createStringArray();
		this.nativeSignalStrength = in.readParcelable(SignalStrength.class.getClassLoader());
		this.signalStrengthValue = in.readInt();
	}

	public static final Creator<SignalStrengthIlha> CREATOR = new Creator<SignalStrengthIlha>() {
		@Override
		public SignalStrengthIlha createFromParcel(Parcel source) {
			return new SignalStrengthIlha(source);
		}

		@Override
		public SignalStrengthIlha[] newArray(int size) {
			return new SignalStrengthIlha[size];
		}
	};
}
