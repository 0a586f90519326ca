package com.hcl.test.rm.service.models.rmmodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>RM Source Selection Mode</b></em>',
 * and utility methods for working with them.
 * <!-- end-user-doc -->
 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMSourceSelectionMode()
 * @model
 * @generated
 */
public enum RMSourceSelectionMode implements Enumerator {
	/**
	 * The '<em><b>LIST OF SOURCES</b></em>' literal object: the sources are listed one by one.
	 * @see #LIST_OF_SOURCES_VALUE
	 * @generated
	 * @ordered
	 */
	LIST_OF_SOURCES(0, "LIST_OF_SOURCES", "LIST_OF_SOURCES"),

	/**
	 * The '<em><b>LIST OF TAGS</b></em>' literal object: the sources are those holding the listed tags.
	 * @see #LIST_OF_TAGS_VALUE
	 * @generated
	 * @ordered
	 */
	LIST_OF_TAGS(1, "LIST_OF_TAGS", "LIST_OF_TAGS");

	/**
	 * The '<em><b>LIST OF SOURCES</b></em>' literal value.
	 * @see #LIST_OF_SOURCES
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int LIST_OF_SOURCES_VALUE = 0;

	/**
	 * The '<em><b>LIST OF TAGS</b></em>' literal value.
	 * @see #LIST_OF_TAGS
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int LIST_OF_TAGS_VALUE = 1;

	/**
	 * An array of all the '<em><b>RM Source Selection Mode</b></em>' enumerators.
	 * @generated
	 */
	private static final RMSourceSelectionMode[] VALUES_ARRAY = new RMSourceSelectionMode[] { LIST_OF_SOURCES,
			LIST_OF_TAGS, };

	/**
	 * A public read-only list of all the '<em><b>RM Source Selection Mode</b></em>' enumerators.
	 * @generated
	 */
	public static final List<RMSourceSelectionMode> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>RM Source Selection Mode</b></em>' literal with the specified literal value.
	 * @param literal the literal.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static RMSourceSelectionMode get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			RMSourceSelectionMode result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>RM Source Selection Mode</b></em>' literal with the specified name.
	 * @param name the name.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static RMSourceSelectionMode getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			RMSourceSelectionMode result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>RM Source Selection Mode</b></em>' literal with the specified integer value.
	 * @param value the integer value.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static RMSourceSelectionMode get(int value) {
		switch (value) {
		case LIST_OF_SOURCES_VALUE:
			return LIST_OF_SOURCES;
		case LIST_OF_TAGS_VALUE:
			return LIST_OF_TAGS;
		}
		return null;
	}

	/**
	 * @generated
	 */
	private final int value;

	/**
	 * @generated
	 */
	private final String name;

	/**
	 * @generated
	 */
	private final String literal;

	/**
	 * Only this class can construct instances.
	 * @generated
	 */
	private RMSourceSelectionMode(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * @generated
	 */
	@Override
	public int getValue() {
		return value;
	}

	/**
	 * @generated
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @generated
	 */
	@Override
	public String getLiteral() {
		return literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string representation.
	 * @generated
	 */
	@Override
	public String toString() {
		return literal;
	}

} //RMSourceSelectionMode
