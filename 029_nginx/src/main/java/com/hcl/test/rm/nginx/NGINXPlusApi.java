/*
 * Exposes NGINX Plus status counters as a tree of observable nodes and collects their values when
 * asked. Building an instance connects to the server, stores its general info as source properties
 * and sets up ten top-level sections. load fills one container when it is opened: it matches the
 * container first by name, then by the "type" arbitrary set on per-item containers, and adds data
 * nodes or child containers. getObservationSet maps the selected data nodes back to the zones,
 * caches, slab zones and upstream groups they belong to. It fetches each of these once into a flat
 * map of dotted keys and builds observations from that map and the one kept from the previous
 * collection.
 */
package com.hcl.test.rm.nginx;

import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.extension.source.http.client.ApiClientBuilder;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableContainerBuilder;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservableRootBuilder;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.tools.RMModelLookupTools;
import com.hcl.test.rm.nginx.client.api.ConnectionsApi;
import com.hcl.test.rm.nginx.client.api.GeneralInfoApi;
import com.hcl.test.rm.nginx.client.api.HttpCachesApi;
import com.hcl.test.rm.nginx.client.api.HttpRequestsApi;
import com.hcl.test.rm.nginx.client.api.HttpServerZonesApi;
import com.hcl.test.rm.nginx.client.api.HttpUpstreamsApi;
import com.hcl.test.rm.nginx.client.api.ProcessesApi;
import com.hcl.test.rm.nginx.client.api.SlabsApi;
import com.hcl.test.rm.nginx.client.api.SslApi;
import com.hcl.test.rm.nginx.client.api.StreamServerZonesApi;
import com.hcl.test.rm.nginx.client.api.StreamUpstreamsApi;
import com.hcl.test.rm.nginx.client.model.NginxConnections;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCache;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCacheBypass;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCacheExpired;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCacheHit;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCacheMiss;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCacheRevalidated;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCacheStale;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCacheUpdating;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCachesMap;
import com.hcl.test.rm.nginx.client.model.NginxHTTPRequests;
import com.hcl.test.rm.nginx.client.model.NginxHTTPServerZone;
import com.hcl.test.rm.nginx.client.model.NginxHTTPServerZoneResponses;
import com.hcl.test.rm.nginx.client.model.NginxHTTPServerZonesMap;
import com.hcl.test.rm.nginx.client.model.NginxHTTPUpstream;
import com.hcl.test.rm.nginx.client.model.NginxHTTPUpstreamMap;
import com.hcl.test.rm.nginx.client.model.NginxHTTPUpstreamPeer;
import com.hcl.test.rm.nginx.client.model.NginxHTTPUpstreamPeerHealthChecks;
import com.hcl.test.rm.nginx.client.model.NginxHTTPUpstreamPeerMap;
import com.hcl.test.rm.nginx.client.model.NginxHTTPUpstreamPeerResponses;
import com.hcl.test.rm.nginx.client.model.NginxHTTPUpstreamQueue;
import com.hcl.test.rm.nginx.client.model.NginxObject;
import com.hcl.test.rm.nginx.client.model.NginxProcesses;
import com.hcl.test.rm.nginx.client.model.NginxSSLObject;
import com.hcl.test.rm.nginx.client.model.NginxSlabZone;
import com.hcl.test.rm.nginx.client.model.NginxSlabZoneMap;
import com.hcl.test.rm.nginx.client.model.NginxSlabZonePages;
import com.hcl.test.rm.nginx.client.model.NginxSlabZoneSlot;
import com.hcl.test.rm.nginx.client.model.NginxStreamServerZone;
import com.hcl.test.rm.nginx.client.model.NginxStreamServerZoneSessions;
import com.hcl.test.rm.nginx.client.model.NginxStreamServerZonesMap;
import com.hcl.test.rm.nginx.client.model.NginxStreamUpstream;
import com.hcl.test.rm.nginx.client.model.NginxStreamUpstreamMap;
import com.hcl.test.rm.nginx.client.model.NginxStreamUpstreamPeer;
import com.hcl.test.rm.nginx.client.model.NginxStreamUpstreamPeerHealthChecks;
import com.hcl.test.rm.nginx.client.model.NginxStreamUpstreamPeerMap;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Data source for the NGINX Plus status API. Each instance has its own observable tree: the top sections
 * are built with the instance, and their per-item branches are filled on demand by load.
 * getObservationSet fetches only what the current selection needs.
 */
public class NGINXPlusApi extends NGINXObservableStatus implements IRMPartlyLoadable {

    /**
     * The CN_ constants are node names in the tree and, for counters, also the last part of the
     * variables key. Each _DESC string is the description given to the node of the same name. A
     * loader and its gather method refer to a counter through the same constant: the loader passes
     * it when adding the data node, and the gather method appends it to the key it fills. Both
     * sides stay in step only while both use the constant rather than a copied literal.
     */
    private static final String CN_PROCESSES = "CN_PROCESSES";
    private static final String CN_PROCESSES_DESC = "Processes status";

    /**
     * Read from the processes endpoint into a key with no prefix, like the connection, SSL and
     * request counters, because these sections have no zone or group name to put in front.
     */
    private static final String CN_RESPAWNED_PROCESSES = "CN_RESPAWNED_PROCESSES";
    private static final String CN_RESPAWNED_PROCESSES_DESC =
            "Total number of abnormally terminated and respawned child processes";

    /**
     * Connections and the slabs section are the only top-level containers given an explanation as
     * well as a description; the _EXPL text is set through withExplanation on the container
     * builder.
     */
    private static final String CN_CONNECTIONS = "CN_CONNECTIONS";
    private static final String CN_CONNECTIONS_DESC = "Client connections statistics";
    private static final String CN_CONNECTIONS_EXPL =
            "The number of accepted, dropped, active, and idle connections";

    private static final String CN_ACCEPTED_CONNECTIONS = "CN_ACCEPTED_CONNECTIONS";
    private static final String CN_ACCEPTED_CONNECTIONS_DESC = "Total number of accepted client connections";

    private static final String CN_DROPPED_CONNECTIONS = "CN_DROPPED_CONNECTIONS";
    private static final String CN_DROPPED_CONNECTIONS_DESC = "Total number of dropped client connections";

    private static final String CN_ACTIVE_CONNECTIONS = "CN_ACTIVE_CONNECTIONS";
    private static final String CN_ACTIVE_CONNECTIONS_DESC = "Current number of active client connections";

    private static final String CN_IDLE_CONNECTIONS = "CN_IDLE_CONNECTIONS";
    private static final String CN_IDLE_CONNECTIONS_DESC = "Current number of idle client connections";

    private static final String CN_SSL = "CN_SSL";
    private static final String CN_SSL_DESC = "SSL statistics";

    private static final String CN_SUCCESSFUL_SSL_HANDSHAKES = "CN_SUCCESSFUL_SSL_HANDSHAKES";
    private static final String CN_SUCCESSFUL_SSL_HANDSHAKES_DESC = "Total number of successful SSL handshakes";

    private static final String CN_FAILED_SSL_HANDSHAKES = "CN_FAILED_SSL_HANDSHAKES";
    private static final String CN_FAILED_SSL_HANDSHAKES_DESC = "Total number of failed SSL handshakes";

    private static final String CN_SESSION_REUSE_SSL = "CN_SESSION_REUSE_SSL";
    private static final String CN_SESSION_REUSE_SSL_DESC = "Total number of session reuses during SSL handshake";

    private static final String CN_HTTP_REQUESTS = "CN_HTTP_REQUESTS";
    private static final String CN_HTTP_REQUESTS_DESC = "HTTP requests statistics";

    private static final String CN_TOTAL_HTTP_REQUESTS = "CN_TOTAL_HTTP_REQUESTS";
    private static final String CN_TOTAL_HTTP_REQUESTS_DESC = "Total number of client requests";

    private static final String CN_CURRENT_HTTP_REQUESTS = "CN_CURRENT_HTTP_REQUESTS";
    private static final String CN_CURRENT_HTTP_REQUESTS_DESC = "Current number of client requests";

    /**
     * Section names like this one are case labels in load's first switch, so every value matched
     * there has to be distinct from the others.
     */
    private static final String CN_HTTP_ALL_SERVER_ZONES = "CN_HTTP_ALL_SERVER_ZONES";
    private static final String CN_HTTP_ALL_SERVER_ZONES_DESC = "Status data for all HTTP server zones";

    /**
     * Has no description because it is never used as a node name. It is stored as the "type"
     * arbitrary of each HTTP server-zone container and passed with each of that zone's counters.
     * It is also compared against "parentType" when getObservationSet decides which zones to
     * fetch.
     */
    private static final String CN_HTTP_SERVER_ZONE = "CN_HTTP_SERVER_ZONE";
    private static final String CN_HTTP_SERVER_ZONE_PROCESSING = "CN_HTTP_SERVER_ZONE_PROCESSING";
    private static final String CN_HTTP_SERVER_ZONE_PROCESSING_DESC =
            "Number of client requests that are currently being processed";

    private static final String CN_HTTP_SERVER_ZONE_REQUESTS = "CN_HTTP_SERVER_ZONE_REQUESTS";
    private static final String CN_HTTP_SERVER_ZONE_REQUESTS_DESC =
            "Total number of client requests received from clients";

    private static final String CN_HTTP_SERVER_ZONE_DISCARDED = "CN_HTTP_SERVER_ZONE_DISCARDED";
    private static final String CN_HTTP_SERVER_ZONE_DISCARDED_DESC =
            "Total number of requests completed without sending a response";

    private static final String CN_HTTP_SERVER_ZONE_RECEIVED = "CN_HTTP_SERVER_ZONE_RECEIVED";
    private static final String CN_HTTP_SERVER_ZONE_RECEIVED_DESC = "Total number of bytes received from clients";

    private static final String CN_HTTP_SERVER_ZONE_SENT = "CN_HTTP_SERVER_ZONE_SENT";
    private static final String CN_HTTP_SERVER_ZONE_SENT_DESC = "Total number of bytes sent to clients";

    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_1XX = "CN_HTTP_SERVER_ZONE_RESPONSE_1XX";
    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_1XX_DESC =
            "Number of responses with 1xx status codes";

    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_2XX = "CN_HTTP_SERVER_ZONE_RESPONSE_2XX";
    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_2XX_DESC =
            "Number of responses with 2xx status codes";

    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_3XX = "CN_HTTP_SERVER_ZONE_RESPONSE_3XX";
    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_3XX_DESC =
            "Number of responses with 3xx status codes";

    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_4XX = "CN_HTTP_SERVER_ZONE_RESPONSE_4XX";
    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_4XX_DESC =
            "Number of responses with 4xx status codes";

    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_5XX = "CN_HTTP_SERVER_ZONE_RESPONSE_5XX";
    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_5XX_DESC =
            "Number of responses with 5xx status codes";

    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_TOTAL = "CN_HTTP_SERVER_ZONE_RESPONSE_TOTAL";
    private static final String CN_HTTP_SERVER_ZONE_RESPONSE_TOTAL_DESC =
            "Total number of responses sent to clients";

    private static final String CN_HTTP_ALL_CACHES = "CN_HTTP_ALL_CACHES";
    private static final String CN_HTTP_ALL_CACHES_DESC = "Status information of all HTTP caches";

    /**
     * Used only as a type value, like the server-zone tag: it marks each cache container for
     * load's second switch and selects the cache branch of getObservationSet's parentType switch.
     */
    private static final String CN_HTTP_CACHE_ZONE = "CN_HTTP_CACHE_ZONE";

    /**
     * The cache size is a single number. The other cache counters come in pairs or groups of four,
     * read from the hit, stale, updating, revalidated, miss, expired and bypass sub-objects in
     * gatherCacheZoneData.
     */
    private static final String CN_HTTP_CACHE_ZONE_CURRENT_SIZE = "CN_HTTP_CACHE_ZONE_CURRENT_SIZE";
    private static final String CN_HTTP_CACHE_ZONE_CURRENT_SIZE_DESC = "Current size of the cache";

    private static final String CN_HTTP_CACHE_ZONE_HIT_TOTAL_RESPONSES = "CN_HTTP_CACHE_ZONE_HIT_TOTAL_RESPONSES";
    private static final String CN_HTTP_CACHE_ZONE_HIT_TOTAL_RESPONSES_DESC =
            "Total number of valid responses read from the cache";

    private static final String CN_HTTP_CACHE_ZONE_HIT_TOTAL_BYTES = "CN_HTTP_CACHE_ZONE_HIT_TOTAL_BYTES";
    private static final String CN_HTTP_CACHE_ZONE_HIT_TOTAL_BYTES_DESC =
            "Total number of bytes read from the cache (valid responses)";

    private static final String CN_HTTP_CACHE_ZONE_STALE_TOTAL_RESPONSES =
            "CN_HTTP_CACHE_ZONE_STALE_TOTAL_RESPONSES";
    private static final String CN_HTTP_CACHE_ZONE_STALE_TOTAL_RESPONSES_DESC =
            "Total number of expired responses read from the cache";

    private static final String CN_HTTP_CACHE_ZONE_STALE_TOTAL_BYTES = "CN_HTTP_CACHE_ZONE_STALE_TOTAL_BYTES";
    private static final String CN_HTTP_CACHE_ZONE_STALE_TOTAL_BYTES_DESC =
            "Total number of bytes read from the cache (expired responses)";

    private static final String CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_RESPONSES =
            "CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_RESPONSES";
    private static final String CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_RESPONSES_DESC =
            "Total number of expired responses read from the cache while responses were being updated";

    private static final String CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_BYTES =
            "CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_BYTES";
    private static final String CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_BYTES_DESC =
            "Total number of bytes read from the cache (expired responses while updated)";

    private static final String CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_RESPONSES =
            "CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_RESPONSES";
    private static final String CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_RESPONSES_DESC =
            "Total number of expired and revalidated responses read from the cache";

    private static final String CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_BYTES =
            "CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_BYTES";
    private static final String CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_BYTES_DESC =
            "Total number of bytes read from the cache (expired and revalidated responses)";

    private static final String CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES =
            "CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES";
    private static final String CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES_DESC =
            "Total number of responses not found in the cache";

    private static final String CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES =
            "CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES";
    private static final String CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES_DESC =
            "Total number of bytes read from the proxied server (missed response)";

    /**
     * Written-to-cache counters exist for miss, expired and bypass alone, matching the three
     * sub-objects whose getResponsesWritten and getBytesWritten are read in gatherCacheZoneData.
     */
    private static final String CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES_WRITTEN =
            "CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES_WRITTEN";
    private static final String CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES_WRITTEN_DESC =
            "Total number of responses written to the cache (missed response)";

    private static final String CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES_WRITTEN =
            "CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES_WRITTEN";
    private static final String CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES_WRITTEN_DESC =
            "Total number of bytes written to the cache (missed response)";

    private static final String CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES =
            "CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES";
    private static final String CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES_DESC =
            "Total number of expired responses not taken from the cache";

    private static final String CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES =
            "CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES";
    private static final String CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES_DESC =
            "Total number of bytes read from the proxied server (expired responses)";

    private static final String CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES_WRITTEN =
            "CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES_WRITTEN";
    private static final String CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES_WRITTEN_DESC =
            "Total number of responses written to the cache (expired responses)";

    private static final String CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES_WRITTEN =
            "CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES_WRITTEN";
    private static final String CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES_WRITTEN_DESC =
            "Total number of bytes written to the cache (expired responses)";

    private static final String CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES =
            "CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES";
    private static final String CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES_DESC =
            "Total number of responses not looked up in the cache";

    private static final String CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES =
            "CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES";
    private static final String CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES_DESC =
            "Total number of bytes read from the proxied server (bypassed responses)";

    private static final String CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES_WRITTEN =
            "CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES_WRITTEN";
    private static final String CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES_WRITTEN_DESC =
            "Total number of responses written to the cache (bypassed responses)";

    private static final String CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES_WRITTEN =
            "CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES_WRITTEN";
    private static final String CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES_WRITTEN_DESC =
            "Total number of bytes written to the cache (bypassed responses)";

    private static final String CN_HTTP_ALL_UPSTREAM_SERVER_GROUPS = "CN_HTTP_ALL_UPSTREAM_SERVER_GROUPS";
    private static final String CN_HTTP_ALL_UPSTREAM_SERVER_GROUPS_DESC =
            "Status of all HTTP upstream server groups";

    /**
     * Type tag of an HTTP upstream group container. When a group-level counter is selected,
     * getObservationSet adds the group's own name to the list of groups to fetch.
     */
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP = "CN_HTTP_UPSTREAM_SERVER_GROUP";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_KEEPALIVE =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_KEEPALIVE";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_KEEPALIVE_DESC =
            "Current number of idle keepalive connections";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_ZOMBIES =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_ZOMBIES";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_ZOMBIES_DESC =
            "Current number of servers removed from the group but still processing active client requests";

    /**
     * loadHttpUpstream adds the queue counters under every group. gatherHttpUpstreamData fills
     * their keys only when the group reports a queue object, so for groups without one these keys
     * are absent from the variables map.
     */
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_SIZE =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_SIZE";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_SIZE_DESC =
            "Current number of requests in the queue";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_OVERFLOWS =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_OVERFLOWS";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_OVERFLOWS_DESC =
            "Total number of requests rejected due to the queue overflow";

    /**
     * A peer-list container with this exact name is created under every HTTP group, so the name
     * alone does not say which group it belongs to. The group name travels in the container's
     * "upstreamName" arbitrary, which loadHttpUpstreamPeers reads.
     */
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_ALL_PEERS =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_ALL_PEERS";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_ALL_PEERS_DESC =
            "Status of upstream peer servers";

    /**
     * Tag of a single HTTP peer container. When a counter under a peer is selected,
     * getObservationSet reads "parentNodeName" instead of "parentName" to find the group to fetch,
     * because peers are collected as part of their whole group.
     */
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER = "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_ACTIVE =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_ACTIVE";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_ACTIVE_DESC =
            "Current number of active connections";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME_DESC =
            "Total time the server was in the unavail, checking, and unhealthy states";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_FAILS =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_FAILS";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_FAILS_DESC =
            "Total number of unsuccessful attempts to communicate with the server";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEADERTIME =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEADERTIME";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEADERTIME_DESC =
            "Average time to get the response header from the server";

    /**
     * The health-check counters and the per-status response counters are the peer counters that
     * loadHttpUpstreamPeer adds only after finding the peer, by name, in a fresh copy of its
     * group.
     */
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS_DESC =
            "Total number of health check requests made";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS_DESC =
            "Number of failed health checks";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY_DESC =
            "Number of times the server became unhealthy";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_1XX =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_1XX";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_1XX_DESC =
            "Number of responses with 1xx status codes";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_2XX =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_2XX";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_2XX_DESC =
            "Number of responses with 2xx status codes";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_3XX =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_3XX";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_3XX_DESC =
            "Number of responses with 3xx status codes";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_4XX =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_4XX";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_4XX_DESC =
            "Number of responses with 4xx status codes";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_5XX =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_5XX";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_5XX_DESC =
            "Number of responses with 5xx status codes";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_TOTAL =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_TOTAL";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_TOTAL_DESC =
            "Total number of responses obtained from this server";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RECEIVED =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RECEIVED";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RECEIVED_DESC =
            "Total number of bytes received from this server";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_REQUESTS =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_REQUESTS";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_REQUESTS_DESC =
            "Total number of client requests forwarded to this server";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME_DESC =
            "Average time to get the full response from the server";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_SENT =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_SENT";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_SENT_DESC =
            "Total number of bytes sent to this server";

    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL =
            "CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL";
    private static final String CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL_DESC =
            "Number of times the server became unavailable for client requests";

    private static final String CN_ALL_SLABS = "CN_ALL_SLABS";
    private static final String CN_ALL_SLABS_DESC = "Status of all slabs";
    private static final String CN_ALL_SLABS_EXPL =
            "Status of slabs for each shared memory zone with slab allocator";

    /**
     * Tag of a slab-zone container. Selecting one of its page counters, or any slot counter below
     * it, leads to a single request for that slab zone during collection.
     */
    private static final String CN_SLAB_ZONE = "CN_SLAB_ZONE";

    private static final String CN_SLAB_ZONE_PAGE_FREE = "CN_SLAB_ZONE_PAGE_FREE";
    private static final String CN_SLAB_ZONE_PAGE_FREE_DESC = "Current number of free memory pages";

    private static final String CN_SLAB_ZONE_PAGE_USED = "CN_SLAB_ZONE_PAGE_USED";
    private static final String CN_SLAB_ZONE_PAGE_USED_DESC = "Current number of used memory pages";

    /**
     * As with the peer lists, every slab zone gets a slot-list container of this one name, and the
     * zone it belongs to is kept in its "slabZoneName" arbitrary.
     */
    private static final String CN_SLAB_ZONE_ALL_SLOTS = "CN_SLAB_ZONE_ALL_SLOTS";
    private static final String CN_SLAB_ZONE_ALL_SLOTS_DESC =
            "Status data for memory slots (8, 16, 32, 64, 128, etc.)";
    private static final String CN_SLAB_ZONE_ALL_SLOTS_EXPL =
            "Status of slabs for each shared memory zone with slab allocator";

    /**
     * Tag of a slot container. Slot names are the keys of the zone's slot map and are used
     * unchanged as node names and as the middle part of the slot variable keys.
     */
    private static final String CN_SLAB_ZONE_SLOT = "CN_SLAB_ZONE_SLOT";

    private static final String CN_SLAB_ZONE_SLOT_FAILS = "CN_SLAB_ZONE_SLOT_FAILS";
    private static final String CN_SLAB_ZONE_SLOT_FAILS_DESC =
            "Number of unsuccessful attempts to allocate memory of specified size";

    private static final String CN_SLAB_ZONE_SLOT_FREE = "CN_SLAB_ZONE_SLOT_FREE";
    private static final String CN_SLAB_ZONE_SLOT_FREE_DESC = "Current number of free memory slots";

    private static final String CN_SLAB_ZONE_SLOT_REQS = "CN_SLAB_ZONE_SLOT_REQS";
    private static final String CN_SLAB_ZONE_SLOT_REQS_DESC =
            "Total number of attempts to allocate memory of specified size";

    private static final String CN_SLAB_ZONE_SLOT_USED = "CN_SLAB_ZONE_SLOT_USED";
    private static final String CN_SLAB_ZONE_SLOT_USED_DESC = "Current number of used memory slots";

    /**
     * The value is different text from the constant's name. The code uses it only through the
     * constant, as the section's container name and as a case label in load.
     */
    private static final String CN_STREAM_ALL_SERVER_ZONES = "CN_ALL_STREAMS";
    private static final String CN_STREAM_ALL_SERVER_ZONES_DESC =
            "Status information for all stream status zones";

    /**
     * Tag of a stream server-zone container, routed to loadStreamServerZone by load and to the
     * stream server-zone list by getObservationSet.
     */
    private static final String CN_STREAM_SERVER_ZONE = "CN_STREAM_SERVER_ZONE";

    private static final String CN_STREAM_SERVER_ZONE_CONNECTIONS = "CN_STREAM_SERVER_ZONE_CONNECTIONS";
    private static final String CN_STREAM_SERVER_ZONE_CONNECTIONS_DESC =
            "Total number of connections accepted from clients";

    private static final String CN_STREAM_SERVER_ZONE_DISCARDED = "CN_STREAM_SERVER_ZONE_DISCARDED";
    private static final String CN_STREAM_SERVER_ZONE_DISCARDED_DESC =
            "Total number of connections completed without creating a session";

    private static final String CN_STREAM_SERVER_ZONE_PROCESSING = "CN_STREAM_SERVER_ZONE_PROCESSING";
    private static final String CN_STREAM_SERVER_ZONE_PROCESSING_DESC =
            "Number of client connections that are currently being processed";

    private static final String CN_STREAM_SERVER_ZONE_RECEIVED = "CN_STREAM_SERVER_ZONE_RECEIVED";
    private static final String CN_STREAM_SERVER_ZONE_RECEIVED_DESC = "Total number of bytes received from clients";

    private static final String CN_STREAM_SERVER_ZONE_SENT = "CN_STREAM_SERVER_ZONE_SENT";
    private static final String CN_STREAM_SERVER_ZONE_SENT_DESC = "Total number of bytes sent to clients";

    /**
     * Stream sessions are counted for 2xx, 4xx and 5xx and as a total. There are no 1xx or 3xx
     * session counters, matching the getters read from the sessions object in
     * gatherStreamServerZoneData.
     */
    private static final String CN_STREAM_SERVER_ZONE_SESSION_2XX = "CN_STREAM_SERVER_ZONE_SESSION_2XX";
    private static final String CN_STREAM_SERVER_ZONE_SESSION_2XX_DESC =
            "Total number of sessions completed with a 2xx status code";

    private static final String CN_STREAM_SERVER_ZONE_SESSION_4XX = "CN_STREAM_SERVER_ZONE_SESSION_4XX";
    private static final String CN_STREAM_SERVER_ZONE_SESSION_4XX_DESC =
            "Total number of sessions completed with a 4xx status code";

    private static final String CN_STREAM_SERVER_ZONE_SESSION_5XX = "CN_STREAM_SERVER_ZONE_SESSION_5XX";
    private static final String CN_STREAM_SERVER_ZONE_SESSION_5XX_DESC =
            "Total number of sessions completed with a 5xx status code";

    private static final String CN_STREAM_SERVER_ZONE_SESSION_TOTAL = "CN_STREAM_SERVER_ZONE_SESSION_TOTAL";
    private static final String CN_STREAM_SERVER_ZONE_SESSION_TOTAL_DESC =
            "Total number of completed client sessions";

    private static final String CN_STREAM_ALL_UPSTREAM_SERVER_GROUPS = "CN_STREAM_ALL_UPSTREAM_SERVER_GROUPS";
    private static final String CN_STREAM_ALL_UPSTREAM_SERVER_GROUPS_DESC =
            "Status of all stream upstream server groups";

    /**
     * Tag of a stream upstream group container. A stream group carries just the zombies counter at
     * its own level, and its peers hang below the peer-list container.
     */
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP = "CN_STREAM_UPSTREAM_SERVER_GROUP";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_ZOMBIES =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_ZOMBIES";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_ZOMBIES_DESC =
            "Current number of servers removed from the group but still processing active client connections";

    /**
     * Shared name of every stream peer-list container; the owning group is carried in the
     * "upstreamName" arbitrary, as on the HTTP side.
     */
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_ALL_PEERS =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_ALL_PEERS";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_ALL_PEERS_DESC =
            "Status of upstream peer servers";

    /**
     * Tag of a single stream peer container, resolved to its group through "parentNodeName" in
     * getObservationSet, the same way as HTTP peers.
     */
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER = "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_ACTIVE =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_ACTIVE";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_ACTIVE_DESC =
            "Current number of connections";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECTIONS =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECTIONS";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECTIONS_DESC =
            "Total number of client connections forwarded to this server";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECT_TIME =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECT_TIME";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECT_TIME_DESC =
            "Average time to connect to the upstream server";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME_DESC =
            "Total time the server was in the unavail, checking, and unhealthy states";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FAILS =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FAILS";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FAILS_DESC =
            "Total number of unsuccessful attempts to communicate with the server";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FIRSTBYTETIME =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FIRSTBYTETIME";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FIRSTBYTETIME_DESC =
            "Average time to receive the first byte of data";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RECEIVED =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RECEIVED";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RECEIVED_DESC =
            "Total number of bytes received from this server";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME_DESC =
            "Average time to receive the last byte of data";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_SENT =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_SENT";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_SENT_DESC =
            "Total number of bytes sent to this server";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL_DESC =
            "Number of times the server became unavailable for client connections.";

    /**
     * Stream health-check counters are added by loadStreamUpstreamPeer only when the peer is found
     * by name in the group fetched during that load.
     */
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS_DESC =
            "Total number of health check requests made";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS_DESC =
            "Number of failed health checks";

    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY =
            "CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY";
    private static final String CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY_DESC =
            "Number of times the server became unhealthy";

    /**
     * The root of this instance's tree. Each container below attaches itself here through
     * addToParent, in the order it is declared.
     */
    public RMObservableContainer observableRoot = new RMObservableRootBuilder().withName("NGINX counters")
            .withNLSDescription("ROOT_DESCRIPTION_PLUS").build();

    /**
     * The fixed sections are lazy but not marked refreshable. Their loaders add a fixed list of
     * counters without calling the server.
     */
    public RMObservableContainer processesContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_PROCESSES).withDescription(CN_PROCESSES_DESC).withLazyChildren().build();

    public RMObservableContainer connectionsContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_CONNECTIONS).withDescription(CN_CONNECTIONS_DESC)
            .withExplanation(CN_CONNECTIONS_EXPL).withLazyChildren().build();

    public RMObservableContainer sslContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_SSL).withDescription(CN_SSL_DESC).withLazyChildren().build();

    public RMObservableContainer httpRequestsContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_HTTP_REQUESTS).withDescription(CN_HTTP_REQUESTS_DESC).withLazyChildren()
            .build();

    /**
     * The per-item sections are lazy and also marked refreshable. Their loaders clear the children
     * and rebuild them from the names the server reports at that moment.
     */
    public RMObservableContainer httpServerZonesContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_HTTP_ALL_SERVER_ZONES).withDescription(CN_HTTP_ALL_SERVER_ZONES_DESC)
            .withLazyChildren().withRefreshableChildren().build();

    /**
     * Cache containers are named by the keys of the caches map and tagged with CN_HTTP_CACHE_ZONE
     * for load's second switch.
     */
    public RMObservableContainer httpCachesContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_HTTP_ALL_CACHES).withDescription(CN_HTTP_ALL_CACHES_DESC).withLazyChildren()
            .withRefreshableChildren().build();

    /**
     * HTTP upstream groups are three levels deep: the group, its peer list, and one container per
     * peer, and each level is loaded by its own call to load.
     */
    public RMObservableContainer httpUpstreamGroupsContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_HTTP_ALL_UPSTREAM_SERVER_GROUPS)
            .withDescription(CN_HTTP_ALL_UPSTREAM_SERVER_GROUPS_DESC).withLazyChildren().withRefreshableChildren()
            .build();

    /**
     * Slabs are three levels deep as well: the slab zone, its slot list, and one container per
     * slot.
     */
    public RMObservableContainer slabsContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_ALL_SLABS).withDescription(CN_ALL_SLABS_DESC)
            .withExplanation(CN_ALL_SLABS_EXPL).withLazyChildren().withRefreshableChildren().build();

    /**
     * Stream server zones have the same shape as the HTTP server zones, with their own counter set
     * and type tag.
     */
    public RMObservableContainer streamServerZonesContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_STREAM_ALL_SERVER_ZONES).withDescription(CN_STREAM_ALL_SERVER_ZONES_DESC)
            .withLazyChildren().withRefreshableChildren().build();

    /**
     * Stream groups have the same shape as HTTP groups, but the group level holds just the zombies
     * counter before the peer list.
     */
    public RMObservableContainer streamUpstreamGroupsContainer = new RMObservableContainerBuilder(observableRoot)
            .addToParent().withName(CN_STREAM_ALL_UPSTREAM_SERVER_GROUPS)
            .withDescription(CN_STREAM_ALL_UPSTREAM_SERVER_GROUPS_DESC).withLazyChildren().withRefreshableChildren()
            .build();

    /**
     * Holds the map filled by the latest getObservationSet call. It is null until the first
     * collection. The next collection passes it to validatePreviousVariables as the previous
     * values and then replaces it.
     */
    private Map<String, Double> variables;
    /**
     * The client of this instance's server, shared by the API wrappers below.
     */
    private ApiClient apiClient;

    /**
     * Used by the constructor alone, to read the server's general info once.
     */
    private GeneralInfoApi generalInfoApi;

    /**
     * Each wrapper is created from the client on first use and then reused by later loads and
     * collections of this instance.
     */
    private ProcessesApi processesApi;
    /**
     * connectionsApi, sslApi and the processes and requests wrappers are created only by their
     * gather methods, since the fixed sections' loaders make no request.
     */
    private ConnectionsApi connectionsApi;
    private SslApi sslApi;

    /**
     * httpServerZonesApi, httpCachesApi, httpUpstreamsApi and slabsApi, like the two stream
     * wrappers, are created by whichever runs first, a loader or a gather method. After that, both
     * use the same wrapper.
     */
    private HttpRequestsApi httpRequestsApi;
    private HttpServerZonesApi httpServerZonesApi;
    private HttpCachesApi httpCachesApi;
    private HttpUpstreamsApi httpUpstreamsApi;
    private SlabsApi slabsApi;

    private StreamServerZonesApi streamServerZonesApi;
    private StreamUpstreamsApi streamUpstreamsApi;

    /**
     * Java runs the field initialisers before this body, so observableRoot and the ten sections
     * already exist when the root is handed to the source info. The body sends the general-info
     * request to the server, so creating an instance depends on that request completing.
     */
    public NGINXPlusApi(NGINXParameters parameters) {

        this.parameters = parameters;
        // The hostname and port from these parameters fill the two arguments of the NLS title,
        // with the port converted to text by Integer.toString.
        RMHttpParameters httpParameters = this.parameters.getHttpParameters();

        // Built once from the parameters' URI and HTTP settings; every API wrapper in this class
        // is constructed from this one client, so they all talk to the same server with the same
        // settings.
        apiClient = new ApiClientBuilder().withUri(parameters.createUri()).withHttpParameters(
                parameters.getHttpParameters()).build();

        generalInfoApi = new GeneralInfoApi(apiClient);

        // The version, build, generation, load timestamp and address in this object are copied
        // into source properties below, the last three converted with toString.
        NginxObject geninfobj = generalInfoApi.getNginx(null);

        // The data collector id is the fixed string "NGINX", while the source id and parameters
        // version come from the parameters. The NLS text is looked up through
        // NGINXNLSSource.instance.
        sourceInfo = new RMSourceInfoBuilder()
                .withDataCollectorId("NGINX")
                .withSourceId(this.parameters.getSourceId())
                .withParametersVersion(this.parameters.getVersion())
                .withNLSProvider(NGINXNLSSource.instance)
                .withNLSTitle("SOURCE_TITLE_PLUS", httpParameters.getHostname(),
                        Integer.toString(httpParameters.getPort())).withObservableRoot(observableRoot)
                .withProperty("version", geninfobj.getVersion()).withProperty("build", geninfobj.getBuild())
                .withProperty("generation", geninfobj.getGeneration().toString())
                .withProperty("load", geninfobj.getLoadTimestamp().toString())
                .withProperty("address", geninfobj.getAddress().toString()).build();

    }

    /**
     * Dispatches a container to its loader in two steps. Fixed sections and the peer and slot
     * lists have fixed names, so they are matched by name. Per-item containers are named after
     * items on the server, so they are matched by the "type" arbitrary that their parent's loader
     * set. Each branch returns right after its loader, so a call runs at most one loader.
     */
    @Override
    public void load(RMObservableContainer container, Locale locale) {

        // The name checks run first, so a container whose name equals one of these constants goes
        // to that loader and its "type" arbitrary is never read.
        switch (container.getName()) {
        case CN_PROCESSES:
            loadProcesses(container);
            return;
        case CN_CONNECTIONS:
            loadConnections(container);
            return;
        case CN_SSL:
            loadSsl(container);
            return;
        case CN_HTTP_REQUESTS:
            loadHttpRequests(container);
            return;
        case CN_HTTP_ALL_SERVER_ZONES:
            loadHttpServerZones(container);
            return;
        case CN_HTTP_ALL_CACHES:
            loadHttpCaches(container);
            return;
        case CN_HTTP_ALL_UPSTREAM_SERVER_GROUPS:
            loadHttpUpstreamGroups(container);
            return;
        case CN_HTTP_UPSTREAM_SERVER_GROUP_ALL_PEERS:
            loadHttpUpstreamPeers(container);
            return;
        case CN_ALL_SLABS:
            loadSlabs(container);
            return;
        case CN_SLAB_ZONE_ALL_SLOTS:
            loadSlabSlots(container);
            return;
        case CN_STREAM_ALL_SERVER_ZONES:
            loadStreamServerZones(container);
            return;
        case CN_STREAM_ALL_UPSTREAM_SERVER_GROUPS:
            loadStreamUpstreamGroups(container);
            return;
        case CN_STREAM_UPSTREAM_SERVER_GROUP_ALL_PEERS:
            loadStreamUpstreamPeers(container);
            return;
        }

        // A container that reaches this switch must carry a "type" arbitrary, because a Java
        // switch on a null String throws NullPointerException. Every child built by this class's
        // loaders either has a name matched above or sets a type.
        switch ((String) container.getArbitrary("type")) {
        case CN_HTTP_SERVER_ZONE:
            loadHttpServerZone(container);
            return;
        case CN_HTTP_CACHE_ZONE:
            loadHttpCacheZone(container);
            return;
        case CN_HTTP_UPSTREAM_SERVER_GROUP:
            loadHttpUpstream(container);
            return;
        case CN_HTTP_UPSTREAM_SERVER_GROUP_PEER:
            loadHttpUpstreamPeer(container);
            return;
        case CN_SLAB_ZONE:
            loadSlab(container);
            return;
        case CN_SLAB_ZONE_SLOT:
            loadSlabZoneSlot(container);
            return;
        case CN_STREAM_SERVER_ZONE:
            loadStreamServerZone(container);
            return;
        case CN_STREAM_UPSTREAM_SERVER_GROUP:
            loadStreamUpstream(container);
            return;
        case CN_STREAM_UPSTREAM_SERVER_GROUP_PEER:
            loadStreamUpstreamPeer(container);
            return;
        }

        // Reached when the type matches no case: the name is printed and the container is left as
        // it was, lazy flag included.
        System.out.println("Trying to load container: " + container.getName());

    }

    /**
     * Adds the single counter node and clears the lazy flag without any request to the server;
     * gatherProcessesData reads the value at collection time.
     */
    private void loadProcesses(RMObservableContainer container) {
        addNPObservableData(container, CN_RESPAWNED_PROCESSES, CN_RESPAWNED_PROCESSES_DESC);
        container.setLazy(false);
    }

    /**
     * Adds the four connection counters, the same four constants that gatherConnectionsData writes
     * as keys.
     */
    private void loadConnections(RMObservableContainer container) {
        addNPObservableData(container, CN_ACCEPTED_CONNECTIONS, CN_ACCEPTED_CONNECTIONS_DESC);
        addNPObservableData(container, CN_DROPPED_CONNECTIONS, CN_DROPPED_CONNECTIONS_DESC);
        addNPObservableData(container, CN_ACTIVE_CONNECTIONS, CN_ACTIVE_CONNECTIONS_DESC);
        addNPObservableData(container, CN_IDLE_CONNECTIONS, CN_IDLE_CONNECTIONS_DESC);
        container.setLazy(false);
    }

    /**
     * Adds the three SSL counters, matching the handshakes, failed handshakes and session reuses
     * read in gatherSslData.
     */
    private void loadSsl(RMObservableContainer container) {
        addNPObservableData(container, CN_SUCCESSFUL_SSL_HANDSHAKES, CN_SUCCESSFUL_SSL_HANDSHAKES_DESC);
        addNPObservableData(container, CN_FAILED_SSL_HANDSHAKES, CN_FAILED_SSL_HANDSHAKES_DESC);
        addNPObservableData(container, CN_SESSION_REUSE_SSL, CN_SESSION_REUSE_SSL_DESC);
        container.setLazy(false);
    }

    /**
     * Adds the total and current request counters, matching the two keys written by
     * gatherHttpRequestsData.
     */
    private void loadHttpRequests(RMObservableContainer container) {
        addNPObservableData(container, CN_TOTAL_HTTP_REQUESTS, CN_TOTAL_HTTP_REQUESTS_DESC);
        addNPObservableData(container, CN_CURRENT_HTTP_REQUESTS, CN_CURRENT_HTTP_REQUESTS_DESC);
        container.setLazy(false);
    }

    private void loadHttpServerZones(RMObservableContainer container) {

        // The wrapper is created here if missing, so the section can be opened before any
        // collection has run.
        if (httpServerZonesApi == null) {
            httpServerZonesApi = new HttpServerZonesApi(apiClient);
        }

        // Only the keys of this map are used here. The per-zone numbers in the response are
        // ignored and fetched again per zone at collection time.
        NginxHTTPServerZonesMap serverZonesMap = httpServerZonesApi.getHttpServerZones(null);

        // Existing children are cleared before the new list is added. For example, if the server
        // reports zones a and b on one load and b and c on the next, the second load ends with
        // children b and c.
        RMObservableContainerBuilder.clearChildren(container);
        for (String serverZoneName : serverZonesMap.keySet()) {
            // The zone name serves as both name and description. The type tag routes the later
            // load of this child to loadHttpServerZone.
            new RMObservableContainerBuilder(container).addToParent().withName(serverZoneName).withDescription(
                    serverZoneName).withArbitrary("type", CN_HTTP_SERVER_ZONE)
                    .withLazyChildren().build();
        }

        // If the server reports no zones, the section ends up with no children but is still marked
        // loaded.
        container.setLazy(false);

    }

    /**
     * Adds eleven counters to one zone container, each passed with the zone name and
     * CN_HTTP_SERVER_ZONE. getObservationSet groups selected counters by their parentType and
     * parentName arbitraries to decide which zones to request.
     */
    private void loadHttpServerZone(RMObservableContainer container) {

        // The container's own name is the zone name, set by loadHttpServerZones from the server's
        // keys.
        String serverZoneName = container.getName();

        addNPObservableData(container, CN_HTTP_SERVER_ZONE_PROCESSING, CN_HTTP_SERVER_ZONE_PROCESSING_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_REQUESTS, CN_HTTP_SERVER_ZONE_REQUESTS_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_DISCARDED, CN_HTTP_SERVER_ZONE_DISCARDED_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_RECEIVED, CN_HTTP_SERVER_ZONE_RECEIVED_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_SENT, CN_HTTP_SERVER_ZONE_SENT_DESC, serverZoneName,
                CN_HTTP_SERVER_ZONE);
        // The five status classes and the total come from the zone's responses sub-object, read in
        // gatherHttpServerZoneData.
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_RESPONSE_1XX, CN_HTTP_SERVER_ZONE_RESPONSE_1XX_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_RESPONSE_2XX, CN_HTTP_SERVER_ZONE_RESPONSE_2XX_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_RESPONSE_3XX, CN_HTTP_SERVER_ZONE_RESPONSE_3XX_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_RESPONSE_4XX, CN_HTTP_SERVER_ZONE_RESPONSE_4XX_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_RESPONSE_5XX, CN_HTTP_SERVER_ZONE_RESPONSE_5XX_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);
        addNPObservableData(container, CN_HTTP_SERVER_ZONE_RESPONSE_TOTAL, CN_HTTP_SERVER_ZONE_RESPONSE_TOTAL_DESC,
                serverZoneName, CN_HTTP_SERVER_ZONE);

        container.setLazy(false);
    }

    /**
     * Builds one child per cache zone name from the caches endpoint, the same way as the server
     * zones, tagged so that load sends each child to loadHttpCacheZone.
     */
    private void loadHttpCaches(RMObservableContainer container) {

        if (httpCachesApi == null) {
            httpCachesApi = new HttpCachesApi(apiClient);
        }

        // Only the cache names are used; each cache's figures are requested by name in
        // gatherCacheZoneData.
        NginxHTTPCachesMap cachesMap = httpCachesApi.getHttpCaches(null);

        RMObservableContainerBuilder.clearChildren(container);
        for (String cacheName : cachesMap.keySet()) {
            new RMObservableContainerBuilder(container).addToParent().withName(cacheName).withDescription(cacheName)
                    .withArbitrary("type", CN_HTTP_CACHE_ZONE).withLazyChildren()
                    .build();
        }

        container.setLazy(false);

    }

    /**
     * Adds 21 counters for one cache: the size, two each for hit, stale, updating and revalidated,
     * and four each for miss, expired and bypass. Each is passed with the cache name and the cache
     * tag.
     */
    private void loadHttpCacheZone(RMObservableContainer container) {

        String cacheZoneName = container.getName();

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_CURRENT_SIZE, CN_HTTP_CACHE_ZONE_CURRENT_SIZE_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_HIT_TOTAL_RESPONSES, CN_HTTP_CACHE_ZONE_HIT_TOTAL_RESPONSES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_HIT_TOTAL_BYTES, CN_HTTP_CACHE_ZONE_HIT_TOTAL_BYTES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_STALE_TOTAL_RESPONSES, CN_HTTP_CACHE_ZONE_STALE_TOTAL_RESPONSES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_STALE_TOTAL_BYTES, CN_HTTP_CACHE_ZONE_STALE_TOTAL_BYTES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_RESPONSES, CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_RESPONSES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_BYTES, CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_BYTES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_RESPONSES, CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_RESPONSES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_BYTES, CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_BYTES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES, CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES, CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES_WRITTEN, CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES_WRITTEN_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES_WRITTEN, CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES_WRITTEN_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES, CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES, CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES_WRITTEN, CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES_WRITTEN_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES_WRITTEN, CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES_WRITTEN_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES, CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES, CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES_WRITTEN, CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES_WRITTEN_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        addNPObservableData(container, CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES_WRITTEN, CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES_WRITTEN_DESC,
                cacheZoneName, CN_HTTP_CACHE_ZONE);

        container.setLazy(false);

    }

    /**
     * Lists the HTTP upstream groups by name and creates one lazy child per group, tagged for
     * loadHttpUpstream.
     */
    private void loadHttpUpstreamGroups(RMObservableContainer container) {

        if (httpUpstreamsApi == null) {
            httpUpstreamsApi = new HttpUpstreamsApi(apiClient);
        }

        NginxHTTPUpstreamMap upstreamsMap = httpUpstreamsApi.getHttpUpstreams(null);

        RMObservableContainerBuilder.clearChildren(container);
        for (String upstreamName : upstreamsMap.keySet()) {
            new RMObservableContainerBuilder(container).addToParent().withName(upstreamName).withDescription(
                    upstreamName).withArbitrary("type",
                            CN_HTTP_UPSTREAM_SERVER_GROUP).withLazyChildren().build();
        }

        container.setLazy(false);

    }

    /**
     * Fills one group container with its four group-level counters and a single peer-list
     * container. Peers are not listed here; that waits until the peer list itself is opened.
     */
    private void loadHttpUpstream(RMObservableContainer container) {

        if (httpUpstreamsApi == null) {
            httpUpstreamsApi = new HttpUpstreamsApi(apiClient);
        }

        String upstreamName = container.getName();

        // The keepalive, zombies, queue size and queue overflows counters are all passed with the
        // group name, so selecting any of them adds this group to the groups fetched at collection
        // time.
        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_KEEPALIVE, CN_HTTP_UPSTREAM_SERVER_GROUP_KEEPALIVE_DESC,
                upstreamName, CN_HTTP_UPSTREAM_SERVER_GROUP);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_ZOMBIES,
                CN_HTTP_UPSTREAM_SERVER_GROUP_ZOMBIES_DESC, upstreamName, CN_HTTP_UPSTREAM_SERVER_GROUP);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_SIZE,
                CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_SIZE_DESC, upstreamName, CN_HTTP_UPSTREAM_SERVER_GROUP);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_OVERFLOWS,
                CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_OVERFLOWS_DESC, upstreamName, CN_HTTP_UPSTREAM_SERVER_GROUP);

        // The peer-list container is refreshable and carries the group name in "upstreamName". The
        // group name is needed because the container's own name is the same constant under every
        // group.
        new RMObservableContainerBuilder(container).addToParent().withName(CN_HTTP_UPSTREAM_SERVER_GROUP_ALL_PEERS)
        .withDescription(CN_HTTP_UPSTREAM_SERVER_GROUP_ALL_PEERS_DESC)
        .withArbitrary("upstreamName", upstreamName).withLazyChildren().withRefreshableChildren().build();

        container.setLazy(false);
    }

    /**
     * Lists the peers of one group. The group name comes from the arbitrary set by
     * loadHttpUpstream, not from the container's name.
     */
    private void loadHttpUpstreamPeers(RMObservableContainer container) {

        if (httpUpstreamsApi == null) {
            httpUpstreamsApi = new HttpUpstreamsApi(apiClient);
        }

        String upstreamName = (String) container.getArbitrary("upstreamName");

        // The whole group is fetched, but only the peers' names are used to build the children.
        NginxHTTPUpstreamPeerMap peersMap = httpUpstreamsApi.getHttpUpstreamName(upstreamName, null).getPeers();

        RMObservableContainerBuilder.clearChildren(container);
        // Peers are read in the order the peer collection returns them. Each child carries the
        // group name as well, because a peer's own name does not say which group it is in.
        for (NginxHTTPUpstreamPeer peer : peersMap) {
            String peerName = peer.getName();
            new RMObservableContainerBuilder(container).addToParent().withName(
                    peerName).withDescription(peerName).withArbitrary("type",
                            CN_HTTP_UPSTREAM_SERVER_GROUP_PEER).withArbitrary("upstreamName", upstreamName).withLazyChildren()
                            .build();
        }

        container.setLazy(false);
    }

    /**
     * Adds nine counters to a peer container unconditionally. It then fetches the group again and
     * adds nine more (three health-check counters and six response counters) only if a peer with
     * this name is still listed. If the peer has gone from the group, the container keeps just the
     * first nine.
     */
    private void loadHttpUpstreamPeer(RMObservableContainer container) {

        if (httpUpstreamsApi == null) {
            httpUpstreamsApi = new HttpUpstreamsApi(apiClient);
        }

        String upstreamPeerName = container.getName();
        String upstreamName = (String) container.getArbitrary("upstreamName");

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_ACTIVE, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_ACTIVE_DESC,
                upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME_DESC,
                upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_FAILS, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_FAILS_DESC,
                upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEADERTIME, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEADERTIME_DESC,
                upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RECEIVED, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RECEIVED_DESC,
                upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_REQUESTS, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_REQUESTS_DESC,
                upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME_DESC,
                upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_SENT, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_SENT_DESC,
                upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL_DESC,
                upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);


        // This second request reflects the group as it is now, which can differ from the list used
        // when the peer container was created.
        NginxHTTPUpstreamPeerMap peersMap = httpUpstreamsApi.getHttpUpstreamName(upstreamName, null).getPeers();
        for (NginxHTTPUpstreamPeer peer : peersMap) {
            String peerName = peer.getName();
            // Peers are matched by name, and the loop stops at the first match. If two peers in a
            // group shared a name, the extra counters would be added once, for the first of them.
            if (upstreamPeerName.equals(peerName)) {

                addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS_DESC,
                        upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS_DESC,
                        upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY_DESC,
                        upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_1XX, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_1XX_DESC,
                        upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_2XX, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_2XX_DESC,
                        upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_3XX, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_3XX_DESC,
                        upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_4XX, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_4XX_DESC,
                        upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_5XX, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_5XX_DESC,
                        upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_TOTAL, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_TOTAL_DESC,
                        upstreamName, upstreamPeerName, CN_HTTP_UPSTREAM_SERVER_GROUP_PEER);

                break;
            }
        }

        container.setLazy(false);

    }

    /**
     * Lists slab zones by name from the slabs endpoint and creates one lazy child per zone, tagged
     * for loadSlab.
     */
    private void loadSlabs(RMObservableContainer container) {

        if (slabsApi == null) {
            slabsApi = new SlabsApi(apiClient);
        }

        NginxSlabZoneMap slabsMap = slabsApi.getSlabs(null);

        RMObservableContainerBuilder.clearChildren(container);
        for (String slabZoneName : slabsMap.keySet()) {
            new RMObservableContainerBuilder(container).addToParent().withName(slabZoneName).withDescription(
                    slabZoneName).withArbitrary("type", CN_SLAB_ZONE)
                    .withLazyChildren().build();
        }

        container.setLazy(false);

    }

    /**
     * Adds the free and used page counters and a slot-list container that carries the zone name,
     * the same two-step shape as an upstream group and its peer list.
     */
    private void loadSlab(RMObservableContainer container) {

        String slabZoneName = container.getName();

        addNPObservableData(container, CN_SLAB_ZONE_PAGE_FREE, CN_SLAB_ZONE_PAGE_FREE_DESC,
                slabZoneName, CN_SLAB_ZONE);

        addNPObservableData(container, CN_SLAB_ZONE_PAGE_USED, CN_SLAB_ZONE_PAGE_USED_DESC,
                slabZoneName, CN_SLAB_ZONE);

        new RMObservableContainerBuilder(container).addToParent().withName(CN_SLAB_ZONE_ALL_SLOTS)
        .withDescription(CN_SLAB_ZONE_ALL_SLOTS_DESC)
        .withExplanation(CN_SLAB_ZONE_ALL_SLOTS_EXPL).withArbitrary("slabZoneName", slabZoneName)
        .withLazyChildren().withRefreshableChildren().build();

        container.setLazy(false);

    }

    /**
     * Builds the slot children of one slab zone; the zone name comes from the "slabZoneName"
     * arbitrary, since this container's name is shared by every slot list.
     */
    private void loadSlabSlots(RMObservableContainer container) {
        if (slabsApi == null) {
            slabsApi = new SlabsApi(apiClient);
        }

        String slabZoneName = (String) container.getArbitrary("slabZoneName");

        // Only this slab zone is requested, not the whole slabs map.
        NginxSlabZone slabZone = slabsApi.getSlabZone(slabZoneName, null);

        RMObservableContainerBuilder.clearChildren(container);

        // Each slot key becomes a child named by the key, which also carries the zone name so that
        // collection can find the zone from a selected slot counter.
        Map<String, NginxSlabZoneSlot> slotsMap = slabZone.getSlots();
        for (String slotName : slotsMap.keySet()) {
            new RMObservableContainerBuilder(container).addToParent().withName(slotName).withDescription(
                    slotName).withArbitrary("type", CN_SLAB_ZONE_SLOT)
                    .withArbitrary("slabZoneName", slabZoneName).withLazyChildren().build();
        }

        container.setLazy(false);

    }

    /**
     * Adds the four slot counters, each passed with the zone and slot names and the slot tag.
     * getObservationSet reads the zone through "parentNodeName".
     */
    private void loadSlabZoneSlot(RMObservableContainer container) {

        String slabSlotName = container.getName();
        String slabZoneName = (String) container.getArbitrary("slabZoneName");

        addNPObservableData(container, CN_SLAB_ZONE_SLOT_FAILS, CN_SLAB_ZONE_SLOT_FAILS_DESC,
                slabZoneName, slabSlotName, CN_SLAB_ZONE_SLOT);

        addNPObservableData(container, CN_SLAB_ZONE_SLOT_FREE, CN_SLAB_ZONE_SLOT_FREE_DESC,
                slabZoneName, slabSlotName, CN_SLAB_ZONE_SLOT);

        addNPObservableData(container, CN_SLAB_ZONE_SLOT_REQS, CN_SLAB_ZONE_SLOT_REQS_DESC,
                slabZoneName, slabSlotName, CN_SLAB_ZONE_SLOT);

        addNPObservableData(container, CN_SLAB_ZONE_SLOT_USED, CN_SLAB_ZONE_SLOT_USED_DESC,
                slabZoneName, slabSlotName, CN_SLAB_ZONE_SLOT);

        container.setLazy(false);

    }

    /**
     * Lists stream server zones by name and creates one lazy child per zone, tagged for
     * loadStreamServerZone.
     */
    private void loadStreamServerZones(RMObservableContainer container) {

        if (streamServerZonesApi == null) {
            streamServerZonesApi = new StreamServerZonesApi(apiClient);
        }

        NginxStreamServerZonesMap serverZonesMap = streamServerZonesApi.getStreamServerZones(null);

        RMObservableContainerBuilder.clearChildren(container);
        for (String serverZoneName : serverZonesMap.keySet()) {
            new RMObservableContainerBuilder(container).addToParent().withName(serverZoneName).withDescription(
                    serverZoneName).withArbitrary("type",
                            CN_STREAM_SERVER_ZONE).withLazyChildren().build();
        }

        container.setLazy(false);
    }

    /**
     * Adds nine counters to one stream zone: connections, discarded, processing, received and sent
     * bytes, and the 2xx, 4xx, 5xx and total session counts.
     */
    private void loadStreamServerZone(RMObservableContainer container) {

        String serverZoneName = container.getName();

        addNPObservableData(container, CN_STREAM_SERVER_ZONE_CONNECTIONS, CN_STREAM_SERVER_ZONE_CONNECTIONS_DESC,
                serverZoneName, CN_STREAM_SERVER_ZONE);

        addNPObservableData(container, CN_STREAM_SERVER_ZONE_DISCARDED, CN_STREAM_SERVER_ZONE_DISCARDED_DESC,
                serverZoneName, CN_STREAM_SERVER_ZONE);

        addNPObservableData(container, CN_STREAM_SERVER_ZONE_PROCESSING, CN_STREAM_SERVER_ZONE_PROCESSING_DESC,
                serverZoneName, CN_STREAM_SERVER_ZONE);

        addNPObservableData(container, CN_STREAM_SERVER_ZONE_RECEIVED, CN_STREAM_SERVER_ZONE_RECEIVED_DESC,
                serverZoneName, CN_STREAM_SERVER_ZONE);

        addNPObservableData(container, CN_STREAM_SERVER_ZONE_SENT, CN_STREAM_SERVER_ZONE_SENT_DESC,
                serverZoneName, CN_STREAM_SERVER_ZONE);

        addNPObservableData(container, CN_STREAM_SERVER_ZONE_SESSION_2XX, CN_STREAM_SERVER_ZONE_SESSION_2XX_DESC,
                serverZoneName, CN_STREAM_SERVER_ZONE);

        addNPObservableData(container, CN_STREAM_SERVER_ZONE_SESSION_4XX, CN_STREAM_SERVER_ZONE_SESSION_4XX_DESC,
                serverZoneName, CN_STREAM_SERVER_ZONE);

        addNPObservableData(container, CN_STREAM_SERVER_ZONE_SESSION_5XX, CN_STREAM_SERVER_ZONE_SESSION_5XX_DESC,
                serverZoneName, CN_STREAM_SERVER_ZONE);

        addNPObservableData(container, CN_STREAM_SERVER_ZONE_SESSION_TOTAL, CN_STREAM_SERVER_ZONE_SESSION_TOTAL_DESC,
                serverZoneName, CN_STREAM_SERVER_ZONE);

        container.setLazy(false);

    }

    /**
     * Lists stream upstream groups by name and creates one lazy child per group, tagged for
     * loadStreamUpstream.
     */
    private void loadStreamUpstreamGroups(RMObservableContainer container) {

        if (streamUpstreamsApi == null) {
            streamUpstreamsApi = new StreamUpstreamsApi(apiClient);
        }

        NginxStreamUpstreamMap upstreamsMap = streamUpstreamsApi.getStreamUpstreams(null);

        RMObservableContainerBuilder.clearChildren(container);
        for (String upstreamName : upstreamsMap.keySet()) {
            new RMObservableContainerBuilder(container).addToParent().withName(upstreamName).withDescription(
                    upstreamName).withArbitrary("type",
                            CN_STREAM_UPSTREAM_SERVER_GROUP).withLazyChildren().build();
        }

        container.setLazy(false);

    }

    /**
     * Adds the zombies counter and a peer-list container carrying the group name; stream groups
     * have no keepalive or queue counters here.
     */
    private void loadStreamUpstream(RMObservableContainer container) {

        if (streamUpstreamsApi == null) {
            streamUpstreamsApi = new StreamUpstreamsApi(apiClient);
        }

        String upstreamName = container.getName();

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_ZOMBIES,
                CN_STREAM_UPSTREAM_SERVER_GROUP_ZOMBIES_DESC, upstreamName, CN_STREAM_UPSTREAM_SERVER_GROUP);

        new RMObservableContainerBuilder(container).addToParent().withName(CN_STREAM_UPSTREAM_SERVER_GROUP_ALL_PEERS)
        .withDescription(CN_STREAM_UPSTREAM_SERVER_GROUP_ALL_PEERS_DESC)
        .withArbitrary("upstreamName", upstreamName).withLazyChildren().withRefreshableChildren().build();

        container.setLazy(false);

    }

    /**
     * Lists the peers of one stream group, reading the group from "upstreamName". Each peer child
     * also carries that name for later loads and for collection.
     */
    private void loadStreamUpstreamPeers(RMObservableContainer container) {

        if (streamUpstreamsApi == null) {
            streamUpstreamsApi = new StreamUpstreamsApi(apiClient);
        }

        String upstreamName = (String) container.getArbitrary("upstreamName");

        NginxStreamUpstreamPeerMap peersMap = streamUpstreamsApi.getStreamUpstream(upstreamName, null).getPeers();

        RMObservableContainerBuilder.clearChildren(container);
        for (NginxStreamUpstreamPeer peer : peersMap) {
            String peerName = peer.getName();
            new RMObservableContainerBuilder(container).addToParent().withName(peerName).withDescription(peerName)
                    .withArbitrary(
                            "type", CN_STREAM_UPSTREAM_SERVER_GROUP_PEER)
                            .withArbitrary("upstreamName", upstreamName).withLazyChildren().build();
        }

        container.setLazy(false);
    }

    /**
     * Adds ten stream peer counters unconditionally. It then adds the three health-check counters
     * if the peer is found by name in a fresh fetch of its group, stopping at the first match.
     */
    private void loadStreamUpstreamPeer(RMObservableContainer container) {

        if (streamUpstreamsApi == null) {
            streamUpstreamsApi = new StreamUpstreamsApi(apiClient);
        }

        String upstreamPeerName = container.getName();
        String upstreamName = (String) container.getArbitrary("upstreamName");

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_ACTIVE, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_ACTIVE_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECTIONS, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECTIONS_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECT_TIME, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECT_TIME_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FAILS, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FAILS_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FIRSTBYTETIME, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FIRSTBYTETIME_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RECEIVED, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RECEIVED_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_SENT, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_SENT_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL_DESC,
                upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

        NginxStreamUpstreamPeerMap peersMap = streamUpstreamsApi.getStreamUpstream(upstreamName, null).getPeers();
        for (NginxStreamUpstreamPeer peer : peersMap) {
            String peerName = peer.getName();
            if (upstreamPeerName.equals(peerName)) {
                addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS_DESC,
                        upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS_DESC,
                        upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

                addNPObservableData(container, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY_DESC,
                        upstreamName, upstreamPeerName, CN_STREAM_UPSTREAM_SERVER_GROUP_PEER);

                break;
            }
        }

        container.setLazy(false);

    }

    public void load(RMObservableData data, Locale locale) {

    }

    /**
     * The gather methods fill the variables map from one endpoint each, creating their wrapper on
     * first use; values that come back null are skipped by addVariable.
     */
    private void gatherProcessesData(ApiClient client, Map<String, Double> variables) {

        if (processesApi == null) {
            processesApi = new ProcessesApi(client);
        }

        NginxProcesses processes = processesApi.getProcesses();
        // The respawned count is stored under the bare constant; for example, 3 respawns gives the
        // entry CN_RESPAWNED_PROCESSES = 3.0.
        addVariable(variables, CN_RESPAWNED_PROCESSES, processes.getRespawned());

    }

    private void gatherConnectionsData(ApiClient client, Map<String, Double> variables) {

        if (connectionsApi == null) {
            connectionsApi = new ConnectionsApi(client);
        }

        // The four connection figures are stored under bare constants, because there is one set
        // per server.
        NginxConnections connections = connectionsApi.getConnections(null);
        addVariable(variables, CN_ACCEPTED_CONNECTIONS, connections.getAccepted());
        addVariable(variables, CN_DROPPED_CONNECTIONS, connections.getDropped());
        addVariable(variables, CN_ACTIVE_CONNECTIONS, connections.getActive());
        addVariable(variables, CN_IDLE_CONNECTIONS, connections.getIdle());

    }

    private void gatherSslData(ApiClient client, Map<String, Double> variables) {

        if (sslApi == null) {
            sslApi = new SslApi(client);
        }

        NginxSSLObject ssl = sslApi.getSsl(null);
        addVariable(variables, CN_SUCCESSFUL_SSL_HANDSHAKES, ssl.getHandshakes());
        addVariable(variables, CN_FAILED_SSL_HANDSHAKES, ssl.getHandshakesFailed());
        addVariable(variables, CN_SESSION_REUSE_SSL, ssl.getSessionReuses());

    }

    private void gatherHttpRequestsData(ApiClient client, Map<String, Double> variables) {

        if (httpRequestsApi == null) {
            httpRequestsApi = new HttpRequestsApi(client);
        }

        // Total and current requests come from a single response and are stored under bare keys.
        NginxHTTPRequests requests = httpRequestsApi.getHttpRequests(null);
        addVariable(variables, CN_TOTAL_HTTP_REQUESTS, requests.getTotal());
        addVariable(variables, CN_CURRENT_HTTP_REQUESTS, requests.getCurrent());

    }

    /**
     * Requests one server zone by name and writes its figures under keys of the form zone + "." +
     * constant. For example, a zone named site that has sent 500 bytes gives
     * site.CN_HTTP_SERVER_ZONE_SENT = 500.0.
     */
    private void gatherHttpServerZoneData(ApiClient client, String serverZoneName, Map<String, Double> variables) {

        if (httpServerZonesApi == null) {
            httpServerZonesApi = new HttpServerZonesApi(apiClient);
        }

        NginxHTTPServerZone serverZone = httpServerZonesApi.getHttpServerZone(serverZoneName, null);

        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_PROCESSING, serverZone.getProcessing());
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_REQUESTS, serverZone.getRequests());
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_DISCARDED, serverZone.getDiscarded());
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_RECEIVED, serverZone.getReceived());
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_SENT, serverZone.getSent());

        // The response counts sit in a nested object, and their keys use the same zone prefix as
        // the zone's other counters.
        NginxHTTPServerZoneResponses responses = serverZone.getResponses();
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_RESPONSE_1XX, responses.get1xx());
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_RESPONSE_2XX, responses.get2xx());
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_RESPONSE_3XX, responses.get3xx());
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_RESPONSE_4XX, responses.get4xx());
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_RESPONSE_5XX, responses.get5xx());
        addVariable(variables, serverZoneName + "." + CN_HTTP_SERVER_ZONE_RESPONSE_TOTAL, responses.getTotal());

    }

    /**
     * Requests one cache by name and writes up to 21 keys prefixed with the cache name, reading
     * each group of figures from its own sub-object.
     */
    private void gatherCacheZoneData(ApiClient client, String cacheZoneName, Map<String, Double> variables) {

        if (httpCachesApi == null) {
            httpCachesApi = new HttpCachesApi(apiClient);
        }

        NginxHTTPCache cacheZone = httpCachesApi.getHttpCacheZone(cacheZoneName, null);
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_CURRENT_SIZE, cacheZone.getSize());

        NginxHTTPCacheHit hit = cacheZone.getHit();
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_HIT_TOTAL_RESPONSES, hit.getResponses());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_HIT_TOTAL_BYTES, hit.getBytes());

        NginxHTTPCacheStale stale = cacheZone.getStale();
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_STALE_TOTAL_RESPONSES, stale.getResponses());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_STALE_TOTAL_BYTES, stale.getBytes());

        NginxHTTPCacheUpdating updating = cacheZone.getUpdating();
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_RESPONSES, updating.getResponses());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_UPDATING_TOTAL_BYTES, updating.getBytes());

        NginxHTTPCacheRevalidated revalidated = cacheZone.getRevalidated();
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_RESPONSES, revalidated.getResponses());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_REVALIDATED_TOTAL_BYTES, revalidated.getBytes());

        NginxHTTPCacheMiss miss = cacheZone.getMiss();
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES, miss.getResponses());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES, miss.getBytes());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES_WRITTEN, miss.getResponsesWritten());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_MISS_TOTAL_BYTES_WRITTEN, miss.getBytesWritten());

        NginxHTTPCacheExpired expired = cacheZone.getExpired();
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES, expired.getResponses());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES, expired.getBytes());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_RESPONSES_WRITTEN, expired.getResponsesWritten());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_EXPIRED_TOTAL_BYTES_WRITTEN, expired.getBytesWritten());

        NginxHTTPCacheBypass bypass = cacheZone.getBypass();
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES, bypass.getResponses());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES, bypass.getBytes());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_RESPONSES_WRITTEN, bypass.getResponsesWritten());
        addVariable(variables, cacheZoneName + "." + CN_HTTP_CACHE_ZONE_BYPASS_TOTAL_BYTES_WRITTEN, bypass.getBytesWritten());

    }

    /**
     * Requests one HTTP group by name and writes both its group-level figures and the figures of
     * every peer in it. This is why a selected peer counter only needs its group name.
     */
    private void gatherHttpUpstreamData(ApiClient client, String upstreamGroupName, Map<String, Double> variables) {

        if (httpUpstreamsApi == null) {
            httpUpstreamsApi = new HttpUpstreamsApi(apiClient);
        }


        NginxHTTPUpstream upstreamGroup = httpUpstreamsApi.getHttpUpstreamName(upstreamGroupName, null);
        addVariable(variables, upstreamGroupName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_KEEPALIVE, upstreamGroup.getKeepalive());
        addVariable(variables, upstreamGroupName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_ZOMBIES, upstreamGroup.getZombies());

        NginxHTTPUpstreamQueue queue = upstreamGroup.getQueue();
        // A group without a queue object gets no queue keys, while keepalive and zombies are
        // written either way, unless their values are null.
        if (queue != null) {
            addVariable(variables, upstreamGroupName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_SIZE, queue.getSize());
            addVariable(variables, upstreamGroupName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_QUEUE_OVERFLOWS, queue.getOverflows());
        }

        NginxHTTPUpstreamPeerMap peersMap = upstreamGroup.getPeers();
        for (NginxHTTPUpstreamPeer peer : peersMap) {
            String peerName = peer.getName();
            // Peer keys have three parts. For example, group web with peer p1 and 4 active
            // connections gives web.p1.CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_ACTIVE = 4.0.
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_ACTIVE, peer.getActive());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME, peer.getDowntime());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_FAILS, peer.getFails());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEADERTIME, peer.getHeaderTime());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RECEIVED, peer.getReceived());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_REQUESTS, peer.getRequests());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME, peer.getResponseTime());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_SENT, peer.getSent());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL, peer.getUnavail());

            NginxHTTPUpstreamPeerHealthChecks healthChecks = peer.getHealthChecks();
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS, healthChecks.getChecks());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS, healthChecks.getFails());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY, healthChecks.getUnhealthy());

            NginxHTTPUpstreamPeerResponses responses = peer.getResponses();
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_1XX, responses.get1xx());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_2XX, responses.get2xx());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_3XX, responses.get3xx());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_4XX, responses.get4xx());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_5XX, responses.get5xx());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_HTTP_UPSTREAM_SERVER_GROUP_PEER_RESPONSE_TOTAL, responses.getTotal());

        }

    }

    /**
     * Requests one slab zone and writes its page counts, if reported, and four figures for every
     * slot, keyed as zone + "." + slot + "." + constant.
     */
    private void gatherSlabZoneData(ApiClient client, String slabZoneName, Map<String, Double> variables) {

        if (slabsApi == null) {
            slabsApi = new SlabsApi(apiClient);
        }

        NginxSlabZone slabZone = slabsApi.getSlabZone(slabZoneName, null);

        NginxSlabZonePages pages = slabZone.getPages();
        // Page counters are written only when the zone reports a pages object; the slot loop below
        // runs either way.
        if (pages != null) {
            addVariable(variables, slabZoneName + "." + CN_SLAB_ZONE_PAGE_FREE, pages.getFree());
            addVariable(variables, slabZoneName + "." + CN_SLAB_ZONE_PAGE_USED, pages.getUsed());
        }

        Map<String, NginxSlabZoneSlot> slotsMap = slabZone.getSlots();
        for (String slotName : slotsMap.keySet()) {
            // Each slot's figures are looked up by the same key that names the slot, so the keys
            // here line up with the slot containers built in loadSlabSlots.
            NginxSlabZoneSlot slabSlot = slotsMap.get(slotName);
            addVariable(variables, slabZoneName + "." + slotName + "." + CN_SLAB_ZONE_SLOT_FAILS, slabSlot.getFails());
            addVariable(variables, slabZoneName + "." + slotName + "." + CN_SLAB_ZONE_SLOT_FREE, slabSlot.getFree());
            addVariable(variables, slabZoneName + "." + slotName + "." + CN_SLAB_ZONE_SLOT_REQS, slabSlot.getReqs());
            addVariable(variables, slabZoneName + "." + slotName + "." + CN_SLAB_ZONE_SLOT_USED, slabSlot.getUsed());
        }

    }

    /**
     * Requests one stream zone by name and writes its five direct figures and four session figures
     * under zone-prefixed keys.
     */
    private void gatherStreamServerZoneData(ApiClient client, String serverZoneName, Map<String, Double> variables) {

        if (streamServerZonesApi == null) {
            streamServerZonesApi = new StreamServerZonesApi(apiClient);
        }

        NginxStreamServerZone serverZone = streamServerZonesApi.getStreamServerZone(serverZoneName, null);

        addVariable(variables, serverZoneName + "." + CN_STREAM_SERVER_ZONE_CONNECTIONS, serverZone.getConnections());
        addVariable(variables, serverZoneName + "." + CN_STREAM_SERVER_ZONE_DISCARDED, serverZone.getDiscarded());
        addVariable(variables, serverZoneName + "." + CN_STREAM_SERVER_ZONE_PROCESSING, serverZone.getProcessing());
        addVariable(variables, serverZoneName + "." + CN_STREAM_SERVER_ZONE_RECEIVED, serverZone.getReceived());
        addVariable(variables, serverZoneName + "." + CN_STREAM_SERVER_ZONE_SENT, serverZone.getSent());

        NginxStreamServerZoneSessions sessions = serverZone.getSessions();
        addVariable(variables, serverZoneName + "." + CN_STREAM_SERVER_ZONE_SESSION_2XX, sessions.get2xx());
        addVariable(variables, serverZoneName + "." + CN_STREAM_SERVER_ZONE_SESSION_4XX, sessions.get4xx());
        addVariable(variables, serverZoneName + "." + CN_STREAM_SERVER_ZONE_SESSION_5XX, sessions.get5xx());
        addVariable(variables, serverZoneName + "." + CN_STREAM_SERVER_ZONE_SESSION_TOTAL, sessions.getTotal());

    }

    /**
     * Requests one stream group and writes the group's zombies count plus ten figures and three
     * health-check figures for each peer, keyed as group + "." + peer + "." + constant.
     */
    private void gatherStreamUpstreamData(ApiClient client, String upstreamGroupName, Map<String, Double> variables) {

        if (streamUpstreamsApi == null) {
            streamUpstreamsApi = new StreamUpstreamsApi(apiClient);
        }


        NginxStreamUpstream upstreamGroup = streamUpstreamsApi.getStreamUpstream(upstreamGroupName, null);
        addVariable(variables, upstreamGroupName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_ZOMBIES, upstreamGroup.getZombies());

        NginxStreamUpstreamPeerMap peersMap = upstreamGroup.getPeers();
        for (NginxStreamUpstreamPeer peer : peersMap) {
            String peerName = peer.getName();
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_ACTIVE, peer.getActive());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECTIONS, peer.getConnections());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_CONNECT_TIME, peer.getConnectTime());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_DOWNTIME, peer.getDowntime());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FAILS, peer.getFails());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_FIRSTBYTETIME, peer.getFirstByteTime());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RECEIVED, peer.getReceived());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_RESPONSETIME, peer.getResponseTime());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_SENT, peer.getSent());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_UNAVAIL, peer.getUnavail());

            NginxStreamUpstreamPeerHealthChecks healthChecks = peer.getHealthChecks();
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_CHECKS, healthChecks.getChecks());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_FAILS, healthChecks.getFails());
            addVariable(variables, upstreamGroupName + "." + peerName + "." + CN_STREAM_UPSTREAM_SERVER_GROUP_PEER_HEALTHCHECKS_UNHEALTHY, healthChecks.getUnhealthy());


        }

    }

    /**
     * Adds a value converted to double and skips null, so a figure missing from a response leaves
     * its key absent instead of storing zero. Map.put replaces an earlier entry with the same key,
     * so the last write wins.
     */
    private static void addVariable(Map<String, Double> variables, String varName, Long value) {
        if (value != null) {
            variables.put(varName, value.doubleValue());
        }
    }

    /**
     * Collects one round of values for the current selection. The flow is: read the previous map,
     * start a new one, work out which zones and groups the selected nodes belong to, fetch the
     * four global sections and each named item once, then build the observations from the new and
     * previous maps.
     */
    @Override
    public RMObservationSet getObservationSet(String inputData, long timestamp) {

        // The set is created before the selection check, so an empty selection still returns a set
        // built from sourceInfo and timestamp, with no observations added.
        RMObservationSet observationSet = RMModelTools.createObservationSet(sourceInfo, timestamp);

        // Don't collect anything if no observable selected
        if (sourceInfo.getSelectedObservableDatas() == null || sourceInfo.getSelectedObservableDatas().isEmpty()) {

            return observationSet;
        }

        // The old map is read before the field is overwritten on the next line; reversing the two
        // steps would hand the new, empty map over as the previous values.
        Map<String, Double> previousVariables =
                RMModelTools.validatePreviousVariables(variables, timestamp, 60000L);
        // The new map is stored in the field, so the gather methods below fill the same map that
        // the next call will pass in as the previous values.
        variables = RMModelTools.initVariables(timestamp);

        // The selection is resolved against the tree under the source's observable root, which is
        // this instance's observableRoot set in the constructor.
        Set<RMObservableData> observables = RMModelLookupTools.findObservableDatas(sourceInfo.getObservableRoot(),
                sourceInfo.getSelectedObservableDatas());
        // Sets remove duplicate names. If both the 2xx and 5xx counters of zone site are selected,
        // site appears once and the zone is requested once.
        Set<String> httpServerZoneList = new HashSet<>();
        Set<String> cacheZoneList = new HashSet<>();
        Set<String> httpUpstreamGroupList = new HashSet<>();
        Set<String> slabZoneList = new HashSet<>();
        Set<String> streamServerZoneList = new HashSet<>();
        Set<String> streamUpstreamGroupList = new HashSet<>();

        // Nodes without both parentType and parentName, such as the global counters, are passed
        // over here; their sections are gathered below whatever the selection.
        for (RMObservableData rmObservableData : observables) {

            String parentType = (String) rmObservableData.getArbitrary("parentType");
            String parentName = (String) rmObservableData.getArbitrary("parentName");

            if (parentType != null && parentName != null) {
                switch (parentType) {
                case CN_HTTP_SERVER_ZONE:
                    httpServerZoneList.add(parentName);
                    break;
                case CN_HTTP_CACHE_ZONE:
                    cacheZoneList.add(parentName);
                    break;
                case CN_HTTP_UPSTREAM_SERVER_GROUP: {
                    httpUpstreamGroupList.add(parentName);
                    break;
                }
                // A peer counter adds its group, found through "parentNodeName", because
                // gatherHttpUpstreamData fetches a group together with all its peers.
                case CN_HTTP_UPSTREAM_SERVER_GROUP_PEER: {
                    String httpUpstreamName = (String) rmObservableData.getArbitrary("parentNodeName");
                    httpUpstreamGroupList.add(httpUpstreamName);
                    break;
                }
                case CN_SLAB_ZONE:
                    slabZoneList.add(parentName);
                    break;
                // A slot counter adds its slab zone, and gatherSlabZoneData then writes that
                // zone's page and slot keys in one request.
                case CN_SLAB_ZONE_SLOT: {
                    String slabZoneName = (String) rmObservableData.getArbitrary("parentNodeName");
                    slabZoneList.add(slabZoneName);
                    break;
                }
                case CN_STREAM_SERVER_ZONE: {
                    streamServerZoneList.add(parentName);
                    break;
                }
                case CN_STREAM_UPSTREAM_SERVER_GROUP: {
                    streamUpstreamGroupList.add(parentName);
                    break;
                }
                // Stream peer counters resolve to their group in the same way as HTTP peers.
                case CN_STREAM_UPSTREAM_SERVER_GROUP_PEER: {
                    String streamUpstreamName = (String) rmObservableData.getArbitrary("parentNodeName");
                    streamUpstreamGroupList.add(streamUpstreamName);
                    break;
                }
                // An unknown parentType is printed and nothing is added, so counters under that
                // parent get no request.
                default:
                    System.out.println("Trying to gather data from parent: " + parentType + " / " + parentName);
                }
            }
        }

        // The four global sections are requested on every collection that gets past the
        // empty-selection check, even when none of their counters is selected.
        gatherProcessesData(apiClient, variables);
        gatherConnectionsData(apiClient, variables);
        gatherSslData(apiClient, variables);
        gatherHttpRequestsData(apiClient, variables);

        // Per-item requests follow, one for each distinct name collected above; an empty list
        // makes no request.
        for (String httpServerZoneName : httpServerZoneList) {
            gatherHttpServerZoneData(apiClient, httpServerZoneName, variables);
        }

        for (String cacheZoneName : cacheZoneList) {
            gatherCacheZoneData(apiClient, cacheZoneName, variables);
        }

        // Each group request covers both the group counters and all of its peer counters,
        // whichever of them were selected.
        for (String upstreamGroupName : httpUpstreamGroupList) {
            gatherHttpUpstreamData(apiClient, upstreamGroupName, variables);
        }

        for (String slabZoneName : slabZoneList) {
            gatherSlabZoneData(apiClient, slabZoneName, variables);
        }

        for (String streamServerZoneName : streamServerZoneList) {
            gatherStreamServerZoneData(apiClient, streamServerZoneName, variables);
        }

        for (String upstreamGroupName : streamUpstreamGroupList) {
            gatherStreamUpstreamData(apiClient, upstreamGroupName, variables);
        }

        // Observations are built from the selected nodes with the new and previous maps, and the
        // new map stays in the field for the next call.
        RMModelTools.addObservations(observationSet, observables, variables, previousVariables);
        return observationSet;
    }

}
