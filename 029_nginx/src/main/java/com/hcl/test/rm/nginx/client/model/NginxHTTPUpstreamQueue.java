/*
 * Models the state of an upstream request queue as a mutable Jackson bean with three nullable Long
 * fields. Each field has a getter, a void setter and a chained method returning this. equals and
 * hashCode compare and hash all three fields.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "For the requests <a href=\"https://nginx.org/en/docs/http/ngx_http_upstream_module.html#queue\">queue</a>, the following data are provided: ")
public class NginxHTTPUpstreamQueue   {
  
  /**
   * Starts as null, so a JSON reply without this key leaves it unset rather than zero.
   */
  @JsonProperty("size")
  private Long size = null;

  /**
   * The annotation maps the underscore key max_size to the camel-case field.
   */
  @JsonProperty("max_size")
  private Long maxSize = null;

  @JsonProperty("overflows")
  private Long overflows = null;

  /**
   * Returns this so the queue can be filled in one chain, e.g. new
   * NginxHTTPUpstreamQueue().size(3L).maxSize(100L).
   */
  public NginxHTTPUpstreamQueue size(Long size) {
    this.size = size;
    return this;
  }

   
  /**
   * The current number of requests in the queue.
   * @return size
  **/
  @ApiModelProperty(value = "The current number of requests in the queue.")
  public Long getSize() {
    return size;
  }

  /**
   * Stores the value as given; nothing here checks it against maxSize or rejects negatives.
   */
  public void setSize(Long size) {
    this.size = size;
  }

  public NginxHTTPUpstreamQueue maxSize(Long maxSize) {
    this.maxSize = maxSize;
    return this;
  }

   
  /**
   * The maximum number of requests that can be in the queue at the same time.
   * @return maxSize
  **/
  @ApiModelProperty(value = "The maximum number of requests that can be in the queue at the same time.")
  public Long getMaxSize() {
    return maxSize;
  }

  public void setMaxSize(Long maxSize) {
    this.maxSize = maxSize;
  }

  public NginxHTTPUpstreamQueue overflows(Long overflows) {
    this.overflows = overflows;
    return this;
  }

   
  /**
   * The total number of requests rejected due to the queue overflow.
   * @return overflows
  **/
  @ApiModelProperty(value = "The total number of requests rejected due to the queue overflow.")
  public Long getOverflows() {
    return overflows;
  }

  public void setOverflows(Long overflows) {
    this.overflows = overflows;
  }


  /**
   * getClass keeps subclass instances unequal. Objects.equals makes two null fields match and
   * compares Long values rather than identities.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxHTTPUpstreamQueue nginxHTTPUpstreamQueue = (NginxHTTPUpstreamQueue) o;
    return Objects.equals(this.size, nginxHTTPUpstreamQueue.size) &&
        Objects.equals(this.maxSize, nginxHTTPUpstreamQueue.maxSize) &&
        Objects.equals(this.overflows, nginxHTTPUpstreamQueue.overflows);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields equals uses, nulls included.
    return Objects.hash(size, maxSize, overflows);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxHTTPUpstreamQueue {\n");
    
    // Field values pass through toIndentedString, so a null prints as null instead of throwing.
    sb.append("    size: ").append(toIndentedString(size)).append("\n");
    sb.append("    maxSize: ").append(toIndentedString(maxSize)).append("\n");
    sb.append("    overflows: ").append(toIndentedString(overflows)).append("\n");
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
    // Indents every line after the first by four spaces so a nested object lines up inside the
    // enclosing dump.
    return o.toString().replace("\n", "\n    ");
  }
}
