/*
 * Serializable name/value pair; ExecutionJob uses it for both its variables and deploymentSettings
 * lists.
 */
package com.hcl.test.qs.execution;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
public class NameVaue {
  
  @Attribute
  public String name;
  
  @Attribute
  public String value;

}
