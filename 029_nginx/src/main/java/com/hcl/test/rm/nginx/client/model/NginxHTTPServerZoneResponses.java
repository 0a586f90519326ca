package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "The total number of responses sent to clients and the number of responses with status codes <code>1xx</code>, <code>2xx</code>, <code>3xx</code>, <code>4xx</code>, and <code>5xx</code>.")

public class NginxHTTPServerZoneResponses   {
  /**
   * The leading underscore exists because a Java identifier cannot begin with a digit. The JSON
   * key remains 1xx.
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
   * total is stored as received, not computed from the five class counts, so nothing here forces
   * it to equal their sum.
   */
  @JsonProperty("total")
  private Long total = null;

   /**
   * The number of responses with &lt;code&gt;1xx&lt;/code&gt; status codes.
   * @return _1xx
  **/
  @ApiModelProperty("The number of responses with <code>1xx</code> status codes.")
  public Long get1xx() {
    return _1xx;
  }

   /**
   * The number of responses with &lt;code&gt;2xx&lt;/code&gt; status codes.
   * @return _2xx
  **/
  @ApiModelProperty("The number of responses with <code>2xx</code> status codes.")
  public Long get2xx() {
    return _2xx;
  }

   /**
   * The number of responses with &lt;code&gt;3xx&lt;/code&gt; status codes.
   * @return _3xx
  **/
  @ApiModelProperty("The number of responses with <code>3xx</code> status codes.")
  public Long get3xx() {
    return _3xx;
  }

   /**
   * The number of responses with &lt;code&gt;4xx&lt;/code&gt; status codes.
   * @return _4xx
  **/
  @ApiModelProperty("The number of responses with <code>4xx</code> status codes.")
  public Long get4xx() {
    return _4xx;
  }

   /**
   * The number of responses with &lt;code&gt;5xx&lt;/code&gt; status codes.
   * @return _5xx
  **/
  @ApiModelProperty("The number of responses with <code>5xx</code> status codes.")
  public Long get5xx() {
    return _5xx;
  }

   /**
   * The total number of responses sent to clients.
   * @return total
  **/
  @ApiModelProperty("The total number of responses sent to clients.")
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
    NginxHTTPServerZoneResponses nginxHTTPServerZoneResponses = (NginxHTTPServerZoneResponses) o;
    // Compares all six counts, including total, so objects whose class counts agree but whose
    // totals differ are not equal.
    return Objects.equals(this._1xx, nginxHTTPServerZoneResponses._1xx) &&
        Objects.equals(this._2xx, nginxHTTPServerZoneResponses._2xx) &&
        Objects.equals(this._3xx, nginxHTTPServerZoneResponses._3xx) &&
        Objects.equals(this._4xx, nginxHTTPServerZoneResponses._4xx) &&
        Objects.equals(this._5xx, nginxHTTPServerZoneResponses._5xx) &&
        Objects.equals(this.total, nginxHTTPServerZoneResponses.total);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_1xx, _2xx, _3xx, _4xx, _5xx, total);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxHTTPServerZoneResponses {\n");
    
    // The labels use the field names (_1xx), not the JSON keys (1xx), so this text differs from
    // the serialized form.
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
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
