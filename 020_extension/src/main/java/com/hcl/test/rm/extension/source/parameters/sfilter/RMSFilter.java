package com.hcl.test.rm.extension.source.parameters.sfilter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class RMSFilter {
	
	private static final String SECRET_KEY_ALGORITHM = "AES";
	private static final String STRING_ENCODING = "UTF-8";
	/**
	 * PKCS5 padding makes the ciphertext a whole number of 16-byte blocks, with at least one block
	 * even for empty input.
	 */
	private static final String ENCRYPTION_SCHEME = "AES/ECB/PKCS5PADDING";
	
    private static String obfuscate(String inputString, String key) {
    	// AES-encrypts the string with the base64 key and returns the result in base64
    	if (  inputString == null ) {
    		return null;
    	} else if(key==null){
    		return inputString;
    	} else {
			try {
				byte[] decodedKey = Base64.getDecoder().decode(key);
				Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);
				cipher.init(Cipher.ENCRYPT_MODE,
						new SecretKeySpec(decodedKey, SECRET_KEY_ALGORITHM));
				byte[] encoded = cipher.doFinal(inputString
						.getBytes(STRING_ENCODING));

				return new String(Base64.getEncoder().encode(encoded),
						STRING_ENCODING);
			} catch (NoSuchAlgorithmException e) {
				throw new UnsupportedOperationException(e);
			} catch (InvalidKeyException e) {
				throw new UnsupportedOperationException(e);
			} catch (NoSuchPaddingException e) {
				throw new UnsupportedOperationException(e);
			} catch (IllegalBlockSizeException e) {
				throw new UnsupportedOperationException(e);
			} catch (BadPaddingException e) {
				throw new UnsupportedOperationException(e);
			} catch (UnsupportedEncodingException e) {
				throw new UnsupportedOperationException(e);
			}
    		
    	}
    }
    
    public static String obfuscate(String inputString){
    	String key=generateKey();
    	String obfuscated=obfuscate(inputString, key);
    	
    	// interleave the first 22 key characters with the encrypted data
    	StringBuilder sfilteredBuilder = new StringBuilder();
    	int i=0;
    	// The 16-byte key encodes to 24 base64 characters ending in "==", so only the first 22
    	// carry data. One padded block already gives 24 characters of ciphertext. Example: five
    	// characters of text give 16 bytes of ciphertext, which is 24 base64 characters, and the
    	// token is 44 interleaved characters plus 2 more, 46 in all.
    	for ( i = 0; i < 22; i++) {
    		sfilteredBuilder.append(key.charAt(i));
    		sfilteredBuilder.append(obfuscated.charAt(i));
		}
    	
    	// i is 22 here, so the remaining ciphertext characters, including its own padding, follow
    	// unchanged.
    	sfilteredBuilder.append(obfuscated.substring(i));
    	
    	return sfilteredBuilder.toString();
    	
    	
    }

    private static String desObfuscate(byte[] obfuscatedString, byte[] key) {
    	// AES-decrypts the data with the given key
    	if(obfuscatedString==null){
    		return null;
    	} else if (obfuscatedString.length == 0) {
    		return new String();
    	} else if(key==null){
    		return new String();
    	} else{
			try {
				Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key,
						SECRET_KEY_ALGORITHM));

				// A mismatched key or altered data typically fails the padding check, and that
				// failure is rethrown wrapped in UnsupportedOperationException.
				byte[] plainText = cipher.doFinal(obfuscatedString);

				return new String(plainText, STRING_ENCODING);
			} catch (NoSuchAlgorithmException e) {
				throw new UnsupportedOperationException(e);
			} catch (InvalidKeyException e) {
				throw new UnsupportedOperationException(e);
			} catch (NoSuchPaddingException e) {
				throw new UnsupportedOperationException(e);
			} catch (IllegalBlockSizeException e) {
				throw new UnsupportedOperationException(e);
			} catch (BadPaddingException e) {
				throw new UnsupportedOperationException(e);
			} catch (UnsupportedEncodingException e) {
				throw new UnsupportedOperationException(e);
			}
    	}
    }
    
    public static String desObfuscate(String obfuscatedString){
    	// Input shorter than the 44 interleaved characters cannot hold a key and returns an empty
    	// string. Exactly 44 characters decodes to empty ciphertext, which also returns an empty
    	// string.
    	if(obfuscatedString.length()<44)return new String();
    	
    	StringBuilder keyBuilder = new StringBuilder();
    	StringBuilder sfilterBuilder = new StringBuilder();
    	
    	int i=0;
    	for ( ;i<44;i=i+2) {
    		keyBuilder.append(obfuscatedString.charAt(i));
    		sfilterBuilder.append(obfuscatedString.charAt(i+1));
		}
    	// the 16-byte key is 22 base64 characters; restore its padding
    	keyBuilder.append('=');
    	keyBuilder.append('=');
    	sfilterBuilder.append(obfuscatedString.substring(i));
    	
    	byte[] key=Base64.getDecoder().decode(keyBuilder.toString());
    	// Malformed base64 in either part throws IllegalArgumentException from the decoder, which
    	// is not wrapped.
    	byte[] sfilterData=Base64.getDecoder().decode(sfilterBuilder.toString());
    	

    	return desObfuscate(sfilterData, key);
    	
    }
    
    private static String generateKey(){
    	// A SecureRandom fills 16 bytes on each call, giving an AES-128 key and a new key for
    	// every token.
    	SecureRandom rand = new SecureRandom();
    	byte[] key = new byte[16];
    	rand.nextBytes(key);
    	try {
			return new String(Base64.getEncoder().encode(key), STRING_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedOperationException(e);
		}
    	
    }
	
}
