/*
 * Represents the counters for expired responses that were not taken from the cache, along with the
 * bytes read for them and the responses and bytes written back to the cache. Four boxed Long
 * fields map to JSON keys through @JsonProperty, and each can be set by a chaining method or a
 * void setter and read by a getter. NginxHTTPCache keeps one instance in its expired field and
 * relies on the equals, hashCode and toString here when it compares, hashes or prints itself.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class NginxHTTPCacheExpired   {
  @JsonProperty("responses")
  private Long responses = null;

  @JsonProperty("bytes")
  private Long bytes = null;

  /**
   * Here and for bytes_written below, a snake_case JSON key maps onto a camelCase field; the key,
   * not the field name, must match the JSON.
   */
  @JsonProperty("responses_written")
  private Long responsesWritten = null;

  @JsonProperty("bytes_written")
  private Long bytesWritten = null;

  /**
   * A chaining setter; for example, expired.responses(7L).bytesWritten(900L) sets two counters and
   * leaves the other two as they were.
   */
  public NginxHTTPCacheExpired responses(Long responses) {
    this.responses = responses;
    return this;
  }

   /**
   * The total number of expired responses not taken from the cache.
   * @return responses
  **/
  @ApiModelProperty("The total number of expired responses not taken from the cache.")
  public Long getResponses() {
    return responses;
  }

  /**
   * The void setter performs the same assignment as responses(Long) without returning the
   * instance.
   */
  public void setResponses(Long responses) {
    this.responses = responses;
  }

  public NginxHTTPCacheExpired bytes(Long bytes) {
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

  public NginxHTTPCacheExpired responsesWritten(Long responsesWritten) {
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

  public NginxHTTPCacheExpired bytesWritten(Long bytesWritten) {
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
    // Requiring the exact same class means a null argument or a subclass instance yields false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxHTTPCacheExpired nginxHTTPCacheExpired = (NginxHTTPCacheExpired) o;
    // A null counter equals only another null counter; otherwise the two Long values must match.
    return Objects.equals(this.responses, nginxHTTPCacheExpired.responses) &&
        Objects.equals(this.bytes, nginxHTTPCacheExpired.bytes) &&
        Objects.equals(this.responsesWritten, nginxHTTPCacheExpired.responsesWritten) &&
        Objects.equals(this.bytesWritten, nginxHTTPCacheExpired.bytesWritten);
  }

  @Override
  public int hashCode() {
    // Uses the same fields in the same order as equals, so equal objects always give the same
    // hash; changing a counter afterwards changes the hash.
    return Objects.hash(responses, bytes, responsesWritten, bytesWritten);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxHTTPCacheExpired {\n");
    
    // toIndentedString makes no visible change for a Long, whose text has no line breaks; it
    // matters only for values whose text spans several lines.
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
    // Null prints as the literal text "null", and the replace below is skipped.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
