/*
 * Holds one cluster node's zone synchronization counters, which Jackson fills from and writes to
 * the snake_case JSON keys named on each field. Each of the five Long fields can be set through a
 * chained fluent method or a plain setter, and read through a getter. equals, hashCode and
 * toString all cover the same five fields, so two instances are equal exactly when every counter
 * matches.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Synchronization information per node in a cluster.
 */
@ApiModel(description = "Synchronization information per node in a cluster.")
public class NginxStreamZoneSyncStatus {
  /**
   * A key that is absent from the JSON leaves the field null, so null means "not reported" rather
   * than zero.
   */
  @JsonProperty("bytes_in")
  private Long bytesIn = null;

  @JsonProperty("msgs_in")
  private Long msgsIn = null;

  @JsonProperty("msgs_out")
  private Long msgsOut = null;

  @JsonProperty("bytes_out")
  private Long bytesOut = null;

  @JsonProperty("nodes_online")
  private Long nodesOnline = null;

  /**
   * Returns this instance, so calls can be chained, as in new
   * NginxStreamZoneSyncStatus().bytesIn(10L).msgsIn(2L).
   */
  public NginxStreamZoneSyncStatus bytesIn(Long bytesIn) {
    this.bytesIn = bytesIn;
    return this;
  }

  /**
   * The number of bytes received by this node.
   * @return bytesIn
   */
  @ApiModelProperty("The number of bytes received by this node.")

  public Long getBytesIn() {
    return bytesIn;
  }

  public void setBytesIn(Long bytesIn) {
    this.bytesIn = bytesIn;
  }

  public NginxStreamZoneSyncStatus msgsIn(Long msgsIn) {
    this.msgsIn = msgsIn;
    return this;
  }

  /**
   * The number of messages received by this node.
   * @return msgsIn
   */
  @ApiModelProperty("The number of messages received by this node.")

  public Long getMsgsIn() {
    return msgsIn;
  }

  public void setMsgsIn(Long msgsIn) {
    this.msgsIn = msgsIn;
  }

  public NginxStreamZoneSyncStatus msgsOut(Long msgsOut) {
    this.msgsOut = msgsOut;
    return this;
  }

  /**
   * The number of messages sent by this node.
   * @return msgsOut
   */
  @ApiModelProperty("The number of messages sent by this node.")

  public Long getMsgsOut() {
    return msgsOut;
  }

  public void setMsgsOut(Long msgsOut) {
    this.msgsOut = msgsOut;
  }

  public NginxStreamZoneSyncStatus bytesOut(Long bytesOut) {
    this.bytesOut = bytesOut;
    return this;
  }

  /**
   * The number of bytes sent by this node.
   * @return bytesOut
   */
  @ApiModelProperty("The number of bytes sent by this node.")

  public Long getBytesOut() {
    return bytesOut;
  }

  public void setBytesOut(Long bytesOut) {
    this.bytesOut = bytesOut;
  }

  public NginxStreamZoneSyncStatus nodesOnline(Long nodesOnline) {
    this.nodesOnline = nodesOnline;
    return this;
  }

  /**
   * The number of peers this node is connected to.
   * @return nodesOnline
   */
  @ApiModelProperty("The number of peers this node is connected to.")

  public Long getNodesOnline() {
    return nodesOnline;
  }

  public void setNodesOnline(Long nodesOnline) {
    this.nodesOnline = nodesOnline;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() instead of using instanceof means an instance of a subclass is never
    // equal to an instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxStreamZoneSyncStatus nginxStreamZoneSyncStatus = (NginxStreamZoneSyncStatus) o;
    // Objects.equals counts two nulls as equal, so two objects that both lack a counter still
    // compare equal.
    return Objects.equals(this.bytesIn, nginxStreamZoneSyncStatus.bytesIn) &&
        Objects.equals(this.msgsIn, nginxStreamZoneSyncStatus.msgsIn) &&
        Objects.equals(this.msgsOut, nginxStreamZoneSyncStatus.msgsOut) &&
        Objects.equals(this.bytesOut, nginxStreamZoneSyncStatus.bytesOut) &&
        Objects.equals(this.nodesOnline, nginxStreamZoneSyncStatus.nodesOnline);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, which keeps equal objects in the same hash
    // bucket; a null field contributes 0.
    return Objects.hash(bytesIn, msgsIn, msgsOut, bytesOut, nodesOnline);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxStreamZoneSyncStatus {\n");

    // Each value goes through toIndentedString, so a null field prints as "null" instead of
    // throwing.
    sb.append("    bytesIn: ").append(toIndentedString(bytesIn)).append("\n");
    sb.append("    msgsIn: ").append(toIndentedString(msgsIn)).append("\n");
    sb.append("    msgsOut: ").append(toIndentedString(msgsOut)).append("\n");
    sb.append("    bytesOut: ").append(toIndentedString(bytesOut)).append("\n");
    sb.append("    nodesOnline: ").append(toIndentedString(nodesOnline)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // For example, a value whose text is "a\nb" becomes "a\n    b", so its continuation lines line
    // up under the field's indentation.
    return o.toString().replace("\n", "\n    ");
  }

}
