/*
 * Leaf of the observable tree that adds an optional display unit and a hidden SpecialHandling tag
 * to the fields inherited from RMObservable, through package-private setters and public getters.
 */
package com.hcl.test.rm.model;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description="Defines an observable data, i.e. a leaf in the observable tree")
public class RMObservableData
extends RMObservable
{
  // ////////////////////////////////////////////////////////////////////////
  // ////////////////////////// ENUMS AND CLASSES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  public enum SpecialHandling
  {
    /**
     * These are the two tag values; nothing in this class acts on them.
     */
    PERCENT,
    DELTA
  }

  // ////////////////////////////////////////////////////////////////////////
  // /////////////////////////// INSTANCE VARIABLES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  @Schema(description="User facing unit of the data; optional")
  private String unit;

  /**
   * Null when no special handling is set. It is hidden only from the generated schema, and the
   * public getter still lets Jackson read it.
   */
  @Schema(hidden=true)
  private SpecialHandling specialHandling;

  // ////////////////////////////////////////////////////////////////////////
  // ///////////////////////////// GETTERS AND SETTERS //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  void setUnit(String unit)
  {
    // No check is made; null leaves the data without a unit.
    this.unit = unit;
  }

  public String getUnit()
  {
    return this.unit;
  }

  public SpecialHandling getSpecialHandling()
  {
    return this.specialHandling;
  }

  void setSpecialHandling(SpecialHandling specialHandling)
  {
    this.specialHandling = specialHandling;
  }
}
