/*
 * Base model that keeps two separate string-keyed maps, properties and arbitraries, each created
 * only on the first non-null value, written through package-private setters and read through
 * public lookups. A null value removes the key, and lookups before either map exists return null
 * or false.
 */
package com.hcl.test.rm.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

public class RMModelBase {
    @ApiModelProperty(notes="Properties are used to provide more specific information about the entity; it's a map of key/value pairs where key is a string and value a string, number or boolean; possible key and values are described in the field providedProperties of RMSourceInfo")
    private Map<String, Object> properties;
    private Map<String, Object> arbitraries;

    public Map<String, Object> getProperties()    {
        // The view is read-only, so changes go through setProperty; null only until the first
        // value is set, after which removals leave an empty map.
        return properties != null ? Collections.unmodifiableMap(properties) : null;
    }
    /**
     * Name must not be null because Hashtable rejects null keys with a NullPointerException.
     */
    void setProperty(String name, Object value) {
        if (value != null) {
            if (this.properties == null) {
                this.properties = new Hashtable<>();
            }
            this.properties.put(name, value);
        }
        else if (this.properties != null) {
            this.properties.remove(name);
        }
    }
    public boolean hasProperty(String name) {
        if(this.properties != null && this.properties.containsKey(name)) {
            return true;
        }
        return false;
    }
    public Object getProperty(String name) {
        return this.properties != null ? this.properties.get(name) : null;
    }

    /**
     * Same rules as setProperty, applied to the arbitraries map.
     */
    void setArbitrary(String name, Object value) {
        if (value != null) {
            if (this.arbitraries == null) {
                this.arbitraries = new Hashtable<>();
            }
            this.arbitraries.put(name, value);
        }
        else if (this.arbitraries != null) {
            this.arbitraries.remove(name);
        }
    }
    public boolean hasArbitrary(String name) {
        if (this.arbitraries != null && this.arbitraries.containsKey(name)) {
            return true;
        }
        return false;
    }
    public Object getArbitrary(String name) {
        return this.arbitraries != null ? this.arbitraries.get(name) : null;
    }
}
