/*
 * Holds four client-connection counters (accepted, dropped, active and idle) as an object that
 * Jackson maps to and from JSON, with each field's JSON key taken from its @JsonProperty
 * annotation. Each counter can be filled by a chaining method that returns the same instance or by
 * a void setter, and read back through a getter. equals, hashCode and toString all walk the same
 * four fields in the same order, so two objects built from the same JSON compare equal and hash
 * alike.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "The number of accepted, dropped, active, and idle connections. ")

public class NginxConnections   {
  /**
   * Counters are boxed Longs that start as null, so a key missing from the JSON leaves null rather
   * than 0, and callers that unbox a getter result must check for null first.
   */
  @JsonProperty("accepted")
  private Long accepted = null;

  @JsonProperty("dropped")
  private Long dropped = null;

  @JsonProperty("active")
  private Long active = null;

  @JsonProperty("idle")
  private Long idle = null;

  /**
   * Assigns and returns this so calls can chain; for example, new
   * NginxConnections().accepted(10L).idle(2L) leaves dropped and active null.
   */
  public NginxConnections accepted(Long accepted) {
    this.accepted = accepted;
    return this;
  }

   /**
   * The total number of accepted client connections.
   * @return accepted
  **/
  @ApiModelProperty("The total number of accepted client connections.")
  public Long getAccepted() {
    return accepted;
  }

  /**
   * Does the same assignment as accepted(Long) but returns void, the bean-style form.
   */
  public void setAccepted(Long accepted) {
    this.accepted = accepted;
  }

  public NginxConnections dropped(Long dropped) {
    this.dropped = dropped;
    return this;
  }

   /**
   * The total number of dropped client connections.
   * @return dropped
  **/
  @ApiModelProperty("The total number of dropped client connections.")
  public Long getDropped() {
    return dropped;
  }

  public void setDropped(Long dropped) {
    this.dropped = dropped;
  }

  public NginxConnections active(Long active) {
    this.active = active;
    return this;
  }

   /**
   * The current number of active client connections.
   * @return active
  **/
  @ApiModelProperty("The current number of active client connections.")
  public Long getActive() {
    return active;
  }

  public void setActive(Long active) {
    this.active = active;
  }

  public NginxConnections idle(Long idle) {
    this.idle = idle;
    return this;
  }

   /**
   * The current number of idle client connections.
   * @return idle
  **/
  @ApiModelProperty("The current number of idle client connections.")
  public Long getIdle() {
    return idle;
  }

  public void setIdle(Long idle) {
    this.idle = idle;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance is never equal to
    // an instance of this class, even with the same four values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxConnections nginxConnections = (NginxConnections) o;
    return Objects.equals(this.accepted, nginxConnections.accepted) &&
        Objects.equals(this.dropped, nginxConnections.dropped) &&
        Objects.equals(this.active, nginxConnections.active) &&
        Objects.equals(this.idle, nginxConnections.idle);
  }

  @Override
  public int hashCode() {
    // Objects.hash starts at 1 and folds in each field as 31 * result + hash, with null counting
    // as 0; with accepted = 1 and the rest null the steps give 32, 992, 30752 and 953312.
    return Objects.hash(accepted, dropped, active, idle);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxConnections {\n");
    
    sb.append("    accepted: ").append(toIndentedString(accepted)).append("\n");
    sb.append("    dropped: ").append(toIndentedString(dropped)).append("\n");
    sb.append("    active: ").append(toIndentedString(active)).append("\n");
    sb.append("    idle: ").append(toIndentedString(idle)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null is written as the text "null" here, so the replace call below never runs on a null
    // reference.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
