/*
 * Outcome of testing authored observables against form data, holding the computed
 * RMObservationSet, an error message, or neither. Nothing here keeps the two exclusive, so a
 * reader checks each one; both setters are package-private and both getters public.
 */
package com.hcl.test.rm.model;

import io.swagger.v3.oas.annotations.media.Schema;

public class RMObservableAuthoringTestResult
{
  //////////////////////////////////////////////////////////////////////////
  //////////////////////////// INSTANCE VARIABLES //////////////////////////
  //////////////////////////////////////////////////////////////////////////

  @Schema(description = "If set, the RMObservationSet that was computed with the given form data")
  private RMObservationSet   observationSet;

  @Schema(description = "If set, the error message explaining why the test failed")
  private String             errorMessage;

  //////////////////////////////////////////////////////////////////////////
  /////////////////////////// GETTERS AND SETTERS //////////////////////////
  //////////////////////////////////////////////////////////////////////////

  void setObservationSet(RMObservationSet observationSet)
  {
    // Stores the set itself, not a copy, so later changes to it show here.
    this.observationSet = observationSet;
  }

  public RMObservationSet getObservationSet()
  {
    return this.observationSet;
  }

  void setErrorMessage(String errorMessage)
  {
    // Passing null clears a previous message.
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage()
  {
    return this.errorMessage;
  }
}
