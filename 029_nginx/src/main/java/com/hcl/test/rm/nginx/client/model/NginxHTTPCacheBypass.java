/*
 * Holds the counters for responses that skipped the cache lookup: how many there were, the bytes
 * read for them, and how many responses and bytes were written to the cache. Four boxed Long
 * fields map to JSON keys, and each has a chaining setter, a void setter and a getter.
 * NginxHTTPCache keeps one instance in its bypass field and calls the equals, hashCode and
 * toString defined here when it compares, hashes or prints itself.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class NginxHTTPCacheBypass   {
  /**
   * All four counters start as null; a JSON object that lacks a key leaves that counter null, not
   * zero.
   */
  @JsonProperty("responses")
  private Long responses = null;

  @JsonProperty("bytes")
  private Long bytes = null;

  /**
   * The annotation maps the snake_case key responses_written onto the camelCase field; renaming
   * the field leaves the JSON key unchanged, but editing the annotation changes it.
   */
  @JsonProperty("responses_written")
  private Long responsesWritten = null;

  @JsonProperty("bytes_written")
  private Long bytesWritten = null;

  /**
   * Returns this so several counters can be set in one expression; for example, new
   * NginxHTTPCacheBypass().responses(3L).bytes(1500L).
   */
  public NginxHTTPCacheBypass responses(Long responses) {
    this.responses = responses;
    return this;
  }

   /**
   * The total number of responses not looked up in the cache due to the &lt;a href&#x3D;\&quot;https://nginx.org/en/docs/http/ngx_http_proxy_module.html#proxy_cache_bypass\&quot;&gt;proxy_cache_bypass&lt;/a&gt; and other &lt;code&gt;*_cache_bypass&lt;/code&gt; directives.
   * @return responses
  **/
  @ApiModelProperty("The total number of responses not looked up in the cache due to the <a href=\"https://nginx.org/en/docs/http/ngx_http_proxy_module.html#proxy_cache_bypass\">proxy_cache_bypass</a> and other <code>*_cache_bypass</code> directives.")
  public Long getResponses() {
    return responses;
  }

  /**
   * A void setter that does the same assignment as responses(Long).
   */
  public void setResponses(Long responses) {
    this.responses = responses;
  }

  public NginxHTTPCacheBypass bytes(Long bytes) {
    this.bytes = bytes;
    return this;
  }

   /**
   * The total number of bytes read from the proxied server.
   * @return bytes
  **/
  @ApiModelProperty("The total number of bytes read from the proxied server.")
  public Long getBytes() {
    return bytes;
  }

  public void setBytes(Long bytes) {
    this.bytes = bytes;
  }

  public NginxHTTPCacheBypass responsesWritten(Long responsesWritten) {
    this.responsesWritten = responsesWritten;
    return this;
  }

   /**
   * The total number of responses written to the cache.
   * @return responsesWritten
  **/
  @ApiModelProperty("The total number of responses written to the cache.")
  public Long getResponsesWritten() {
    return responsesWritten;
  }

  public void setResponsesWritten(Long responsesWritten) {
    this.responsesWritten = responsesWritten;
  }

  public NginxHTTPCacheBypass bytesWritten(Long bytesWritten) {
    this.bytesWritten = bytesWritten;
    return this;
  }

   /**
   * The total number of bytes written to the cache.
   * @return bytesWritten
  **/
  @ApiModelProperty("The total number of bytes written to the cache.")
  public Long getBytesWritten() {
    return bytesWritten;
  }

  public void setBytesWritten(Long bytesWritten) {
    this.bytesWritten = bytesWritten;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact classes keeps equals symmetric: an instance of a subclass is unequal even
    // when every counter matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxHTTPCacheBypass nginxHTTPCacheBypass = (NginxHTTPCacheBypass) o;
    // Objects.equals compares the Long values, so two separately parsed objects with equal
    // counters are equal; null matches only null.
    return Objects.equals(this.responses, nginxHTTPCacheBypass.responses) &&
        Objects.equals(this.bytes, nginxHTTPCacheBypass.bytes) &&
        Objects.equals(this.responsesWritten, nginxHTTPCacheBypass.responsesWritten) &&
        Objects.equals(this.bytesWritten, nginxHTTPCacheBypass.bytesWritten);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields as equals, so equal objects hash alike; with all four null the
    // result is 31 to the fourth power, 923521.
    return Objects.hash(responses, bytes, responsesWritten, bytesWritten);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxHTTPCacheBypass {\n");
    
    // Each line is a four-space-indented "name: value" pair with null printed as "null", and the
    // closing brace has no trailing newline.
    sb.append("    responses: ").append(toIndentedString(responses)).append("\n");
    sb.append("    bytes: ").append(toIndentedString(bytes)).append("\n");
    sb.append("    responsesWritten: ").append(toIndentedString(responsesWritten)).append("\n");
    sb.append("    bytesWritten: ").append(toIndentedString(bytesWritten)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Keeps the replace below away from a null reference and still prints null as text.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
