// Stand-in for the outside kr.co.skplanet.utils library, which cannot be had: a small working
// replacement with the behaviour its callers in this project rely on.
package kr.co.skplanet.utils;

import android.util.Log;

/**
 * Static logging through android.util.Log under one shared tag. In release mode info and debug
 * lines are dropped; errors are always written.
 */
public class LOG {

	private static volatile String	s_strTag		= "SEM";
	private static volatile boolean	s_bReleaseMode	= false;

	private LOG() {
	}

	/**
	 * @param tag tag for every later line; null or empty keeps the current one
	 */
	public static void setLogTag(String tag) {
		if (tag != null && tag.length() > 0) {
			s_strTag = tag;
		}
	}

	/**
	 * @param release true drops info and debug lines
	 */
	public static void setReleaseMode(boolean release) {
		s_bReleaseMode = release;
	}

	public static void debug(String msg) {
		if (!s_bReleaseMode) {
			Log.d(s_strTag, String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		if (!s_bReleaseMode) {
			Log.i(s_strTag, String.valueOf(msg));
		}
	}

	/**
	 * Formats with String.format.
	 */
	public static void info(String format, Object... args) {
		if (!s_bReleaseMode) {
			Log.i(s_strTag, String.format(format, args));
		}
	}

	public static void error(String msg) {
		Log.e(s_strTag, String.valueOf(msg));
	}

	/**
	 * Formats with String.format.
	 */
	public static void error(String format, Object... args) {
		Log.e(s_strTag, String.format(format, args));
	}

	/**
	 * Writes the throwable's message and stack trace; a null throwable writes "null".
	 */
	public static void error(Throwable t) {
		if (t == null) {
			Log.e(s_strTag, "null");
		} else {
			Log.e(s_strTag, String.valueOf(t.getMessage()), t);
		}
	}
}
