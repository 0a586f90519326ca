package com.ibm.rational.test.lt.provider.internal;

/**
 * The Base64 codec of the Java runtime (java.util.Base64, basic alphabet, padded). Decoding throws
 * IllegalArgumentException on input outside the alphabet, line breaks included.
 */
public class JavaBase64 implements IBase64 {

	@Override
	public String encode(byte[] input) {
		return java.util.Base64.getEncoder().encodeToString(input);
	}

	@Override
	public byte[] decode(String inString) {
		return java.util.Base64.getDecoder().decode(inString);
	}

	@Override
	public byte[] decode(byte[] input) {
		return java.util.Base64.getDecoder().decode(input);
	}
}
