/*
 * Counts stream sessions by status class plus a total, as a mutable Jackson bean with four
 * nullable Long fields. Each field has a getter, a void setter and a chained method returning
 * this. Nothing here ties total to the sum of the class counts; each field is stored as given.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "The total number of completed sessions, and the number of sessions completed with status codes <code>2xx</code>, <code>4xx</code>, or <code>5xx</code>.")
public class NginxStreamServerZoneSessions   {
  
  /**
   * A Java identifier cannot begin with a digit, so the field is named _2xx while the annotation
   * keeps the JSON key 2xx; _4xx and _5xx follow the same rule.
   */
  @JsonProperty("2xx")
  private Long _2xx = null;

  @JsonProperty("4xx")
  private Long _4xx = null;

  @JsonProperty("5xx")
  private Long _5xx = null;

  /**
   * Starts as null like every field here, so an absent key stays null, and unboxing it into a long
   * throws NullPointerException.
   */
  @JsonProperty("total")
  private Long total = null;

  /**
   * A method name cannot start with a digit either, so the chained form takes the underscore. It
   * returns this, e.g. new NginxStreamServerZoneSessions()._2xx(8L)._5xx(1L).total(9L).
   */
  public NginxStreamServerZoneSessions _2xx(Long _2xx) {
    this._2xx = _2xx;
    return this;
  }

   
  /**
   * The total number of sessions completed with <a href=\"https://nginx.org/en/docs/stream/ngx_stream_core_module.html#var_status\">status codes</a> <code>2xx</code>.
   * @return _2xx
  **/
  @ApiModelProperty(value = "The total number of sessions completed with <a href=\"https://nginx.org/en/docs/stream/ngx_stream_core_module.html#var_status\">status codes</a> <code>2xx</code>.")
  public Long get2xx() {
    return _2xx;
  }

  /**
   * Void setter whose name keeps the digits after set, matching get2xx.
   */
  public void set2xx(Long _2xx) {
    this._2xx = _2xx;
  }

  public NginxStreamServerZoneSessions _4xx(Long _4xx) {
    this._4xx = _4xx;
    return this;
  }

   
  /**
   * The total number of sessions completed with <a href=\"https://nginx.org/en/docs/stream/ngx_stream_core_module.html#var_status\">status codes</a> <code>4xx</code>.
   * @return _4xx
  **/
  @ApiModelProperty(value = "The total number of sessions completed with <a href=\"https://nginx.org/en/docs/stream/ngx_stream_core_module.html#var_status\">status codes</a> <code>4xx</code>.")
  public Long get4xx() {
    return _4xx;
  }

  public void set4xx(Long _4xx) {
    this._4xx = _4xx;
  }

  public NginxStreamServerZoneSessions _5xx(Long _5xx) {
    this._5xx = _5xx;
    return this;
  }

   
  /**
   * The total number of sessions completed with <a href=\"https://nginx.org/en/docs/stream/ngx_stream_core_module.html#var_status\">status codes</a> <code>5xx</code>.
   * @return _5xx
  **/
  @ApiModelProperty(value = "The total number of sessions completed with <a href=\"https://nginx.org/en/docs/stream/ngx_stream_core_module.html#var_status\">status codes</a> <code>5xx</code>.")
  public Long get5xx() {
    return _5xx;
  }

  public void set5xx(Long _5xx) {
    this._5xx = _5xx;
  }

  public NginxStreamServerZoneSessions total(Long total) {
    this.total = total;
    return this;
  }

   
  /**
   * The total number of completed client sessions.
   * @return total
  **/
  @ApiModelProperty(value = "The total number of completed client sessions.")
  public Long getTotal() {
    return total;
  }

  public void setTotal(Long total) {
    this.total = total;
  }


  /**
   * getClass excludes subclasses. Objects.equals makes two nulls equal and compares Long values,
   * not references.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxStreamServerZoneSessions nginxStreamServerZoneSessions = (NginxStreamServerZoneSessions) o;
    return Objects.equals(this._2xx, nginxStreamServerZoneSessions._2xx) &&
        Objects.equals(this._4xx, nginxStreamServerZoneSessions._4xx) &&
        Objects.equals(this._5xx, nginxStreamServerZoneSessions._5xx) &&
        Objects.equals(this.total, nginxStreamServerZoneSessions.total);
  }

  /**
   * Hashes the same four fields equals compares, so equal sessions objects hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(_2xx, _4xx, _5xx, total);
  }


  /**
   * Labels use the Java field names, so lines read _2xx rather than the JSON key 2xx.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxStreamServerZoneSessions {\n");
    
    sb.append("    _2xx: ").append(toIndentedString(_2xx)).append("\n");
    sb.append("    _4xx: ").append(toIndentedString(_4xx)).append("\n");
    sb.append("    _5xx: ").append(toIndentedString(_5xx)).append("\n");
    sb.append("    total: ").append(toIndentedString(total)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // An unset count prints as null instead of throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
