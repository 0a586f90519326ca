/*
 * Serializable dataset entry carried in ExecutionJob.datasets, pairing a source with an override
 * value.
 */
package com.hcl.test.qs.execution;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
public class Dataset {
  
  @Attribute
  public String source;
  
  @Attribute
  public String override;

}
