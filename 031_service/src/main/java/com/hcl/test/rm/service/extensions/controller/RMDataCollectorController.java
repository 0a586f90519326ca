/*
 * Exposes endpoints under /{dataCollectorId} for three tasks: listing the agents that support a
 * data collector as choice items, returning the collector's parameter form, and creating or
 * modifying a source from submitted parameters. Every handler resolves its tenant-scoped
 * registries from the current request through the multi-tenant registries, and none of them is
 * kept in a field. Create and modify share onRequest. It fills identity and version fields, builds
 * the source instance through the wide sources accessor to validate the configuration, then stores
 * the resulting anonymised parameters through the sources registry and turns that registry's
 * status into the HTTP status and plain-text body.
 */
package com.hcl.test.rm.service.extensions.controller;

import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.formhall.model.FormModel.ChoiceItem;
import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.SourceRootCause;
import com.hcl.test.rm.extension.source.nls.RMSourceNLSMessages;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.extension.source.tools.RMSourceFactory;
import com.hcl.test.rm.model.RMConfigurationException;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.exception.RMException;
import com.hcl.test.rm.remote.agent.RMAgent;
import com.hcl.test.rm.service.core.controller.RMCoreController;
import com.hcl.test.rm.service.extensions.IRMWideDataCollectorsRegistry;
import com.hcl.test.rm.service.extensions.nls.ExtensionsNLSDialogs;
import com.hcl.test.rm.service.sources.IRMSourcesRegistry;
import com.hcl.test.rm.service.sources.IRMWideSourcesAccessor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.ResponseHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriComponentsBuilder;

import springfox.documentation.annotations.ApiIgnore;

@Controller
@Api(tags={"Controller for Data Collectors"})
@RequestMapping(value="/{dataCollectorId}")
@ApiIgnore
public class RMDataCollectorController {

	@Autowired
	private IMultiTenantRegistries multiTenantRegistries;

	// Each helper looks up the registry for the tenant of the given request on every call, so
	// results are never shared across requests.
	private IRMWideDataCollectorsRegistry
	getWideDataCollectorsRegistry(ServletRequest request) {
		IRMWideDataCollectorsRegistry registry = multiTenantRegistries.getRegistry(request, IRMWideDataCollectorsRegistry.class);
		return registry;
	}

	private IRMWideSourcesAccessor
	getWideSourcesAccessor(ServletRequest request) {
		IRMWideSourcesAccessor accessor = multiTenantRegistries.getRegistry(request, IRMWideSourcesAccessor.class);
		return accessor;
	}

	private IRMSourcesRegistry
	getSourcesRegistry(HttpServletRequest request) {
		IRMSourcesRegistry registry = multiTenantRegistries.getRegistry(request, IRMSourcesRegistry.class);
		return registry;
	}

	@RequestMapping(
			path="/agents",
			method = RequestMethod.GET,
			produces= MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"
			)
	@ApiOperation(value="provide a list of choice items with agents supporting this Data Collector")
	@ApiResponses(value = {@ApiResponse(code = 200, message = "OK"),@ApiResponse(code = 404, message = "Not Found")})
	@ResponseBody
	public List<ChoiceItem> getAgentsSupporting(
			HttpServletRequest request,
			HttpServletResponse response,
			@PathVariable("dataCollectorId")
			String dataCollectorId
			) {

		// By the registry contract, null means agent information is still being sought, while an
		// empty list means none was found after the grace period. A null entry stands for the
		// service host.
		List<RMAgent> agentsSupporting
		= getWideDataCollectorsRegistry(request).getAgentsSupporting(dataCollectorId);

		Collection<RMAgent> missingAgents = getWideSourcesAccessor(request).getMissingAgents();

		if (agentsSupporting != null) {
			List<ChoiceItem> choiceItems = new ArrayList<>();

			for (RMAgent agent: agentsSupporting) {
				// Agents currently reported missing are skipped. The null check comes first
				// because a null entry is the service host, which is never filtered.
				if (agent != null && missingAgents.contains(agent)) {
					continue;
				}
				ChoiceItem item = new ChoiceItem();
				// The service host entry gets the fixed value "service" and a label built from the
				// request's server name. An agent with id "a1" on host "h1" gets value "a1" and
				// the AGENT_HOST message formatted with "h1".
				if (agent == null) {
					item.setLabel(
							ExtensionsNLSDialogs.instance.getMessage("SERVICE_HOST", request.getLocale(), request.getServerName())
							);
					item.setValue("service");
				} else {
					item.setLabel(
							ExtensionsNLSDialogs.instance.getMessage("AGENT_HOST", request.getLocale(), agent.getHostname())
							);
					item.setValue(agent.getId());
				}
				choiceItems.add(item);
			}
			// If every listed agent is missing, the list is empty and is still returned with 200.
			return choiceItems;
		} else {
			// A null from the registry, meaning information is not yet available, is reported as
			// 404 with no body instead of an empty list.
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

	@RequestMapping(
			path= "/form",
			method = RequestMethod.GET,
			produces= MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"
			)
	@ApiIgnore
	@ResponseBody
	public FormModel getForm(
			HttpServletRequest request,
			HttpServletResponse response,
			@PathVariable("dataCollectorId")
			String dataCollectorId
			) {
		IRMWideDataCollectorsRegistry wideDataCollectorsRegistry = getWideDataCollectorsRegistry(request);
		// Both an UnsupportedOperationException from the registry and a null form end in 404 with
		// no body.
		try {
			FormModel form = wideDataCollectorsRegistry.getForm(dataCollectorId, request.getLocale());
			if (form != null)
				return form;
		} catch (UnsupportedOperationException e) {
		}
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return null;
	}

	// Shared by create and modify. It mutates the given parameters in place, sets the response
	// status, and returns the plain-text body: an error message or the sources registry's data.
	private String onRequest(
			boolean isCreation,
			HttpServletRequest request,
			HttpServletResponse response,
			UriComponentsBuilder builder,
			String dataCollectorId,
			RMAnonymisedSourceParameters parameters
			) {
		{
			// Rejected before any field is changed or any source is built.
			if (parameters.getAgentId() == null) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return "Missing agentId";
			}
			// On creation, any client-supplied sourceId and version are replaced with a random
			// UUID and 0. On modification, the client's version is incremented, so a request sent
			// with version 3 reaches the registry as version 4.
			if (isCreation) {
				parameters.setSourceId(UUID.randomUUID().toString());
				parameters.setVersion(0L);
			} else {
				parameters.setVersion(parameters.getVersion()+1L);
			}

			// The collector id from the path overrides any id in the request body.
			parameters.setDataCollectorId(dataCollectorId);
			try {
				IRMWideSourcesAccessor wideSourcesAccessor = getWideSourcesAccessor(request);
				// Building the source instance is what checks the parameters. A configuration
				// problem is reported through the source info rather than by an exception.
				IRMSource source = wideSourcesAccessor.createOrModifySource(parameters, null, isCreation, request.getLocale());
				if (source != null) {
					RMSourceInfo sourceInfo = source.getSourceInfo();
					RMConfigurationException configurationException = sourceInfo.getConfigurationException();
					// Rejected parameters return 400 with the configuration status translated to
					// the request locale, and nothing is stored.
					if (configurationException != null) {
						response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						configurationException = RMModelTools.translateConfigurationException(sourceInfo, request.getLocale());
						return configurationException.getConfigurationStatus();
					} else {
						// The stored parameters are derived again from the built source's info,
						// not taken directly from the request body.
						parameters = RMSourceFactory.getAnonymisedParametersToBePersisted(sourceInfo);
						IRMSourcesRegistry sourcesRegistry = this.getSourcesRegistry(request);
						IRMSourcesRegistry.OperationStatus<String> status =
								isCreation ? sourcesRegistry.create(parameters, source, request.getLocale())
										: sourcesRegistry.modify(parameters, source, request.getLocale());
						// Location is set only for 201, 200 and 409, and it is built from the
						// built source's id. Any other registry status is passed back without
						// Location.
						if (status.statusCode == HttpServletResponse.SC_CREATED
								|| status.statusCode == HttpServletResponse.SC_OK
								|| status.statusCode == HttpServletResponse.SC_CONFLICT) {
							response.setHeader("Location", RMCoreController.getSourceParametersLocation(builder, source.getSourceInfo().getSourceId()));
						}
						// The registry's status code and data go straight into the response.
						response.setStatus(status.statusCode);
						return status.data;
					}
				} else {
					// A null source from the accessor is reported as 500 with a fixed message.
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return "Cannot create source";
				}
			} catch (RMException e) {
				// Domain failures become 400 with their message localised for the request.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return e.getLocalizedMessage(request.getLocale());
			} catch (Throwable t) {
				// Any other failure from the accessor, the factory or the registries is wrapped as
				// OTHER_ERROR and reported as 400 with a localised message, so no stack trace
				// reaches the client.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				RMException e = new RMException(SourceRootCause.OTHER_ERROR, RMSourceNLSMessages.instance, t);
				return e.getLocalizedMessage(request.getLocale());
			}

		}
	}

	@RequestMapping(
			value="/create",
			method = RequestMethod.POST,
			produces= MediaType.TEXT_PLAIN_VALUE)
	@ApiOperation(nickname="create", value="source creation", code=HttpServletResponse.SC_CREATED, notes=
			"Checks the parameters by creating the source instance and returns a translated status message.\n"
					+ "In case of success, given source parameters are stored and source instance is ready for further operations.\n"
					+ "**Note**: sourceId and version parameters should be left empty or not set: they're filled in by the service.\n"
					+ "**Note**: the created sourceId is used to identify both source parameters instance as well as source instance in most of the endpoints."
			)
	@ApiResponses(value = {
			@ApiResponse(
					code = HttpServletResponse.SC_CREATED,
					message = "Created",
					responseHeaders=@ResponseHeader(
							name="Location",
							description="The url of the newly created source parameters",
							response=String.class)
					),
			@ApiResponse(
					code = HttpServletResponse.SC_BAD_REQUEST,
					message = "Bad Request"),
			@ApiResponse(
					code = HttpServletResponse.SC_CONFLICT,
					message = "Conflict",
					responseHeaders=@ResponseHeader(
							name="Location",
							description="The url of the source parameters this would conflict with",
							response=String.class)
					)})
	@ResponseBody
	public String create(
			HttpServletRequest request,
			HttpServletResponse response,
			UriComponentsBuilder builder,
			@PathVariable("dataCollectorId")
			String dataCollectorId,
			@RequestBody
			RMAnonymisedSourceParameters parameters
			) {
		// The true flag makes onRequest assign a new UUID and version 0 and call the registry's
		// create.
		return onRequest(true, request, response, builder, dataCollectorId, parameters);
	}

	@RequestMapping(
			value="/modify",
			method = RequestMethod.POST,
			produces= MediaType.TEXT_PLAIN_VALUE)
	@ApiOperation(nickname="modify", value="source modification", code=HttpServletResponse.SC_OK, notes=
			"Checks the parameters by recreating the source instance and returns a translated status message.\n"
					+ "In case of success, given source parameters are stored and source instance is ready for further operations.\n"
					+ "**Note**: sourceId and version parameters are mandatory. Version is used to prevent concurrent updates.")
	@ApiResponses(value = {
			@ApiResponse(
					code = HttpServletResponse.SC_OK,
					message = "OK",
					responseHeaders=@ResponseHeader(
							name="Location",
							description="The url of the modified source parameters",
							response=String.class)
					),
			@ApiResponse(
					code = HttpServletResponse.SC_BAD_REQUEST,
					message = "Bad Request"),
			@ApiResponse(
					code = HttpServletResponse.SC_CONFLICT,
					message = "Conflict",
					responseHeaders=@ResponseHeader(
							name="Location",
							description="The url of the source parameters this would conflict with",
							response=String.class)
					)})
	@ResponseBody
	public String modify(
			HttpServletRequest request,
			HttpServletResponse response,
			UriComponentsBuilder builder,
			@PathVariable("dataCollectorId")
			String dataCollectorId,
			@RequestBody
			RMAnonymisedSourceParameters parameters
			) {
		// The false flag keeps the client's sourceId, increments its version and calls the
		// registry's modify.
		return onRequest(false, request, response, builder, dataCollectorId, parameters);
	}

}
