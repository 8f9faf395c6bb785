package com.galteren.android.core.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts sent with a registration: a stable device id and the SIM's phone number.
 */
public class DeviceInfoHelper {

	/**
	 * A UUID derived from the device's ANDROID_ID, or the installation id when the device has none.
	 * Never null.
	 */
	public String getDeviceUUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(androidId)) {
			return Installation.id(context);
		}
		try {
			// Name-based UUID: the same ANDROID_ID always yields the same UUID.
			return UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
		} catch (java.io.UnsupportedEncodingException e) {
			return Installation.id(context);
		}
	}

	/**
	 * The SIM's phone number, or null when there is none or the app may not read it.
	 */
	@SuppressWarnings({ "deprecation", "MissingPermission", "HardwareIds" })
	public String getSimNumber(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null) {
			return null;
		}
		// Without permission to read the number, the SecurityException is caught and null is
		// returned.
		try {
			String number = manager.getLine1Number();
			// An empty number is reported as null, like a missing one.
			return TextUtils.isEmpty(number) ? null : number;
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * True for a dialable number of at least 5 digits (an optional leading +, then digits and the
	 * usual separators).
	 */
	public boolean isValidPhoneNumber(String phone) {
		if (phone == null || !PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(phone))) {
			return false;
		}
		// Counted without the "+": e.g. "+1 234" strips to "+1234", which is four digits, so it is
		// rejected.
		return PhoneNumberUtils.stripSeparators(phone).replace("+", "").length() >= 5;
	}
}
