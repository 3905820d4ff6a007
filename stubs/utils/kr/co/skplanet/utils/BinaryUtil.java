// Stand-in for the outside kr.co.skplanet.utils library, which cannot be had: a small working
// replacement with the behaviour its callers in this project rely on.
package kr.co.skplanet.utils;

/**
 * Hex text to and from bytes. Output is upper-case (AIDs sent to the servers and tags such as
 * "4F" are written that way); input may use either case.
 */
public class BinaryUtil {

	private BinaryUtil() {
	}

	/**
	 * @return upper-case hex of all bytes, e.g. D4 10 gives "D410"; null for null
	 */
	public static String toHexString(byte[] data) {
		if (data == null) {
			return null;
		}
		return Util.toHex(data, 0, data.length, Util.UPPER);
	}

	/**
	 * @return upper-case hex of len bytes from off; null for null
	 */
	public static String toHexString(byte[] data, int off, int len) {
		if (data == null) {
			return null;
		}
		return Util.toHex(data, off, len, Util.UPPER);
	}

	/**
	 * @return the byte as two upper-case hex digits
	 */
	public static String toHexString(byte b) {
		return Util.getHexChar(b);
	}

	/**
	 * Parses hex text of even length, either case, e.g. "d41000" gives D4 10 00.
	 *
	 * @throws IllegalArgumentException for null, odd length or a non-hex character
	 */
	public static byte[] parseHexString(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("invalid hex string : " + hex);
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("invalid hex string : " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
