package com.hcl.test.datasets.client.formats;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * Holds the encryption key returned by the server for a dataset's secret.
 */
@SerializableType
public class DSEncryptedKey {
	@Attribute
	public String value;

}
