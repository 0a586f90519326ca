package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Jackson model of the memory-slot counters for one allocation size. All four fields start null
 * and hold whatever the JSON or the setters supply.
 */
public class NginxSlabZoneSlot   {
  
  @JsonProperty("used")
  private Long used = null;

  /**
   * Stored as reported. Nothing here keeps used plus free constant or checks fails against reqs.
   */
  @JsonProperty("free")
  private Long free = null;

  @JsonProperty("reqs")
  private Long reqs = null;

  @JsonProperty("fails")
  private Long fails = null;

  public NginxSlabZoneSlot used(Long used) {
    this.used = used;
    return this;
  }

   
  /**
   * The current number of used memory slots.
   * @return used
  **/
  @ApiModelProperty(value = "The current number of used memory slots.")
  public Long getUsed() {
    return used;
  }

  public void setUsed(Long used) {
    this.used = used;
  }

  public NginxSlabZoneSlot free(Long free) {
    this.free = free;
    return this;
  }

   
  /**
   * The current number of free memory slots.
   * @return free
  **/
  @ApiModelProperty(value = "The current number of free memory slots.")
  public Long getFree() {
    return free;
  }

  public void setFree(Long free) {
    this.free = free;
  }

  public NginxSlabZoneSlot reqs(Long reqs) {
    this.reqs = reqs;
    return this;
  }

   
  /**
   * The total number of attempts to allocate memory of specified size.
   * @return reqs
  **/
  @ApiModelProperty(value = "The total number of attempts to allocate memory of specified size.")
  public Long getReqs() {
    return reqs;
  }

  public void setReqs(Long reqs) {
    this.reqs = reqs;
  }

  /**
   * Chainable twin of setFails. fails is a separate counter, not computed from reqs.
   */
  public NginxSlabZoneSlot fails(Long fails) {
    this.fails = fails;
    return this;
  }

   
  /**
   * The number of unsuccessful attempts to allocate memory of specified size.
   * @return fails
  **/
  @ApiModelProperty(value = "The number of unsuccessful attempts to allocate memory of specified size.")
  public Long getFails() {
    return fails;
  }

  public void setFails(Long fails) {
    this.fails = fails;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxSlabZoneSlot nginxSlabZoneSlot = (NginxSlabZoneSlot) o;
    // Compares field by field, so two slots with all fields null are equal.
    return Objects.equals(this.used, nginxSlabZoneSlot.used) &&
        Objects.equals(this.free, nginxSlabZoneSlot.free) &&
        Objects.equals(this.reqs, nginxSlabZoneSlot.reqs) &&
        Objects.equals(this.fails, nginxSlabZoneSlot.fails);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields as equals, so equal slots hash alike.
    return Objects.hash(used, free, reqs, fails);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxSlabZoneSlot {\n");
    
    // Each line is the field name, a colon and the value, or "null" when unset.
    sb.append("    used: ").append(toIndentedString(used)).append("\n");
    sb.append("    free: ").append(toIndentedString(free)).append("\n");
    sb.append("    reqs: ").append(toIndentedString(reqs)).append("\n");
    sb.append("    fails: ").append(toIndentedString(fails)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
