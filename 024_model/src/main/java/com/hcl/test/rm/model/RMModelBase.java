package com.hcl.test.rm.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RMModelBase {
    /** Property used to indicate the layout to use in the RM UI for the content of the folder (list/tree) */
    public static final String LAYOUT_KEY = "__layout__"; //$NON-NLS-1$

    /** Value for {@link #LAYOUT_KEY} to indicate a tree layout should be used */
    public static final String LAYOUT_TREE_VALUE = "tree"; //$NON-NLS-1$

    /** Value for {@link #LAYOUT_KEY} to indicate a table (list) layout should be used */
    public static final String LAYOUT_LIST_VALUE = "list"; //$NON-NLS-1$

    /** Property used to indicate the UI "form" to use to visualize an item in a list */
    public static final String LISTITEMFORM_KEY = "__listitemform__"; //$NON-NLS-1$

    /** Property used to indicate that this element is readonly; the absence of this property implies writeable */
    public static final String READONLY_KEY = "__readonly__"; //$NON-NLS-1$


	@Schema(description="Properties aim to carry more specific information about the entity; it's a map of key/value pairs where key is a string and value a string, number or boolean")
    private Map<String, Object> properties;

	private Map<String, Object> arbitraries;

	/**
	 * The source's maps are copied into new maps, so later puts and removes on either object don't
	 * affect the other, though the values themselves are shared. When a source map is null, this
	 * object's map is left as it was.
	 */
	void copyFrom(RMModelBase from) {
	    if (from.properties != null)
	        this.properties = new LinkedHashMap<String, Object>(from.properties);

	    if (from.arbitraries != null)
	        this.arbitraries = new HashMap<String, Object>(from.arbitraries);
	}

    public Map<String, Object> getProperties() {
        // Callers get a read-only view, and changes go through setProperty. This returns null
        // rather than an empty map when no property has ever been set.
        return this.properties != null ? Collections.<String, Object>unmodifiableMap(this.properties) : null;
    }

    /**
     * A null value removes the key, so the map never holds null values. The map is created on the
     * first non-null put and stays allocated even after it is emptied.
     */
    void setProperty(String name, Object prop) {
        if (prop != null) {
            if (this.properties == null)
                this.properties = new LinkedHashMap<String, Object>();
            this.properties.put(name, prop);
        } else {
            if (this.properties != null)
                this.properties.remove(name);
        }
    }

    public boolean hasProperty(String prop) {
        if (this.properties != null && this.properties.containsKey(prop))
            return true;
        return false;
    }

    /**
     * Get a property value.
     *
     * @param prop property ID to get
     * @return the property value or null
     */
    public Object getProperty(String prop) {
        return this.properties != null ? this.properties.get(prop) : null;
    }

    /**
     * Same rule as setProperty: null removes the entry, and the map is created on the first
     * non-null put.
     */
    void setArbitrary(String name, Object arb) {
        if (arb != null) {
            if (this.arbitraries == null)
                this.arbitraries = new HashMap<String, Object>();
            this.arbitraries.put(name, arb);
        } else {
            if (this.arbitraries != null)
                this.arbitraries.remove(name);
        }
    }

    public boolean hasArbitrary(String arb) {
        if (this.arbitraries != null && this.arbitraries.containsKey(arb))
            return true;
        return false;
    }

    /**
     * Get an arbitrary property value.
     *
     * @param arb arbitrary ID to get
     * @return the arbitrary value or null
     */
    public Object getArbitrary(String arb) {
        return this.arbitraries != null ? this.arbitraries.get(arb) : null;
    }

}
