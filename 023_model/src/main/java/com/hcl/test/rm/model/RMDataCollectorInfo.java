/*
 * Describes a data collector: a fixed identifier, a base URL, user-facing titles and command
 * labels, plus the property maps inherited from RMModelBase. Identity rests on the identifier
 * alone, because equals and hashCode read no other field. Two instances with the same id but
 * different titles are therefore equal in sets and maps. Every field here has a public setter.
 */
package com.hcl.test.rm.model;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description="Provides information about a Resource Monitoring Data Collector;"
    + " undocumented fields are used internally and subject to change;"
    + " here is the list of public fields")
public class RMDataCollectorInfo
extends RMModelBase
{
  // ////////////////////////////////////////////////////////////////////////
  // //////////////////////////// INSTANCE VARIABLES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  private String dataCollectorId;

  @Schema(hidden = true, description="The base URL to be appended with specific flavours to build the specific URLs")
  private String baseUrl;

  private String title;

  @Schema(hidden = true)
  private String titlePlural;

  @Schema(hidden = true)
  private String addCommand;

  @Schema(hidden = true)
  private String addAnotherCommand;

  // ////////////////////////////////////////////////////////////////////////
  // ///////////////////// GETTERS AND SETTERS //////////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  @Schema(description="The fixed string uniquely identifying this Data Collector")
  public String getDataCollectorId()
  {
    return this.dataCollectorId;
  }

  /**
   * Changing the id of an instance already used as a HashMap key or HashSet element changes its
   * hash and leaves it unreachable there.
   */
  public void setDataCollectorId(String dataCollectorId)
  {
    this.dataCollectorId = dataCollectorId;
  }

  public String getBaseUrl()
  {
    return this.baseUrl;
  }

  public void setBaseUrl(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  @Schema(description="A user facing string depicting this Data Collector")
  public String getTitle()
  {
    return this.title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getTitlePlural()
  {
    return this.titlePlural;
  }

  public void setTitlePlural(String titlePlural)
  {
    this.titlePlural = titlePlural;
  }

  public String getAddCommand()
  {
    return this.addCommand;
  }

  public void setAddCommand(String addCommand)
  {
    this.addCommand = addCommand;
  }

  public String getAddAnotherCommand()
  {
    return this.addAnotherCommand;
  }

  public void setAddAnotherCommand(String addAnotherCommand)
  {
    this.addAnotherCommand = addAnotherCommand;
  }

  @Override
  public int hashCode()
  {
    // The id must be set first, since hashing a null id throws a NullPointerException.
    return this.dataCollectorId.hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    // Needs the exact same runtime class, so a subclass instance never equals this one even with
    // the same id; only after that are the ids compared.
    if ((other == null)
        || !RMDataCollectorInfo.class.equals(other.getClass())
        || !this.dataCollectorId.equals(((RMDataCollectorInfo) other).getDataCollectorId()))
      return false;
    else
      return true;
  }
}
