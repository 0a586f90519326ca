/*
 * Carries one peer's health-check counters and the result of its latest check as a mutable Jackson
 * bean. It has four nullable fields, and @JsonProperty ties each to its JSON key. Each field has a
 * getter, a void setter and a chained method returning this. equals, hashCode and toString all
 * cover the same four fields.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class NginxHTTPUpstreamPeerHealthChecks   {
  
  /**
   * Counters are boxed Long and start as null, so a missing key stays null rather than zero;
   * unboxing a null value into a long throws NullPointerException.
   */
  @JsonProperty("checks")
  private Long checks = null;

  @JsonProperty("fails")
  private Long fails = null;

  @JsonProperty("unhealthy")
  private Long unhealthy = null;

  /**
   * Boxed Boolean, so an absent last_passed key leaves null as a third state besides true and
   * false; the annotation bridges the underscore JSON key and the camel-case Java name.
   */
  @JsonProperty("last_passed")
  private Boolean lastPassed = null;

  /**
   * Returns this so calls chain, e.g. new
   * NginxHTTPUpstreamPeerHealthChecks().checks(10L).fails(2L).lastPassed(true).
   */
  public NginxHTTPUpstreamPeerHealthChecks checks(Long checks) {
    this.checks = checks;
    return this;
  }

   
  /**
   * The total number of <a href=\"https://nginx.org/en/docs/http/ngx_http_upstream_hc_module.html#health_check\">health check</a> requests made.
   * @return checks
  **/
  @ApiModelProperty(value = "The total number of <a href=\"https://nginx.org/en/docs/http/ngx_http_upstream_hc_module.html#health_check\">health check</a> requests made.")
  public Long getChecks() {
    return checks;
  }

  public void setChecks(Long checks) {
    this.checks = checks;
  }

  public NginxHTTPUpstreamPeerHealthChecks fails(Long fails) {
    this.fails = fails;
    return this;
  }

   
  /**
   * The number of failed health checks.
   * @return fails
  **/
  @ApiModelProperty(value = "The number of failed health checks.")
  public Long getFails() {
    return fails;
  }

  public void setFails(Long fails) {
    this.fails = fails;
  }

  public NginxHTTPUpstreamPeerHealthChecks unhealthy(Long unhealthy) {
    this.unhealthy = unhealthy;
    return this;
  }

   
  /**
   * How many times the server became unhealthy (state <code>unhealthy</code>).
   * @return unhealthy
  **/
  @ApiModelProperty(value = "How many times the server became unhealthy (state <code>unhealthy</code>).")
  public Long getUnhealthy() {
    return unhealthy;
  }

  public void setUnhealthy(Long unhealthy) {
    this.unhealthy = unhealthy;
  }

  public NginxHTTPUpstreamPeerHealthChecks lastPassed(Boolean lastPassed) {
    this.lastPassed = lastPassed;
    return this;
  }

   
  /**
   * Boolean indicating if the last health check request was successful and passed <a href=\"https://nginx.org/en/docs/http/ngx_http_upstream_hc_module.html#match\">tests</a>.
   * @return lastPassed
  **/
  @ApiModelProperty(value = "Boolean indicating if the last health check request was successful and passed <a href=\"https://nginx.org/en/docs/http/ngx_http_upstream_hc_module.html#match\">tests</a>.")
  public Boolean isLastPassed() {
    // Although the name starts with is, this returns a boxed Boolean that may be null, so an if
    // test on it must check for null first.
    return lastPassed;
  }

  public void setLastPassed(Boolean lastPassed) {
    this.lastPassed = lastPassed;
  }


  /**
   * getClass equality excludes subclasses. Objects.equals treats two nulls as equal and compares
   * Long and Boolean values, not references.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxHTTPUpstreamPeerHealthChecks nginxHTTPUpstreamPeerHealthChecks = (NginxHTTPUpstreamPeerHealthChecks) o;
    return Objects.equals(this.checks, nginxHTTPUpstreamPeerHealthChecks.checks) &&
        Objects.equals(this.fails, nginxHTTPUpstreamPeerHealthChecks.fails) &&
        Objects.equals(this.unhealthy, nginxHTTPUpstreamPeerHealthChecks.unhealthy) &&
        Objects.equals(this.lastPassed, nginxHTTPUpstreamPeerHealthChecks.lastPassed);
  }

  @Override
  public int hashCode() {
    // Covers exactly the fields equals compares, keeping hashCode consistent with equals even when
    // some fields are null.
    return Objects.hash(checks, fails, unhealthy, lastPassed);
  }


  /**
   * Prints each field on its own line with four spaces of indent; the label is the Java name
   * lastPassed, not the JSON key.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxHTTPUpstreamPeerHealthChecks {\n");
    
    sb.append("    checks: ").append(toIndentedString(checks)).append("\n");
    sb.append("    fails: ").append(toIndentedString(fails)).append("\n");
    sb.append("    unhealthy: ").append(toIndentedString(unhealthy)).append("\n");
    sb.append("    lastPassed: ").append(toIndentedString(lastPassed)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Returns the text null for a missing value so toString never throws on an unset field.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
