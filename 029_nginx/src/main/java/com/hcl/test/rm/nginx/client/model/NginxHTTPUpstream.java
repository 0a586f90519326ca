/*
 * Holds one upstream group's status as a mutable Jackson bean. It has five nullable fields, and
 * @JsonProperty binds each to a JSON key. Each field has a getter, a void setter and a chained
 * method that returns this. Peers and queue are nested model objects, so equals, hashCode and
 * toString call those objects' own versions of these methods.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class NginxHTTPUpstream   {
  
  /**
   * Every field starts as null, so a key absent from the JSON leaves its field null; unboxing a
   * null keepalive or zombies into a long throws NullPointerException.
   */
  @JsonProperty("peers")
  private NginxHTTPUpstreamPeerMap peers = null;

  @JsonProperty("keepalive")
  private Long keepalive = null;

  @JsonProperty("zombies")
  private Long zombies = null;

  @JsonProperty("zone")
  private String zone = null;

  @JsonProperty("queue")
  private NginxHTTPUpstreamQueue queue = null;

  /**
   * Chained form of setPeers that returns the same instance, so several fields can be set in one
   * expression, e.g. new NginxHTTPUpstream().zone("backend").keepalive(2L).
   */
  public NginxHTTPUpstream peers(NginxHTTPUpstreamPeerMap peers) {
    this.peers = peers;
    return this;
  }

   
  @ApiModelProperty(value = "")
  public NginxHTTPUpstreamPeerMap getPeers() {
    return peers;
  }

  public void setPeers(NginxHTTPUpstreamPeerMap peers) {
    this.peers = peers;
  }

  public NginxHTTPUpstream keepalive(Long keepalive) {
    this.keepalive = keepalive;
    return this;
  }

   
  /**
   * The current number of idle <a href=\"https://nginx.org/en/docs/http/ngx_http_upstream_module.html#keepalive\">keepalive</a> connections.
   * @return keepalive
  **/
  @ApiModelProperty(value = "The current number of idle <a href=\"https://nginx.org/en/docs/http/ngx_http_upstream_module.html#keepalive\">keepalive</a> connections.")
  public Long getKeepalive() {
    return keepalive;
  }

  public void setKeepalive(Long keepalive) {
    this.keepalive = keepalive;
  }

  public NginxHTTPUpstream zombies(Long zombies) {
    this.zombies = zombies;
    return this;
  }

   
  /**
   * The current number of servers removed from the group but still processing active client requests.
   * @return zombies
  **/
  @ApiModelProperty(value = "The current number of servers removed from the group but still processing active client requests.")
  public Long getZombies() {
    return zombies;
  }

  public void setZombies(Long zombies) {
    this.zombies = zombies;
  }

  public NginxHTTPUpstream zone(String zone) {
    this.zone = zone;
    return this;
  }

   
  /**
   * The name of the shared memory <a href=\"https://nginx.org/en/docs/http/ngx_http_upstream_module.html#zone\">zone</a> that keeps the group’s configuration and run-time state.
   * @return zone
  **/
  @ApiModelProperty(value = "The name of the shared memory <a href=\"https://nginx.org/en/docs/http/ngx_http_upstream_module.html#zone\">zone</a> that keeps the group\ufffds configuration and run-time state.")
  public String getZone() {
    return zone;
  }

  public void setZone(String zone) {
    this.zone = zone;
  }

  public NginxHTTPUpstream queue(NginxHTTPUpstreamQueue queue) {
    this.queue = queue;
    return this;
  }

   
  @ApiModelProperty(value = "")
  public NginxHTTPUpstreamQueue getQueue() {
    return queue;
  }

  public void setQueue(NginxHTTPUpstreamQueue queue) {
    this.queue = queue;
  }


  /**
   * Uses getClass rather than instanceof, so an instance never equals an instance of a subclass.
   * The fields are then compared with Objects.equals, which treats two nulls as equal and compares
   * Long values rather than references.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxHTTPUpstream nginxHTTPUpstream = (NginxHTTPUpstream) o;
    return Objects.equals(this.peers, nginxHTTPUpstream.peers) &&
        Objects.equals(this.keepalive, nginxHTTPUpstream.keepalive) &&
        Objects.equals(this.zombies, nginxHTTPUpstream.zombies) &&
        Objects.equals(this.zone, nginxHTTPUpstream.zone) &&
        Objects.equals(this.queue, nginxHTTPUpstream.queue);
  }

  /**
   * Hashes the same five fields that equals compares, so equal objects give equal hashes; null
   * fields are accepted.
   */
  @Override
  public int hashCode() {
    return Objects.hash(peers, keepalive, zombies, zone, queue);
  }


  /**
   * Builds a multi-line dump with one field per line, indented four spaces; nested peers and queue
   * go through toIndentedString so their own lines sit one level deeper.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxHTTPUpstream {\n");
    
    sb.append("    peers: ").append(toIndentedString(peers)).append("\n");
    sb.append("    keepalive: ").append(toIndentedString(keepalive)).append("\n");
    sb.append("    zombies: ").append(toIndentedString(zombies)).append("\n");
    sb.append("    zone: ").append(toIndentedString(zone)).append("\n");
    sb.append("    queue: ").append(toIndentedString(queue)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Each newline in the nested text gains four spaces, so "class Q {\n    size: 1\n}" becomes
    // "class Q {\n        size: 1\n    }" and lines up under the enclosing field.
    return o.toString().replace("\n", "\n    ");
  }
}
