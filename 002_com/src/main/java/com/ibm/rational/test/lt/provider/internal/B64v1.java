package com.ibm.rational.test.lt.provider.internal;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("nls")
public class B64v1 implements IBase64 {
	private static final String BASE64_CHAR_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static final char BASE64_CHARACTERS[] = BASE64_CHAR_STRING.toCharArray();

	/**
	 * This method encodes an input byte[] into a String It is padded
	 *
	 * @param input to be encoded
	 * @return String with the Base64 encoding
	 */
	@Override
	public String encode(byte[] input) {
		StringBuffer sb = new StringBuffer();
		byte c1 = 0;
		byte c2 = 0;
		byte c3 = 0;
		byte c4 = 0;
		byte[] temp = new byte[3];

		// Each 3-byte group becomes 4 characters; a short last group is zero-filled and its
		// surplus characters become padding below.
		for (int i = 0; i < input.length; i += 3) {

			if ((i + 3) <= input.length) {
				temp[0] = input[i];
				temp[1] = input[i + 1];
				temp[2] = input[i + 2];
			} else {
				switch (input.length % 3) {
					case 1:
						temp[0] = input[i];
						temp[1] = 0;
						temp[2] = 0;
						break;

					case 2:
						temp[0] = input[i];
						temp[1] = input[i + 1];
						temp[2] = 0;
						break;
				}
			}

			// Masking before shifting keeps negative bytes from sign-extending, so each index
			// stays within 0 to 63.
			c1 = (byte) ((temp[0] & 0xFC) >> 2); // using temp[0]
			sb.append(BASE64_CHARACTERS[c1]);

			c2 = (byte) (((temp[0] & 0x03) << 4) | ((temp[1] & 0xF0) >> 4)); // using temp[0] & temp[1]
			sb.append(BASE64_CHARACTERS[c2]);

			c3 = (byte) (((temp[1] & 0x0F) << 2) | ((temp[2] & 0xC0) >> 6)); // using temp[1] & temp[2]
			sb.append(BASE64_CHARACTERS[c3]);

			c4 = (byte) (temp[2] & 0x3F); // using temp[2]
			sb.append(BASE64_CHARACTERS[c4]);
		}
		// Padding occurs when the input array is not a multiple of 3
		switch (input.length % 3) {
			// Example: "Ma" (0x4D 0x61) encodes to "TWEA" with a zero third byte, then its last
			// character becomes "=", giving "TWE=".
			case 1:
				sb.replace(sb.length() - 2, sb.length(), "==");
				break;
			case 2:
				sb.replace(sb.length() - 1, sb.length(), "=");
				break;
		}
		return sb.toString();
	}

	/**
	 *
	 * @param inString to be decoded
	 * @return byte[] with the decoded result
	 */
	@Override
	public byte[] decode(String inString) {
		try {
			return decode(inString.getBytes("US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			return decode(inString.getBytes());
		}
	}

	/**
	 *
	 * @param input to be decoded
	 * @return byte[] with the decoded result
	 */
	@SuppressWarnings("unused")
	@Override
	public byte[] decode(byte[] input) {
		if (input.length == 0) {
			return new byte[0];
		}
		// Sized for input without line breaks; surplus bytes are trimmed by the characters count
		// at the end.
		byte[] output = new byte[input.length * 3 / 4];
		int characters = 0;
		try {
			int c1 = 0;
			int c2 = 0;
			int c3 = 0;
			int c4 = 0;
			int stream = 0;
			boolean done = false;
			int i = 0;
			int j = 0;

			while (!done) {
				// Ignore carriage return or new line
				if (input[i] == '\r' || input[i] == '\n') {
					i++;
					done = i >= input.length;
					continue;
				}
				// A group cut short by the end of input reads past the array and ends in an empty
				// result.
				c1 = BASE64_CHAR_STRING.indexOf(input[i]);
				c2 = BASE64_CHAR_STRING.indexOf(input[i + 1]);
				c3 = BASE64_CHAR_STRING.indexOf(input[i + 2]);
				c4 = BASE64_CHAR_STRING.indexOf(input[i + 3]);

				// Ignore invalid stream
				if (c2 == -1) {
					c2 = 0;
				}
				if (c3 == -1) {
					c3 = 0;
				}
				if (c4 == -1) {
					c4 = 0;
				}
				// grouping into a 24 bit integer, one byte at a time
				stream = (c1 << 18) | (c2 << 12) | (c3 << 6) | c4;

				// create 3 8-bit bytes from the bytes read in
				byte out1 = (byte) (stream >> 16);
				// Shifting left 16 then right 24 isolates bits 8 to 15, e.g. stream 0x4D6100 gives
				// 0x61.
				byte out2 = (byte) ((stream << 16) >> 24);
				byte out3 = (byte) (stream & 0xFF);
				output[j++] = out1;
				output[j++] = out2;
				output[j++] = out3;
				characters += 3;

				// Decrement 'characters' if we are in a padded situation
				if (input[i + 3] == '=') {
					characters--;
				}
				if (input[i + 2] == '=') {
					characters--;
				}
				i += 4;
				if (i >= input.length) {
					done = true;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			return new byte[0];
		}
		if (characters == output.length) {
			return output;
		} else {
			byte[] retval = new byte[characters];
			for (int x = 0; x < characters; x++) {
				retval[x] = output[x];
			}
			return retval;
		}
	}
}
