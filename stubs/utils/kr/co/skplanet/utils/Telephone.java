// Stand-in for the outside kr.co.skplanet.utils library, which cannot be had: a small working
// replacement with the behaviour its callers in this project rely on.
package kr.co.skplanet.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts read from the platform.
 */
public class Telephone {

	private Telephone() {
	}

	/**
	 * @return the line 1 number from TelephonyManager; null when there is no context, no
	 *         telephony or no READ_PHONE_STATE permission
	 */
	@SuppressWarnings({ "deprecation", "MissingPermission" })
	public static String getMdn(Context context) {
		if (context == null) {
			return null;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return (tm == null) ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			LOG.error(e);
			return null;
		}
	}

	/**
	 * @return true when android.os.Build names an emulator build
	 */
	public static boolean isEmulator() {
		return String.valueOf(Build.FINGERPRINT).startsWith("generic")
				|| String.valueOf(Build.MODEL).contains("Emulator")
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
	}
}
