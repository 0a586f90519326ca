/*
 * Serializable wrapper for a single tag string, listed in ExecutionJob.tags.
 */
package com.hcl.test.qs.execution;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
public class Tag {
  
  @Attribute
  public String tag;

}
