// Stand-in for the outside kr.co.skplanet.utils library, which cannot be had: a small working
// replacement with the behaviour its callers in this project rely on.
package kr.co.skplanet.utils;

import java.util.Arrays;

/**
 * Byte buffer and hex helpers for card records.
 * <p>
 * Hex case: byteArrayToHexString, getHexString and getHexChar give upper-case digits, the same as
 * BinaryUtil (AIDs and tags are written that way in the code, e.g. "4F"). UnPackData gives
 * lower-case digits, because a track 2 unpacked by it is split on 'd'.
 */
public class Util {

	static final char[]			UPPER	= "0123456789ABCDEF".toCharArray();
	private static final char[]	LOWER	= "0123456789abcdef".toCharArray();

	private Util() {
	}

	/**
	 * Reads len bytes from off as one big-endian number, e.g. 00 00 01 02 gives 258.
	 */
	public static int BytesToIntByBidEndian(byte[] data, int off, int len) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			value = (value << 8) | (data[off + i] & 0xFF);
		}
		return value;
	}

	/**
	 * @return the byte as two upper-case hex digits, e.g. 0x0A gives "0A"
	 */
	public static String getHexChar(byte b) {
		return new String(new char[] { UPPER[(b >> 4) & 0x0F], UPPER[b & 0x0F] });
	}

	/**
	 * @return upper-case hex of all bytes, no separators; null for null
	 */
	public static String byteArrayToHexString(byte[] data) {
		if (data == null) {
			return null;
		}
		return toHex(data, 0, data.length, UPPER);
	}

	/**
	 * Same as byteArrayToHexString.
	 */
	public static String getHexString(byte[] data) {
		return byteArrayToHexString(data);
	}

	/**
	 * Sets len bytes from off to value.
	 */
	public static void MEMSET(byte[] buf, int off, byte value, int len) {
		Arrays.fill(buf, off, off + len, value);
	}

	/**
	 * Unpacks srcLen packed (BCD) bytes of src from srcOff into 2 * srcLen ASCII characters in dst
	 * from dstOff, high nibble first, as lower-case hex digits: 0x25 0xD1 gives "25d1".
	 */
	public static void UnPackData(byte[] dst, int dstOff, byte[] src, int srcOff, int srcLen) {
		for (int i = 0; i < srcLen; i++) {
			int b = src[srcOff + i] & 0xFF;
			dst[dstOff + 2 * i] = (byte) LOWER[b >> 4];
			dst[dstOff + 2 * i + 1] = (byte) LOWER[b & 0x0F];
		}
	}

	/**
	 * @return the number of bytes before the first 0, or the array length when there is none; 0
	 *         for null
	 */
	public static int STRLEN(byte[] data) {
		if (data == null) {
			return 0;
		}
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				return i;
			}
		}
		return data.length;
	}

	/**
	 * Looks at len bytes from off and drops the trailing bytes equal to c. The buffer is not
	 * changed.
	 *
	 * @return the number of bytes left, counted from off: "AB  " trimmed of ' ' gives 2
	 */
	public static int TrimRight(byte[] buf, int off, char c, int len) {
		int end = len;
		while (end > 0 && buf[off + end - 1] == (byte) c) {
			end--;
		}
		return end;
	}

	/**
	 * Logs the first len bytes of data as hex under the given title.
	 */
	public static void DumpPacket(String title, byte[] data, int len) {
		if (data == null) {
			LOG.debug(title + " : null");
			return;
		}
		int n = Math.max(0, Math.min(len, data.length));
		LOG.debug(title + " (" + n + ") : " + toHex(data, 0, n, UPPER));
	}

	static String toHex(byte[] data, int off, int len, char[] digits) {
		char[] out = new char[len * 2];
		for (int i = 0; i < len; i++) {
			int b = data[off + i] & 0xFF;
			out[2 * i] = digits[b >> 4];
			out[2 * i + 1] = digits[b & 0x0F];
		}
		return new String(out);
	}
}
