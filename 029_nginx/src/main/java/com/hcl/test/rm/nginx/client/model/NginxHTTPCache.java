/*
 * Models the statistics of one HTTP cache as an object that Jackson maps to and from JSON: two
 * size figures, a cold flag, and seven nested records for hit, stale, updating, revalidated, miss,
 * expired and bypass. Every property has a chaining method that returns this, a void setter and a
 * getter, and all ten start as null until JSON or a caller fills them. equals and hashCode compare
 * the nested records through their own equals and hashCode. toString embeds the nested records'
 * text with extra indentation so the nesting shows in the output.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class NginxHTTPCache   {
  /**
   * size and maxSize are boxed Longs, so null means the value was not given; check both for null
   * before comparing them numerically.
   */
  @JsonProperty("size")
  private Long size = null;

  /**
   * The Java field name differs from the JSON key; the annotation maps the snake_case key max_size
   * onto maxSize when reading and writing.
   */
  @JsonProperty("max_size")
  private Long maxSize = null;

  /**
   * A boxed Boolean has three states (true, false and null), and null means the key was absent.
   */
  @JsonProperty("cold")
  private Boolean cold = null;

  /**
   * Nested records stay null unless the JSON carries the matching object, so a caller chaining
   * through getHit() must check for null first.
   */
  @JsonProperty("hit")
  private NginxHTTPCacheHit hit = null;

  @JsonProperty("stale")
  private NginxHTTPCacheStale stale = null;

  @JsonProperty("updating")
  private NginxHTTPCacheUpdating updating = null;

  @JsonProperty("revalidated")
  private NginxHTTPCacheRevalidated revalidated = null;

  @JsonProperty("miss")
  private NginxHTTPCacheMiss miss = null;

  @JsonProperty("expired")
  private NginxHTTPCacheExpired expired = null;

  @JsonProperty("bypass")
  private NginxHTTPCacheBypass bypass = null;

  /**
   * Each chaining method assigns and returns this; for example, new
   * NginxHTTPCache().size(1024L).maxSize(4096L).cold(false) leaves all seven nested records null.
   */
  public NginxHTTPCache size(Long size) {
    this.size = size;
    return this;
  }

   /**
   * The current size of the cache.
   * @return size
  **/
  @ApiModelProperty("The current size of the cache.")
  public Long getSize() {
    return size;
  }

  public void setSize(Long size) {
    this.size = size;
  }

  public NginxHTTPCache maxSize(Long maxSize) {
    this.maxSize = maxSize;
    return this;
  }

   /**
   * The limit on the maximum size of the cache specified in the configuration.
   * @return maxSize
  **/
  @ApiModelProperty("The limit on the maximum size of the cache specified in the configuration.")
  public Long getMaxSize() {
    return maxSize;
  }

  public void setMaxSize(Long maxSize) {
    this.maxSize = maxSize;
  }

  public NginxHTTPCache cold(Boolean cold) {
    this.cold = cold;
    return this;
  }

   /**
   * A boolean value indicating whether the cache loader process is still loading data from disk into the cache.
   * @return cold
  **/
  @ApiModelProperty("A boolean value indicating whether the cache loader process is still loading data from disk into the cache.")
  public Boolean isCold() {
    // Returns the boxed value; using isCold() directly in an if statement throws
    // NullPointerException when the key was absent.
    return cold;
  }

  public void setCold(Boolean cold) {
    this.cold = cold;
  }

  /**
   * Stores the given reference, not a copy, so later changes to that object show through this one
   * and change its equals and hashCode results.
   */
  public NginxHTTPCache hit(NginxHTTPCacheHit hit) {
    this.hit = hit;
    return this;
  }

   /**
   * Get hit
   * @return hit
  **/
  @ApiModelProperty(value = "")
  public NginxHTTPCacheHit getHit() {
    return hit;
  }

  public void setHit(NginxHTTPCacheHit hit) {
    this.hit = hit;
  }

  public NginxHTTPCache stale(NginxHTTPCacheStale stale) {
    this.stale = stale;
    return this;
  }

   /**
   * Get stale
   * @return stale
  **/
  @ApiModelProperty(value = "")
  public NginxHTTPCacheStale getStale() {
    return stale;
  }

  public void setStale(NginxHTTPCacheStale stale) {
    this.stale = stale;
  }

  public NginxHTTPCache updating(NginxHTTPCacheUpdating updating) {
    this.updating = updating;
    return this;
  }

   /**
   * Get updating
   * @return updating
  **/
  @ApiModelProperty(value = "")
  public NginxHTTPCacheUpdating getUpdating() {
    return updating;
  }

  public void setUpdating(NginxHTTPCacheUpdating updating) {
    this.updating = updating;
  }

  public NginxHTTPCache revalidated(NginxHTTPCacheRevalidated revalidated) {
    this.revalidated = revalidated;
    return this;
  }

   /**
   * Get revalidated
   * @return revalidated
  **/
  @ApiModelProperty(value = "")
  public NginxHTTPCacheRevalidated getRevalidated() {
    return revalidated;
  }

  public void setRevalidated(NginxHTTPCacheRevalidated revalidated) {
    this.revalidated = revalidated;
  }

  public NginxHTTPCache miss(NginxHTTPCacheMiss miss) {
    this.miss = miss;
    return this;
  }

   /**
   * Get miss
   * @return miss
  **/
  @ApiModelProperty(value = "")
  public NginxHTTPCacheMiss getMiss() {
    return miss;
  }

  public void setMiss(NginxHTTPCacheMiss miss) {
    this.miss = miss;
  }

  public NginxHTTPCache expired(NginxHTTPCacheExpired expired) {
    this.expired = expired;
    return this;
  }

   /**
   * Get expired
   * @return expired
  **/
  @ApiModelProperty(value = "")
  public NginxHTTPCacheExpired getExpired() {
    return expired;
  }

  public void setExpired(NginxHTTPCacheExpired expired) {
    this.expired = expired;
  }

  public NginxHTTPCache bypass(NginxHTTPCacheBypass bypass) {
    this.bypass = bypass;
    return this;
  }

   /**
   * Get bypass
   * @return bypass
  **/
  @ApiModelProperty(value = "")
  public NginxHTTPCacheBypass getBypass() {
    return bypass;
  }

  public void setBypass(NginxHTTPCacheBypass bypass) {
    this.bypass = bypass;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Because of the getClass comparison, a subclass instance is never equal to an instance of
    // this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxHTTPCache nginxHTTPCache = (NginxHTTPCache) o;
    // Objects.equals returns true for two nulls and false when only one is null, and otherwise
    // calls the nested record's own equals; the && chain stops at the first field that differs.
    return Objects.equals(this.size, nginxHTTPCache.size) &&
        Objects.equals(this.maxSize, nginxHTTPCache.maxSize) &&
        Objects.equals(this.cold, nginxHTTPCache.cold) &&
        Objects.equals(this.hit, nginxHTTPCache.hit) &&
        Objects.equals(this.stale, nginxHTTPCache.stale) &&
        Objects.equals(this.updating, nginxHTTPCache.updating) &&
        Objects.equals(this.revalidated, nginxHTTPCache.revalidated) &&
        Objects.equals(this.miss, nginxHTTPCache.miss) &&
        Objects.equals(this.expired, nginxHTTPCache.expired) &&
        Objects.equals(this.bypass, nginxHTTPCache.bypass);
  }

  @Override
  public int hashCode() {
    // The hash covers all ten mutable fields, so changing any of them, including a field inside a
    // nested record, after the object is placed in a HashSet or used as a HashMap key makes it
    // unfindable there.
    return Objects.hash(size, maxSize, cold, hit, stale, updating, revalidated, miss, expired, bypass);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxHTTPCache {\n");
    
    sb.append("    size: ").append(toIndentedString(size)).append("\n");
    sb.append("    maxSize: ").append(toIndentedString(maxSize)).append("\n");
    sb.append("    cold: ").append(toIndentedString(cold)).append("\n");
    // A nested record's toString output can span several lines, and toIndentedString shifts each
    // of its later lines right by four spaces so they sit under this object's field names.
    sb.append("    hit: ").append(toIndentedString(hit)).append("\n");
    sb.append("    stale: ").append(toIndentedString(stale)).append("\n");
    sb.append("    updating: ").append(toIndentedString(updating)).append("\n");
    sb.append("    revalidated: ").append(toIndentedString(revalidated)).append("\n");
    sb.append("    miss: ").append(toIndentedString(miss)).append("\n");
    sb.append("    expired: ").append(toIndentedString(expired)).append("\n");
    sb.append("    bypass: ").append(toIndentedString(bypass)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Absent values print as "null" and never reach the replace call.
    if (o == null) {
      return "null";
    }
    // For example, "a\n}" becomes "a\n    }": the first line stays after the field label and each
    // following line gains four spaces.
    return o.toString().replace("\n", "\n    ");
  }
}
