/*
 * Serves the REST endpoints for resource monitoring: listing data collectors and configured
 * sources, reading, renaming and deleting source parameters, reading and replacing selected
 * observables, running selection queries and fetching observations. Each handler gets the registry
 * for the current request through the multi-tenant registries, makes one registry call that
 * returns an OperationStatus, and copies its status code and data onto the servlet response. Most
 * handlers decide success by the type of the returned data; any other data is sent as an error
 * message with sendError. The request locale is passed to every registry call, and Location
 * headers are built from the injected UriComponentsBuilder.
 */
package com.hcl.test.rm.service.core.controller;

import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMObservable;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.service.extensions.IRMWideDataCollectorsRegistry;
import com.hcl.test.rm.service.sources.IRMSourcesRegistry;
import com.hcl.test.rm.service.sources.IRMSourcesRegistry.OperationStatus;
import com.hcl.test.rm.service.sources.IRMWideSourcesAccessor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.ResponseHeader;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

import springfox.documentation.annotations.ApiIgnore;

@Controller
@Api(description = "List data collectors, configured sources and get observations", tags = { "Resource Monitoring - Consumption" })
public class RMCoreController
{
  // Shared by all handlers only to log an IOException thrown while sending an error response.
  private static Log log = LogFactory.getLog(RMCoreController.class);
  
  // Resolves each registry interface against the incoming request, so every handler talks to the
  // registry instance picked for that request rather than to one shared bean.
  @Autowired
  private IMultiTenantRegistries multiTenantRegistries;

  // Holds most source operations (listing, parameters, renaming, deleting, selection,
  // observations); every handler except getDataCollectors uses only this registry.
  private IRMSourcesRegistry getSourcesRegistry(ServletRequest request) {
    return multiTenantRegistries.getRegistry(request, IRMSourcesRegistry.class);
  }

  // Used only by getDataCollectors, to find out which agents are missing before the collector list
  // is built.
  private IRMWideSourcesAccessor getWideSourcesAccessor(ServletRequest request) {
    return multiTenantRegistries.getRegistry(request, IRMWideSourcesAccessor.class);
  }

  // Used only by getDataCollectors, to build the localized list of collector descriptions.
  private IRMWideDataCollectorsRegistry getWideDataCollectorsRegistry(ServletRequest request) {
    return multiTenantRegistries.getRegistry(request, IRMWideDataCollectorsRegistry.class);
  }

  @RequestMapping(value="/data-collectors", method=RequestMethod.GET, produces="application/json;charset=UTF-8")
  @ApiOperation("list all supported RM Data Collectors")
  @ApiResponses(value = { @ApiResponse(code=200, message="OK") })
  @ResponseBody
  public List<RMDataCollectorInfo> getDataCollectors(final HttpServletRequest request)
  {
    // Three steps chained: the wide sources accessor supplies the missing agents, the wide
    // collectors registry turns them and the request locale into collector infos, and the
    // per-request sources registry then decorates that list with in-use information before it is
    // serialized as JSON.
    return getSourcesRegistry(request).decorateInUse(getWideDataCollectorsRegistry(request).getDataCollectorInfos(getWideSourcesAccessor(request).getMissingAgents(), request.getLocale()));
  }

  // Shared by the GET mapping of getSources and by getSourceLocation, so the Location header sent
  // after a rename points at the same path that lists sources.
  private static final String SOURCES = "/sources";

  public static String getSourceLocation(UriComponentsBuilder builder, final String sourceId) {
    UriComponents uriComponents = builder.path(SOURCES).queryParam("sourceId", sourceId).buildAndExpand(sourceId);
    return uriComponents.toUri().toString();
  }

  // Answers with either the set of matching sources or an error sent by sendError; the service
  // clock header is written only on the success branch.
  @RequestMapping(value = SOURCES, method=RequestMethod.GET, produces="application/json;charset=UTF-8")
  @ApiOperation(value = "list one, some or all configured Sources",
                notes = "Only one of sourceId or dataCollectorId can be used: "
                      + "if they're both set, dataCollectorId is ignored."
                      + "\n\nIn case the search result is empty, a **404 Not Found** status is returned with a "
                      + "JSON object whose message field contains a translated error message for the end-user.")
  @ApiResponses(value = { 
                          @ApiResponse(code=200, 
                                       message="OK", 
                                       responseHeaders=@ResponseHeader(name="X-RMS-Service-Clock", 
                                                                       description="Clock of the service host in milliseconds since Unix Epoch, "
                                                                                 + "measured just before the response is sent and useful to compute clock skew at client host",
                                                                       response=Long.class
                                   )),
                          @ApiResponse(code = 404, message = "Not Found")
                        })
  @ResponseBody
  public Set<RMSourceInfo> getSources(final HttpServletRequest request, 
                                      final HttpServletResponse response, 
                                      @ApiParam("an optional sourceId") @RequestParam(required=false) String sourceId,
                                      @ApiParam("an optional dataCollectorId") @RequestParam(required=false) String dataCollectorId) {
    // sourceId takes priority: when both filters are given, dataCollectorId is cleared so the
    // registry filters by sourceId alone.
    if (sourceId!=null && dataCollectorId!=null) {
      // Ignore dataCollectorId
      dataCollectorId = null;
    }
    final IRMSourcesRegistry sourcesRegistry = getSourcesRegistry(request);
    // A Set in the status data means a result to return; any other data is taken as the translated
    // error message for the status code.
    final OperationStatus<?> status = sourcesRegistry.getSources(sourceId, dataCollectorId, request.getLocale());
    if (status.data instanceof Set<?>) {
      // Last-Modified is written only when the registry reports a positive timestamp, so a
      // registry that returns 0 or a negative value sends no such header.
      final long lastModified = sourcesRegistry.lastModified();
      if (lastModified>0) response.setDateHeader(HttpHeaders.LAST_MODIFIED, lastModified);
      response.setStatus(status.statusCode);
      // Read after the status and Last-Modified are set, just before the body is written, so that
      // a client can compare it with its own clock to estimate skew.
      response.setHeader("X-RMS-Service-Clock", Long.toString(System.currentTimeMillis()));
      @SuppressWarnings("unchecked")
      final Set<RMSourceInfo> sourceInfos = (Set<RMSourceInfo>) status.data;
      return sourceInfos;
    }
    else {
      try {
        // The error data is cast to String, so the registry must return a message in this case;
        // sendError commits the response, and returning null leaves the body to the container's
        // error handling.
        response.sendError(status.statusCode, (String)status.data);
      } 
      catch (IOException e) {
        log.error("Exception thrown while sending error", e);
      }
      return null;
    }
  }

  // Used both as the GET and DELETE mapping path and as the template for Location headers;
  // {sourceId} is filled by buildAndExpand.
  private static final String SOURCE_PARAMETERS_LOCATION = "/source-parameters/{sourceId}";

  public static String getSourceParametersLocation(UriComponentsBuilder builder, final String id) {
    UriComponents uriComponents = builder.path(SOURCE_PARAMETERS_LOCATION).buildAndExpand(id);
    return uriComponents.toUri().toString();
  }

  @RequestMapping(value=SOURCE_PARAMETERS_LOCATION, method=RequestMethod.GET, produces="application/json;charset=UTF-8")
  @ApiOperation(value = "return the Source Parameters instance with the given sourceId",
                notes = "In case the instance cannot be found, a **404 Not Found** status is returned with a "
                      + "JSON object whose message field contains a translated error message for the end-user."
                      + "\n\nWhen found, all the interesting fields of the concrete implementation of IRMSourceParameters are returned.")
  @ApiResponses(value = { @ApiResponse(code=200, message="OK"), @ApiResponse(code = 404, message = "Not Found") })
  @ApiIgnore
  @ResponseBody
  public RMSourceParameters getSourceParameters(final HttpServletRequest request, 
                                                final HttpServletResponse response, 
                                                @PathVariable("sourceId") final String sourceId) {
    // Success is recognized only when the data is RMAnonymisedSourceParameters; any other data,
    // including other parameter types, goes down the error branch.
    final OperationStatus<?> status = getSourcesRegistry(request).getSourceParameters(sourceId, request.getLocale());
    if (status.data instanceof RMAnonymisedSourceParameters) {
      response.setStatus(status.statusCode);
      // The parameters are passed through filterOut before serialization instead of being returned
      // as the registry gave them.
      return RMAnonymisedSourceParameters.filterOut((RMAnonymisedSourceParameters)status.data);
    }
    else {
      try {
        response.sendError(status.statusCode, (String)status.data);
      } 
      catch (IOException e) {
        log.error("Exception thrown while sending error", e);
      }
      return null;
    }
  }

  @RequestMapping(value="/source-title/{sourceId}", method=RequestMethod.POST, consumes="text/plain", produces="text/plain")
  @ApiOperation(value = "change the title of the Source with the given id and version",
                notes = "If the resource is not found or if the proposed title is empty if a source with this name already exists "
                      + "or if it has been modified concurrently, the response status is "
                      + "**404 Not Found** or **400 Bad Request** or **409 Conflict** respectively "
                      + "with a JSON object whose message field contains a translated error message for the end-user.\n\n"
                      + "If the title was the same as the existing one, it remains umodified and version is not incremented; "
                      + "the status code is **204 No Content**.\n\n"
                      + "Otherwise, the response is successful with status code **200 OK** and the response body contains the new version of the source.",
                code   = 200, response = String.class)
  @ApiResponses(value = { 
                          @ApiResponse(code=200, message="OK", 
                                       responseHeaders=@ResponseHeader(name="Location", 
                                                                       description="The url of the renamed source", 
                                                                       response=String.class)),
                          @ApiResponse(code=204, message="No Content",
                                       responseHeaders=@ResponseHeader(name="Location", 
                                                                       description="The url of the unmodified source (newTitle is the same as existing title)", 
                                                                       response=String.class)),
                          @ApiResponse(code = 404, message = "Not Found",          response=String.class),
                          @ApiResponse(code = 400, message = "Bad Request",        response=String.class),
                          @ApiResponse(code = 409, message = "Conflict",           response=String.class,
                                       responseHeaders=@ResponseHeader(name="Location", 
                                                                       description="The url of the conflicting source parameters", 
                                                                       response=String.class))
                          }
                )
  @ApiIgnore
  @ResponseBody
  public String renameSource(final HttpServletRequest request, 
                             final HttpServletResponse response,
                             final UriComponentsBuilder builder, 
                             @PathVariable("sourceId") final String sourceId, 
                             @RequestParam("version") final long version, 
                             @RequestBody String newTitle) {
    // The registry answers 200 or 204 for a completed or unchanged rename and other codes for
    // failures; the data is returned as the text/plain body either way (new version or translated
    // message).
    final OperationStatus<String> status = getSourcesRegistry(request).renameSource(sourceId, version, newTitle, request.getLocale());
    if (status.statusCode==HttpServletResponse.SC_OK || status.statusCode==HttpServletResponse.SC_NO_CONTENT) {
      // Both success codes point the client at the source listing filtered by this id, the same
      // URL that getSourceLocation builds.
      response.setHeader("Location", getSourceLocation(builder, sourceId));
    }
    else if (status.statusCode==HttpServletResponse.SC_CONFLICT) {
      // On a version conflict, Location points at the current source parameters so the client can
      // reload them and retry with the newer version.
      response.setHeader("Location", getSourceParametersLocation(builder, sourceId));
    }
    // The status is set directly rather than with sendError, so even failure messages are written
    // as the normal text/plain body.
    response.setStatus(status.statusCode);
    return status.data;
  }

  // Shares the path with getSourceParameters but maps DELETE; the version parameter lets the
  // registry refuse a deletion of a source changed since the client read it.
  @DeleteMapping(value=SOURCE_PARAMETERS_LOCATION, produces="text/plain")
  @ApiOperation(value = "remove the instance of Source Parameters with the given id and the corresponding Source instance",
                notes = "If the resource is not found or if it has been modified concurrently, the response status is "
                      + "**404 Not Found** or **409 Conflict** respectively "
                      + "with a JSON object whose message field contains a translated error message for the end-user.\n\n"
                      + "Otherwise, the response is successful and empty: **204 No Content**.",
                code   = 204, response = Void.class)
  @ApiResponses(value = { 
                                         @ApiResponse(code=204, message="No Content"),
                                         @ApiResponse(code=404, message="Not Found",          response=String.class),
                                         @ApiResponse(code=409, message="Conflict",           response=String.class,
                                                      responseHeaders=@ResponseHeader(name="Location", 
                                                                                      description="The url of the conflicting source parameters", 
                                                                                      response=String.class))
                          })
  @ApiIgnore
  @ResponseBody
  public String deleteSource(final HttpServletRequest request, 
                             final HttpServletResponse response, 
                             final UriComponentsBuilder builder,
                             @PathVariable("sourceId") final String sourceId, 
                             @RequestParam("version") final long version) {

    // As in renameSource, the registry's code and text are copied straight to the response; only a
    // 409 gets a Location header.
    final OperationStatus<String> status = getSourcesRegistry(request).delete(sourceId, version, request.getLocale());
    if (status.statusCode==HttpServletResponse.SC_CONFLICT) {
      response.setHeader("Location", getSourceParametersLocation(builder, sourceId));
    }
    response.setStatus(status.statusCode);
    return status.data;
  }

  // Shared by the GET and POST handlers for the selected observables of one source.
  private static final String SOURCE_SELECTED_OBSERVABLES_LOCATION = "/source-selected-observables/{sourceId}";
  
  // The regex ".+" on observableId keeps the whole last segment, dots included; without it Spring
  // MVC suffix pattern matching could cut the id at its last dot.
  @RequestMapping(value = "/source-observables/{sourceId}/{observableId:.+}", method=RequestMethod.GET, produces="application/json;charset=UTF-8")
  @ApiOperation("load a lazy observable in order to get its children or explanation or simply refresh it")
  @ApiResponses(value = { @ApiResponse(code=200, message="OK"), 
                          @ApiResponse(code=400, message="Bad Request"),
                          @ApiResponse(code = 404, message = "Not Found") })
  @ResponseBody
  @ApiIgnore
  public RMObservable getSourceObservable(final HttpServletRequest     request, 
                                          final HttpServletResponse    response,
                                          @PathVariable("sourceId")    final String sourceId,
                                          @PathVariable("observableId")final String observableId) {
    final OperationStatus<?> status = getSourcesRegistry(request).getSourceObservable(sourceId, observableId, request.getLocale());
    // Success means the data is an RMObservable; anything else is sent with sendError as a
    // message.
    if (status.data instanceof RMObservable) {
      response.setStatus(status.statusCode);
      return (RMObservable) status.data;
    }
    else {
      try {
        response.sendError(status.statusCode, (String)status.data);
      } 
      catch (IOException e) {
        log.error("Exception thrown while sending error", e);
      }
      return null;
    }
  }

  @RequestMapping(value=SOURCE_SELECTED_OBSERVABLES_LOCATION, method=RequestMethod.GET, produces="application/json;charset=UTF-8")
  @ApiOperation("return the ids of the selected observables from the Source instance with the given sourceId")
  @ApiResponses(value = { @ApiResponse(code=200, message="OK"), @ApiResponse(code = 404, message = "Not Found") })
  @ResponseBody
  public Set<String> getSelectedObservableDatas(final HttpServletRequest  request, 
                                                final HttpServletResponse response,
                                                @PathVariable("sourceId") final String sourceId) {

    // Success means the data is a Set, returned as the set of selected observable ids.
    final OperationStatus<?> status = getSourcesRegistry(request).getSelectedObservableDatas(sourceId, request.getLocale());
    if (status.data instanceof Set<?>) {
      response.setStatus(status.statusCode);
      @SuppressWarnings("unchecked")
      final Set<String> selectedObservableDatas = (Set<String>) status.data;
      return selectedObservableDatas;
    }
    else {
      try {
        response.sendError(status.statusCode, (String)status.data);
      } 
      catch (IOException e) {
        log.error("Exception thrown while sending error", e);
      }
      return null;
    }
  }

  // Not annotated @ResponseBody and returns void, so only the status (or an error sent by
  // sendError) reaches the client.
  @RequestMapping(value=SOURCE_SELECTED_OBSERVABLES_LOCATION, method=RequestMethod.POST)
  @ApiOperation(value = "replace the set of ids of the selected observables from the Source instance with the given id",
                notes = "The observable ids are the keys read from the parameter map (from the posted form data), values are ignored.\n\n"
                      + "No version control is applied: latest replacement always silently wins.\n\n"
                      +"**Note**: not found a valid springfox:swagger2 way to provide a testable form here for the form data...",
                code = 204)
  @ApiResponses(value = { @ApiResponse(code=204, message="No Content"),
                          @ApiResponse(code=404, message="Not Found")
                      })
  @ApiIgnore
  public void setSelectedObservableDatas(final HttpServletRequest  request, 
                                         final HttpServletResponse response,
                                         @PathVariable("sourceId") final String sourceId) {
    // The ids are the parameter names of the request; values are ignored, so ?a=1&b=2 or form
    // fields a and b select {"a","b"}. The keys are copied into a new HashSet before being passed
    // to the registry.
    final OperationStatus<?> status = getSourcesRegistry(request).setSelectedObservableDatas(sourceId,
                                                                                             new HashSet<>(request.getParameterMap().keySet()), 
                                                                                             request.getLocale());
    // Here the test is inverted: String data means failure, and any other data (including null)
    // means success with the registry's status code.
    if (status.data instanceof String) {
      try {
        response.sendError(status.statusCode, (String)status.data);
      } 
      catch (IOException e) {
        log.error("Exception thrown while sending error", e);
      }
    }
    else {
      response.setStatus(status.statusCode);
    }
  }

  // Path template for the selection query endpoint; unlike the other templates it is used only in
  // the mapping below.
  private static final String SOURCE_QUERY_OBSERVABLES_LOCATION = "/source-query-observables/{sourceId}";
  @RequestMapping(value=SOURCE_QUERY_OBSERVABLES_LOCATION, method=RequestMethod.GET, produces="text/plain")
  @ApiOperation(value = "execute the given query against the available observables from the Source instance with the given id"
                      , notes = "Returns 200 OK and the query result and optionally replace or merge with the previously set of selected observables\n\n"
                              + "Matching observable ids, if any, are returned separated by a CRLF and with plain/text as the content-type\n\n"
                              + "Returns 204 No Content if the query returns an empty result\n\n"
                              + "Returns 400 Bad Request if the query is malformed\n\n"
                              + "Returns 404 Not Found if no Source instance exists with the given sourceId")
  @ApiResponses(value = { @ApiResponse(code=200, message="OK"),
                          @ApiResponse(code=204, message="No Content"),
                          @ApiResponse(code=400, message="Bad Request"),
                          @ApiResponse(code=404, message="Not Found")
                      })
  @ResponseBody
  @ApiIgnore
  public String queryObservableDataIds(final HttpServletRequest  request, 
                                       final HttpServletResponse response,
                                       @PathVariable("sourceId") final String sourceId,  
                                       @RequestParam String query,  
                                       @ApiParam("optionally select the observables replacing the already selected ones") 
                                       @RequestParam(required=false) Boolean andSelect,
                                       @ApiParam("optionally merge the observables with the already selected ones; returns merged result") 
                                       @RequestParam(required=false) Boolean andMerge) {

    // andSelect and andMerge are nullable Booleans passed as given, so whether an absent flag
    // counts as false is decided by the registry.
    final OperationStatus<Object> status = getSourcesRegistry(request).executeSelectionQuery(sourceId, query, andSelect, andMerge, request.getLocale());

    // The status is set before the body is built, and every branch returns text directly; a 404 is
    // therefore not sent with sendError but with a null body.
    response.setStatus(status.statusCode);
    if (status.statusCode==HttpServletResponse.SC_OK) {
      final StringBuilder sb = new StringBuilder();
      // Each id is followed by CRLF, so {"a","b"} gives "a\r\nb\r\n" with a trailing CRLF; the
      // order is whatever the returned Set iterates in.
      for (final String observableId : (Set<String>)status.data) {
        sb.append(observableId).append("\r\n");
      }
      return sb.toString();
    }
    else if (status.statusCode==HttpServletResponse.SC_BAD_REQUEST) {
      // On 400 the registry's data is the message explaining the malformed query, returned as the
      // plain-text body.
      return (String)status.data;
    }
    else {
      // Covers 204 for an empty result, 404 and any other code: the status alone is sent with no
      // body.
      return null;
    }
  }

  @RequestMapping(value = "/source-observations/{sourceId}", method=RequestMethod.GET, produces="application/json;charset=UTF-8")
  @ApiOperation(value = "return a recent or fresh set of observations from the Source instance with the given sourceId",
                notes = "An optional request parameter can be given to allow to return a recent value dated on max age or less."
                      + "\n\nIn case the source no longer exists (i.e. was removed from the list), a **404 Not Found** status is returned with a "
                      + "message string containing the translated error message for the end-user."
                      + "\n\nIn case the target can no longer be reached, a **400 Bad Request** status is returned with a "
                      + "message string containing the translated error message for the end-user.")
  @ApiResponses(value = { @ApiResponse(code=200, message="OK", 
                                       responseHeaders=@ResponseHeader(name="X-RMS-Service-Clock", 
                                                                       description="Clock of the service host in milliseconds since Unix Epoch, "
                                                                                 + "measured just before the response is sent and useful to compute clock skew at client host",
                                                                       response=Long.class
                                   )),
                          @ApiResponse(code=400, message="Bad Request"),
                          @ApiResponse(code=404, message="Not Found")
                        })
  @ResponseBody
  public RMObservationSet getObservations(final HttpServletRequest  request, 
                                          final HttpServletResponse response,
                                          @PathVariable("sourceId") final String sourceId, 
                                          @RequestParam(defaultValue="0") final long maxAgeMillis) {

    // maxAgeMillis defaults to 0 when absent; the registry receives it unchanged to decide how
    // recent a stored observation set may be.
    final OperationStatus<Object> status = getSourcesRegistry(request).getNewObservationSet(sourceId, maxAgeMillis, request.getLocale());
    // Unlike the other getters, success is decided by the status code being exactly 200, and the
    // data is then cast to RMObservationSet.
    if (status.statusCode==HttpServletResponse.SC_OK) {
      // Written on the success branch only, right before the observations are serialized, to let
      // the client estimate clock skew.
      response.setHeader("X-RMS-Service-Clock", Long.toString(System.currentTimeMillis()));
      response.setStatus(status.statusCode);
      return (RMObservationSet) status.data;
    }
    else {
      try {
        // Any code other than 200, such as 400 when the target is unreachable or 404 when the
        // source is gone, is sent with the registry's message via sendError.
        response.sendError(status.statusCode, (String)status.data);
      } 
      catch (IOException e) {
        log.error("Exception thrown while sending error", e);
      }
      return null;
    }
  }
}
