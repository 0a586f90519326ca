/*
 * Shared base of the model classes, holding two optional maps from string keys to arbitrary
 * values: properties, which is documented for clients, and arbitraries, which is not. Both maps
 * stay null until a first non-null value is set. A null value removes a key instead of storing it,
 * so a key counts as present only while it has a non-null value.
 */
package com.hcl.test.rm.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RMModelBase
{
  /**
   * Reserved key names and layout values; this class defines them but reads none of them.
   */
  public static final String LAYOUT_KEY = "__layout__";
  public static final String LAYOUT_TREE_VALUE = "tree";
  public static final String LAYOUT_LIST_VALUE = "list";
  public static final String LISTITEMFORM_KEY = "__listitemform__";
  public static final String READONLY_KEY = "__readonly__";
  
  // ////////////////////////////////////////////////////////////////////////
  // //////////////////////////// INSTANCE VARIABLES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  @Schema(description = "Properties aim to carry more specific information about the entity; it's a map of key/value pairs where key is a string and value a string, number or boolean")
  private Map<String, Object> properties;

  /**
   * A HashMap, so unlike properties it keeps no insertion order.
   */
  private Map<String, Object> arbitraries;

  // ////////////////////////////////////////////////////////////////////////
  // /////////////////////////// GETTERS AND SETTERS //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  public Map<String, Object> getProperties()
  {
    // Returns a read-only view, not a copy, so later setProperty calls show through it. It is null
    // before the first value and an empty map after every key has been removed.
    return this.properties != null
        ? Collections.unmodifiableMap(this.properties)
        : null;
  }

  void setProperty(String key, Object value)
  {
    if (value != null)
    {
      if (this.properties == null)
      {
        this.properties = new LinkedHashMap<>();
      }
      this.properties.put(key, value);
    }
    else if (this.properties != null)
    {
      this.properties.remove(key);
    }
  }

  public boolean hasProperty(String key)
  {
    if ((this.properties != null)
        && this.properties.containsKey(key))
     return true;
    else
     return false;    
  }

  public Object getProperty(String key)
  {
    return this.properties != null
        ? this.properties.get(key)
            : null;
  }

  /**
   * Follows the same null-removes rule as setProperty, but there is no getter for the whole map.
   */
  void setArbitrary(String key, Object value)
  {
    if (value != null)
    {
      if (this.arbitraries == null)
      {
        this.arbitraries = new HashMap<>();
      }
      this.arbitraries.put(key, value);
    }
    else if (this.arbitraries != null)
    {
      this.arbitraries.remove(key);
    }
  }

  public boolean hasArbitrary(String key)
  {
    if ((this.arbitraries != null)
        && this.arbitraries.containsKey(key))
     return true;
    else
     return false;    
  }

  public Object getArbitrary(String key)
  {
    return this.arbitraries != null
        ? this.arbitraries.get(key)
        : null;
  }
}
