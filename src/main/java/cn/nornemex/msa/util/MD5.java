/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 uppercase hex characters.
 */
package cn.nornemex.msa.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位大写十六进制字符串。
 */
public class MD5 {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public String getMD5ofStr(String inbuf) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					inbuf.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two characters, high nibble first. The 0x0f mask drops the sign
				// bits that shifting a negative byte keeps, so byte -1 (0xFF) gives "FF".
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java requires every platform to support MD5 and UTF-8, so these checked exceptions
			// are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
