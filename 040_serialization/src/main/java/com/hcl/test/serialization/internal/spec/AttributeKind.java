/*
 * Six member kinds: attribute or object, each single, list or map.
 */
package com.hcl.test.serialization.internal.spec;

public enum AttributeKind {
	ATTRIBUTE, ATTRIBUTE_LIST, ATTRIBUTE_MAP, OBJECT, OBJECT_LIST, OBJECT_MAP
}
