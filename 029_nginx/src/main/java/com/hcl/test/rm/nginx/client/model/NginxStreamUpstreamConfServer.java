package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Dynamically configurable parameters of a stream upstream <a href=
 * \&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#server\&quot;>server</a>:
 */
@ApiModel(description = "Dynamically configurable parameters of a stream upstream <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#server\">server</a>: ")
public class NginxStreamUpstreamConfServer {
  /**
   * id, service, backup, parent and host have getters but no setter or fluent method, so Java code
   * cannot assign them. Only Jackson fills them, writing the annotated private fields directly
   * while deserializing.
   */
  @JsonProperty("id")
  private Long id = null;

  @JsonProperty("server")
  private String server = null;

  @JsonProperty("service")
  private String service = null;

  @JsonProperty("weight")
  private Long weight = null;

  @JsonProperty("max_conns")
  private Long maxConns = null;

  @JsonProperty("max_fails")
  private Long maxFails = null;

  /**
   * Time values stay as the raw String received, so nothing here parses, validates or converts
   * their units.
   */
  @JsonProperty("fail_timeout")
  private String failTimeout = null;

  @JsonProperty("slow_start")
  private String slowStart = null;

  @JsonProperty("backup")
  private Boolean backup = null;

  @JsonProperty("down")
  private Boolean down = null;

  @JsonProperty("parent")
  private String parent = null;

  @JsonProperty("host")
  private String host = null;

  /**
   * The ID of the stream upstream server. The ID is assigned automatically and cannot be changed.
   * @return id
   */
  @ApiModelProperty("The ID of the stream upstream server. The ID is assigned automatically and cannot be changed.")

  public Long getId() {
    return id;
  }

  /**
   * Fluent variant of setServer: it stores the same value and returns this so calls can be
   * chained, for example new NginxStreamUpstreamConfServer().server(...).weight(2L).
   */
  public NginxStreamUpstreamConfServer server(String server) {
    this.server = server;
    return this;
  }

  /**
   * Same as the <a href=\&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#server\&quot;>address</a>
   * parameter of the stream upstream server. When adding a server, it is possible to specify it as a domain name. In this
   * case, changes of the IP addresses that correspond to a domain name will be monitored and automatically applied to the
   * upstream configuration without the need of restarting nginx. This requires the <a href=
   * \&quot;https://nginx.org/en/docs/stream/ngx_stream_core_module.html#resolver\&quot;>resolver</a> directive in the
   * &lt;code&gt;stream&lt;/code&gt; block. See also the <a
   * href=\&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#resolve\&quot;>resolve</a> parameter of
   * the stream upstream server.
   * @return server
   */
  @ApiModelProperty("Same as the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#server\">address</a> parameter of the stream upstream server. When adding a server, it is possible to specify it as a domain name. In this case, changes of the IP addresses that correspond to a domain name will be monitored and automatically applied to the upstream configuration without the need of restarting nginx. This requires the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_core_module.html#resolver\">resolver</a> directive in the <code>stream</code> block. See also the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#resolve\">resolve</a> parameter of the stream upstream server.")

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  /**
   * Same as the <a href=\&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#service\&quot;>service</a>
   * parameter of the stream upstream server. This parameter cannot be changed.
   * @return service
   */
  @ApiModelProperty("Same as the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#service\">service</a> parameter of the stream upstream server. This parameter cannot be changed.")

  public String getService() {
    return service;
  }

  public NginxStreamUpstreamConfServer weight(Long weight) {
    this.weight = weight;
    return this;
  }

  /**
   * Same as the <a href=\&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#weight\&quot;>weight</a>
   * parameter of the stream upstream server.
   * @return weight
   */
  @ApiModelProperty("Same as the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#weight\">weight</a> parameter of the stream upstream server.")

  public Long getWeight() {
    return weight;
  }

  /**
   * The Long wrapper lets null mean "not set". The setter stores whatever it is given, with no
   * range or sign check.
   */
  public void setWeight(Long weight) {
    this.weight = weight;
  }

  public NginxStreamUpstreamConfServer maxConns(Long maxConns) {
    this.maxConns = maxConns;
    return this;
  }

  /**
   * Same as the <a href=\&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#max_conns\&quot;>max_conns</a>
   * parameter of the stream upstream server.
   * @return maxConns
   */
  @ApiModelProperty("Same as the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#max_conns\">max_conns</a> parameter of the stream upstream server.")

  public Long getMaxConns() {
    return maxConns;
  }

  public void setMaxConns(Long maxConns) {
    this.maxConns = maxConns;
  }

  public NginxStreamUpstreamConfServer maxFails(Long maxFails) {
    this.maxFails = maxFails;
    return this;
  }

  /**
   * Same as the <a href=\&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#max_fails\&quot;>max_fails</a>
   * parameter of the stream upstream server.
   * @return maxFails
   */
  @ApiModelProperty("Same as the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#max_fails\">max_fails</a> parameter of the stream upstream server.")

  public Long getMaxFails() {
    return maxFails;
  }

  public void setMaxFails(Long maxFails) {
    this.maxFails = maxFails;
  }

  public NginxStreamUpstreamConfServer failTimeout(String failTimeout) {
    this.failTimeout = failTimeout;
    return this;
  }

  /**
   * Same as the <a href=\&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#fail_timeout\&quot;
   * >fail_timeout</a> parameter of the stream upstream server.
   * @return failTimeout
   */
  @ApiModelProperty("Same as the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#fail_timeout\">fail_timeout</a> parameter of the stream upstream server.")

  public String getFailTimeout() {
    return failTimeout;
  }

  public void setFailTimeout(String failTimeout) {
    this.failTimeout = failTimeout;
  }

  public NginxStreamUpstreamConfServer slowStart(String slowStart) {
    this.slowStart = slowStart;
    return this;
  }

  /**
   * Same as the <a href=\&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#slow_start\&quot;
   * >slow_start</a> parameter of the stream upstream server.
   * @return slowStart
   */
  @ApiModelProperty("Same as the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#slow_start\">slow_start</a> parameter of the stream upstream server.")

  public String getSlowStart() {
    return slowStart;
  }

  public void setSlowStart(String slowStart) {
    this.slowStart = slowStart;
  }

  /**
   * When &lt;code&gt;true&lt;/code&gt;, adds a <a href=
   * \&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#backup\&quot;>backup</a> server. This parameter
   * cannot be changed.
   * @return backup
   */
  @ApiModelProperty("When <code>true</code>, adds a <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#backup\">backup</a> server. This parameter cannot be changed.")

  public Boolean isBackup() {
    // Returns the Boolean wrapper, which is null when the field was absent. Assigning it to a
    // primitive boolean then throws NullPointerException.
    return backup;
  }

  public NginxStreamUpstreamConfServer down(Boolean down) {
    this.down = down;
    return this;
  }

  /**
   * Same as the <a href=\&quot;https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#down\&quot;>down</a>
   * parameter of the stream upstream server.
   * @return down
   */
  @ApiModelProperty("Same as the <a href=\"https://nginx.org/en/docs/stream/ngx_stream_upstream_module.html#down\">down</a> parameter of the stream upstream server.")

  public Boolean isDown() {
    // Same null rule as isBackup: an absent down flag comes back as null, not false.
    return down;
  }

  public void setDown(Boolean down) {
    this.down = down;
  }

  /**
   * Parent server ID of the resolved server. The ID is assigned automatically and cannot be changed.
   * @return parent
   */
  @ApiModelProperty("Parent server ID of the resolved server. The ID is assigned automatically and cannot be changed.")

  public String getParent() {
    return parent;
  }

  /**
   * Hostname of the resolved server. The hostname is assigned automatically and cannot be changed.
   * @return host
   */
  @ApiModelProperty("Hostname of the resolved server. The hostname is assigned automatically and cannot be changed.")

  public String getHost() {
    return host;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so a subclass instance is never equal to an instance
    // of this class, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NginxStreamUpstreamConfServer nginxStreamUpstreamConfServer = (NginxStreamUpstreamConfServer) o;
    // All twelve fields take part, including the automatically assigned id, parent and host. Two
    // objects with identical settings but different ids are therefore not equal, and a null field
    // matches only another null.
    return Objects.equals(this.id, nginxStreamUpstreamConfServer.id) &&
        Objects.equals(this.server, nginxStreamUpstreamConfServer.server) &&
        Objects.equals(this.service, nginxStreamUpstreamConfServer.service) &&
        Objects.equals(this.weight, nginxStreamUpstreamConfServer.weight) &&
        Objects.equals(this.maxConns, nginxStreamUpstreamConfServer.maxConns) &&
        Objects.equals(this.maxFails, nginxStreamUpstreamConfServer.maxFails) &&
        Objects.equals(this.failTimeout, nginxStreamUpstreamConfServer.failTimeout) &&
        Objects.equals(this.slowStart, nginxStreamUpstreamConfServer.slowStart) &&
        Objects.equals(this.backup, nginxStreamUpstreamConfServer.backup) &&
        Objects.equals(this.down, nginxStreamUpstreamConfServer.down) &&
        Objects.equals(this.parent, nginxStreamUpstreamConfServer.parent) &&
        Objects.equals(this.host, nginxStreamUpstreamConfServer.host);
  }

  @Override
  public int hashCode() {
    // Must hash exactly the fields compared in equals, or equal objects could land in different
    // hash buckets. Add or remove a field in both places together.
    return Objects.hash(id, server, service, weight, maxConns, maxFails, failTimeout, slowStart, backup, down, parent, host);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NginxStreamUpstreamConfServer {\n");

    // Every value goes through toIndentedString, so a multi-line value stays indented under its
    // label and a null prints as the text null.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    server: ").append(toIndentedString(server)).append("\n");
    sb.append("    service: ").append(toIndentedString(service)).append("\n");
    sb.append("    weight: ").append(toIndentedString(weight)).append("\n");
    sb.append("    maxConns: ").append(toIndentedString(maxConns)).append("\n");
    sb.append("    maxFails: ").append(toIndentedString(maxFails)).append("\n");
    sb.append("    failTimeout: ").append(toIndentedString(failTimeout)).append("\n");
    sb.append("    slowStart: ").append(toIndentedString(slowStart)).append("\n");
    sb.append("    backup: ").append(toIndentedString(backup)).append("\n");
    sb.append("    down: ").append(toIndentedString(down)).append("\n");
    sb.append("    parent: ").append(toIndentedString(parent)).append("\n");
    sb.append("    host: ").append(toIndentedString(host)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null value is written as the literal text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces: a value whose toString is "a\nb" becomes
    // "a\n    b". Only \n is matched; \r is left as it is.
    return o.toString().replace("\n", "\n    ");
  }

}
