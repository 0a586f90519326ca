/*
 * Records SSL handshake counters as a mutable Jackson bean with three nullable Long fields. Each
 * field is reachable by a getter, a void setter and a chained method that returns this. Equality,
 * hashing and the text dump all use the same three fields.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class NginxSSLObject   {
  
  /**
   * Null until set or read from JSON, so a missing key is told apart from a zero count.
   */
  @JsonProperty("handshakes")
  private Long handshakes = null;

  /**
   * The annotation maps the JSON key handshakes_failed to the camel-case field; session_reuses
   * below works the same way.
   */
  @JsonProperty("handshakes_failed")
  private Long handshakesFailed = null;

  @JsonProperty("session_reuses")
  private Long sessionReuses = null;

  /**
   * Returns this for chaining, e.g. new NginxSSLObject().handshakes(5L).handshakesFailed(1L).
   */
  public NginxSSLObject handshakes(Long handshakes) {
    this.handshakes = handshakes;
    return this;
  }

   
  /**
   * The total number of successful SSL handshakes.
   * @return handshakes
  **/
  @ApiModelProperty(value = "The total number of successful SSL handshakes.")
  public Long getHandshakes() {
    return handshakes;
  }

  public void setHandshakes(Long handshakes) {
    this.handshakes = handshakes;
  }

  public NginxSSLObject handshakesFailed(Long handshakesFailed) {
    this.handshakesFailed = handshakesFailed;
    return this;
  }

   
  /**
   * The total number of failed SSL handshakes.
   * @return handshakesFailed
  **/
  @ApiModelProperty(value = "The total number of failed SSL handshakes.")
  public Long getHandshakesFailed() {
    return handshakesFailed;
  }

  public void setHandshakesFailed(Long handshakesFailed) {
    this.handshakesFailed = handshakesFailed;
  }

  public NginxSSLObject sessionReuses(Long sessionReuses) {
    this.sessionReuses = sessionReuses;
    return this;
  }

   
  /**
   * The total number of session reuses during SSL handshake.
   * @return sessionReuses
  **/
  @ApiModelProperty(value = "The total number of session reuses during SSL handshake.")
  public Long getSessionReuses() {
    return sessionReuses;
  }

  public void setSessionReuses(Long sessionReuses) {
    this.sessionReuses = sessionReuses;
  }


  /**
   * Uses getClass rather than instanceof, so subclasses never compare equal. Long values are
   * compared with Objects.equals, which handles nulls and avoids comparing boxed references.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxSSLObject nginxSSLObject = (NginxSSLObject) o;
    return Objects.equals(this.handshakes, nginxSSLObject.handshakes) &&
        Objects.equals(this.handshakesFailed, nginxSSLObject.handshakesFailed) &&
        Objects.equals(this.sessionReuses, nginxSSLObject.sessionReuses);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal objects hash alike.
    return Objects.hash(handshakes, handshakesFailed, sessionReuses);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The output has one line per field, each indented four spaces; labels are the Java names.
    sb.append("class NginxSSLObject {\n");
    
    sb.append("    handshakes: ").append(toIndentedString(handshakes)).append("\n");
    sb.append("    handshakesFailed: ").append(toIndentedString(handshakesFailed)).append("\n");
    sb.append("    sessionReuses: ").append(toIndentedString(sessionReuses)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Prints the word null for an unset counter rather than throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
