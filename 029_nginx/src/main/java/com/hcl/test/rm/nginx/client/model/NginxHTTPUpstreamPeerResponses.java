package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Jackson model of per-peer response counts. It has getters only: Jackson fills the values through
 * the annotated private fields, so an instance built with new stays all null.
 */
public class NginxHTTPUpstreamPeerResponses   {
  
  /**
   * A Java name cannot start with a digit, hence the underscore. The JSON key "1xx" comes from the
   * annotation, not from the field name.
   */
  @JsonProperty("1xx")
  private Long _1xx = null;

  @JsonProperty("2xx")
  private Long _2xx = null;

  @JsonProperty("3xx")
  private Long _3xx = null;

  @JsonProperty("4xx")
  private Long _4xx = null;

  @JsonProperty("5xx")
  private Long _5xx = null;

  /**
   * Read as sent. Nothing here checks that total equals the sum of the five class counts.
   */
  @JsonProperty("total")
  private Long total = null;

   
  /**
   * The number of responses with <code>1xx</code> status codes.
   * @return _1xx
  **/
  @ApiModelProperty(value = "The number of responses with <code>1xx</code> status codes.")
  public Long get1xx() {
    return _1xx;
  }

   
  /**
   * The number of responses with <code>2xx</code> status codes.
   * @return _2xx
  **/
  @ApiModelProperty(value = "The number of responses with <code>2xx</code> status codes.")
  public Long get2xx() {
    return _2xx;
  }

   
  /**
   * The number of responses with <code>3xx</code> status codes.
   * @return _3xx
  **/
  @ApiModelProperty(value = "The number of responses with <code>3xx</code> status codes.")
  public Long get3xx() {
    return _3xx;
  }

   
  /**
   * The number of responses with <code>4xx</code> status codes.
   * @return _4xx
  **/
  @ApiModelProperty(value = "The number of responses with <code>4xx</code> status codes.")
  public Long get4xx() {
    return _4xx;
  }

   
  /**
   * The number of responses with <code>5xx</code> status codes.
   * @return _5xx
  **/
  @ApiModelProperty(value = "The number of responses with <code>5xx</code> status codes.")
  public Long get5xx() {
    return _5xx;
  }

   
  /**
   * The total number of responses obtained from this server.
   * @return total
  **/
  @ApiModelProperty(value = "The total number of responses obtained from this server.")
  public Long getTotal() {
    return total;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxHTTPUpstreamPeerResponses nginxHTTPUpstreamPeerResponses = (NginxHTTPUpstreamPeerResponses) o;
    return Objects.equals(this._1xx, nginxHTTPUpstreamPeerResponses._1xx) &&
        Objects.equals(this._2xx, nginxHTTPUpstreamPeerResponses._2xx) &&
        Objects.equals(this._3xx, nginxHTTPUpstreamPeerResponses._3xx) &&
        Objects.equals(this._4xx, nginxHTTPUpstreamPeerResponses._4xx) &&
        Objects.equals(this._5xx, nginxHTTPUpstreamPeerResponses._5xx) &&
        Objects.equals(this.total, nginxHTTPUpstreamPeerResponses.total);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares.
    return Objects.hash(_1xx, _2xx, _3xx, _4xx, _5xx, total);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxHTTPUpstreamPeerResponses {\n");
    
    // Labels use the Java field names, so toString shows "_1xx" while the JSON key is "1xx".
    sb.append("    _1xx: ").append(toIndentedString(_1xx)).append("\n");
    sb.append("    _2xx: ").append(toIndentedString(_2xx)).append("\n");
    sb.append("    _3xx: ").append(toIndentedString(_3xx)).append("\n");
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
    // A counter absent from the response prints as "null".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
