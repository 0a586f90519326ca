package com.ibm.rational.test.lt.provider.crypto;

import com.ibm.rational.test.lt.provider.internal.IBase64;
import com.ibm.rational.test.lt.provider.internal.JavaBase64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class Base64 {
	static final String BASE64_CHAR_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; //$NON-NLS-1$

	static final char BASE64_CHARACTERS[] = BASE64_CHAR_STRING.toCharArray();

	/**
	 * Encodes an input byte[] into a Base64 String.
	 *
	 * @param byte[] input to be encoded
	 * @return String with the Base64 encoding
	 */
	@SuppressWarnings("nls")
	public static String encode(byte[] input) {
		IBase64 b = new JavaBase64();
		return b.encode(input);
	}

	/**
	 *
	 * @param inString to be decoded
	 * @return byte[] with the decoded result
	 */
	public static byte[] decode(String inString) {
		try {
			// US-ASCII is a charset every JVM must support, so the default-charset fallback is not
			// expected to run.
			return decode(inString.getBytes("US-ASCII")); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			return decode(inString.getBytes());
		}
	}

	/**
	 *
	 * @param input to be decoded
	 * @return byte[] with the decoded result
	 */
	public static byte[] decode(byte[] input) {
		// Line breaks are removed first, so input made only of line breaks decodes to an empty
		// array.
		input = cleanupInput(input);
		if (input.length == 0) {
			return new byte[0];
		}
		// Any failure from the decoder yields an empty array, which callers cannot tell apart from
		// empty input.
		try {
			IBase64 b = new JavaBase64();
			return b.decode(input);
		} catch (Throwable t) {
			return new byte[0];
		}
	}

	// Drops CRLF and LF line breaks from the input.
	private static byte[] cleanupInput(byte[] input) {
		int size = input.length;
		// Fewer than two bytes are returned unchanged, even a lone LF.
		if (size < 2) {
			return input;
		}

		// Example: "QQ==\r\nQQ==\n" becomes "QQ==QQ=="; a CR not followed by LF is kept.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(size);
		for (int i = 0; i < size - 1; i++) {
			if (input[i] == 0x0d && input[i + 1] == 0x0a) {
				i++;
			} else if (input[i] != 0x0a) {
				bos.write(input[i]);
			}
		}

		// Handle the last byte, which the loop does not reach
		if ((input[size - 2] == 0x0d && input[size - 1] == 0x0a) || input[size - 1] == 0x0a) {
			// The trailing line break is dropped
		} else {
			bos.write(input[size - 1]);
		}

		return bos.toByteArray();
	}

	/**
	 * Exposes cleanupInput for unit tests.
	 */
	public static byte[] junit_cleanupInput(byte[] input) {
		return cleanupInput(input);
	}
}
