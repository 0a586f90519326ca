/*
 * PATCH body that ExecutionServices.updateStatus serializes as JSON; message stays null in the
 * overload without one.
 */
package com.hcl.test.qs.execution;

import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
public class UploadedExecutionStatus {
  
  @Attribute
  public ResultStatus status;
  @Attribute
  public String message;

}
