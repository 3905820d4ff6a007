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
		String fingerprint = nz(Build.FINGERPRINT);
		String model = nz(Build.MODEL);
		String product = nz(Build.PRODUCT);
		String hardware = nz(Build.HARDWARE);
		return fingerprint.startsWith("generic")
				|| fingerprint.startsWith("unknown")
				|| fingerprint.contains("emulator")
				|| model.contains("google_sdk")
				|| model.contains("Emulator")
				|| model.contains("Android SDK built for")
				|| nz(Build.MANUFACTURER).contains("Genymotion")
				|| (nz(Build.BRAND).startsWith("generic") && nz(Build.DEVICE).startsWith("generic"))
				|| product.equals("google_sdk")
				|| product.equals("sdk")
				|| product.startsWith("sdk_")
				|| hardware.equals("goldfish")
				|| hardware.equals("ranchu");
	}

	private static String nz(String s) {
		return (s == null) ? "" : s;
	}
}
