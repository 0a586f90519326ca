/*
 * Checks the Base64 class of this package against B64v1 through IBase64. Both must encode alike
 * and decode back to the input. Decoding drops line breaks and gives an empty array for a
 * character outside the alphabet.
 */
package com.ibm.rational.test.lt.provider.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.rational.test.lt.provider.internal.B64v1;
import com.ibm.rational.test.lt.provider.internal.IBase64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64Test {

	@Test
	public void providersRoundTrip() {
		IBase64 v1 = new B64v1();
		// lengths 0 to 5 cover both paddings; negative bytes must not sign-extend
		byte[] all = { 'M', 'a', 'n', (byte) 0xff, (byte) 0x80 };
		// Each prefix of all, from empty to five bytes, is checked. Four bytes end in two padding
		// characters and five bytes in one.
		for (int n = 0; n <= all.length; n++) {
			byte[] input = new byte[n];
			System.arraycopy(all, 0, input, 0, n);
			String encoded = Base64.encode(input);
			assertEquals(encoded, v1.encode(input));
			assertArrayEquals(encoded, input, Base64.decode(encoded));
			assertArrayEquals(encoded, input, v1.decode(encoded));
		}
		assertEquals("TWFu/4A=", Base64.encode(all));
	}

	@Test
	public void decodeDropsLineBreaksAndGivesEmptyOnBadInput() {
		byte[] hello = "Hello, world".getBytes(StandardCharsets.US_ASCII);
		assertArrayEquals(hello, Base64.decode("SGVsbG8s\r\nIHdv\ncmxk\r\n"));
		assertArrayEquals(hello, new B64v1().decode("SGVsbG8s\r\nIHdvcmxk"));
		assertArrayEquals(hello, new B64v1().decode("SGVsbG8s\r\nIHdvcmxk\r\n"));
		// Line breaks alone decode to nothing, and a '*' empties the whole result instead of
		// failing.
		assertArrayEquals(new byte[0], Base64.decode("\r\n"));
		assertArrayEquals(new byte[0], Base64.decode("SGVs*G8s"));
	}
}
