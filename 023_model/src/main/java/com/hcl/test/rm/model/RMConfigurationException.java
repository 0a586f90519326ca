/*
 * Carries one configuration problem as two strings: a key hidden from the generated schema and a
 * documented, translated status sentence. Setters are package-private and getters public, so only
 * code in this package fills it in, while serializers can read both.
 */
package com.hcl.test.rm.model;

import io.swagger.v3.oas.annotations.media.Schema;

public class RMConfigurationException
{
  // ////////////////////////////////////////////////////////////////////////
  // //////////////////////////// INSTANCE VARIABLES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  @Schema(hidden=true)
  private String key;

  @Schema(description="A translated sentence describing the issue")
  private String configurationStatus;

  // ////////////////////////////////////////////////////////////////////////
  // ///////////////////// GETTERS AND SETTERS //////////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  void setConfigurationStatus(String configurationStatus)
  {
    this.configurationStatus = configurationStatus;
  }

  public String getConfigurationStatus()
  {
    return this.configurationStatus;
  }

  /**
   * No check is made on the key; passing null clears it.
   */
  void setKey(String key)
  {
    this.key = key;
  }

  public String getKey()
  {
    return this.key;
  }
}
