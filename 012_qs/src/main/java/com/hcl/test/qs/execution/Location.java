/*
 * Serializable location entry held in ExecutionJob.locations, carrying a name, source, type and
 * override value as strings.
 */
package com.hcl.test.qs.execution;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
public class Location {
  
  @Attribute
  public String name;
  
  @Attribute
  public String source;
  
  @Attribute
  public String type;
  
  @Attribute
  public String override;

}
