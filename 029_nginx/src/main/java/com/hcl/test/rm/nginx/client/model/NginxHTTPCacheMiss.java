/*
 * Carries the counters for responses not found in the cache: the response count, the bytes read
 * for them, and the responses and bytes then written to the cache. Four boxed Long fields map to
 * JSON keys, and each is set through a chaining method or a void setter and read through a getter.
 * NginxHTTPCache holds one instance in its miss field, so the equals, hashCode and toString here
 * feed directly into that class's own comparisons, hashes and printed text.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class NginxHTTPCacheMiss   {
  /**
   * Every counter is a boxed Long left as null until JSON or a caller sets it, so callers must
   * null-check before doing arithmetic such as bytesWritten divided by bytes.
   */
  @JsonProperty("responses")
  private Long responses = null;

  @JsonProperty("bytes")
  private Long bytes = null;

  @JsonProperty("responses_written")
  private Long responsesWritten = null;

  /**
   * The annotation binds the JSON key bytes_written to this camelCase field; without it, Jackson
   * would look for a key named bytesWritten.
   */
  @JsonProperty("bytes_written")
  private Long bytesWritten = null;

  /**
   * Sets the counter and returns the same instance, so new
   * NginxHTTPCacheMiss().responses(4L).bytes(2048L) builds a partly filled object in one
   * expression.
   */
  public NginxHTTPCacheMiss responses(Long responses) {
    this.responses = responses;
    return this;
  }

   /**
   * The total number of responses not found in the cache.
   * @return responses
  **/
  @ApiModelProperty("The total number of responses not found in the cache.")
  public Long getResponses() {
    return responses;
  }

  /**
   * Same assignment as responses(Long), but with a void return.
   */
  public void setResponses(Long responses) {
    this.responses = responses;
  }

  public NginxHTTPCacheMiss bytes(Long bytes) {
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

  public NginxHTTPCacheMiss responsesWritten(Long responsesWritten) {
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

  public NginxHTTPCacheMiss bytesWritten(Long bytesWritten) {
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
    // An exact class match is required, so null, other types and subclass instances all give
    // false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxHTTPCacheMiss nginxHTTPCacheMiss = (NginxHTTPCacheMiss) o;
    // Compares all four counters; a field that is null here and 0 in the other object makes the
    // two objects unequal.
    return Objects.equals(this.responses, nginxHTTPCacheMiss.responses) &&
        Objects.equals(this.bytes, nginxHTTPCacheMiss.bytes) &&
        Objects.equals(this.responsesWritten, nginxHTTPCacheMiss.responsesWritten) &&
        Objects.equals(this.bytesWritten, nginxHTTPCacheMiss.bytesWritten);
  }

  @Override
  public int hashCode() {
    // Consistent with equals because both use the same four fields; with responses = 1 and the
    // rest null the hash is 32, 992, 30752, then 953312.
    return Objects.hash(responses, bytes, responsesWritten, bytesWritten);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxHTTPCacheMiss {\n");
    
    // The output lists the four counters in declaration order, each on its own four-space-indented
    // line.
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
    // Returns "null" for absent counters so the replace call below is never made on null.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
