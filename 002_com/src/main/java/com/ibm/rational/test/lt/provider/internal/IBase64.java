package com.ibm.rational.test.lt.provider.internal;

/**
 * A Base64 codec: padded encoding, decoding of text or ASCII bytes.
 */
public interface IBase64 {

	public String encode(byte[] input);

	public byte[] decode(String inString);

	public byte[] decode(byte[] input);
}
