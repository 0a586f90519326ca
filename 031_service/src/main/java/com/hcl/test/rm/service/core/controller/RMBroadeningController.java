/*
 * Serves the agent jar from the classpath and lists agents with their connection state. Both lists
 * come from per-request registries fetched through IMultiTenantRegistries, so each call sees the
 * registries selected for that request. Connected agents come from the remote clients registry and
 * missing ones from the wide sources accessor. Both are merged into one list sorted by localized
 * title.
 */
package com.hcl.test.rm.service.core.controller;

import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.rm.remote.agent.RMAgent;
import com.hcl.test.rm.service.extensions.nls.ExtensionsNLSDialogs;
import com.hcl.test.rm.service.sources.IRMWideSourcesAccessor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.ResponseHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller responsible to allow broadening the service with remote agents
 *
 */
@Controller
@Api(
	description = "Broaden the service with agents",
	tags = "Resource Monitoring - Broadening")
public class RMBroadeningController {
	private static Log log = LogFactory.getLog(RMBroadeningController.class);

	@Autowired
	private IMultiTenantRegistries multiTenantRegistries;

	/**
	 * Both helpers resolve per-request registries on every call rather than caching them.
	 */
	private IRMWideSourcesAccessor getWideSourcesAccessor(ServletRequest request) {
		return multiTenantRegistries.getRegistry(request, IRMWideSourcesAccessor.class);
	}

	private IRemoteClientsRegistry getRemoteClientsRegistry(ServletRequest request) {
		return multiTenantRegistries.getRegistry(request, IRemoteClientsRegistry.class);
	}

	@RequestMapping(
			path = "agent-jar",
			method = RequestMethod.GET, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	@ApiOperation(
		value = "return the agent jar file",
		notes =  "The Resource Monitoring Agent requires a Java 8 virtual machine\n"
				+ "The simplest command to run it is: java -jar &lt;agent-jar-file> --serviceUrl=http[s]://&lt;service-host>:&lt;service-port>/rm")
	@ApiResponses({
		@ApiResponse(
			code = 200,
			message = "jar file provided by the running service is version compatible and as such should be downloaded as part of the agent start process",
			responseHeaders = @ResponseHeader(name = "Content-Disposition", response = String.class, description = "the file name to save response to"))
	})
	public ResponseEntity<?> getAgentJarFile() {

		PathMatchingResourcePatternResolver resourceResolver =
			    new PathMatchingResourcePatternResolver(getClass().getClassLoader());
		try {
			Resource[] allAgentJarResources = resourceResolver.getResources("classpath:/agent-jar/*.jar");
			if (allAgentJarResources.length > 0) {
				Resource agentJarResource = allAgentJarResources[0];
				// The body streams from the resource. Content length is set from contentLength so
				// the client knows the size up front. Content-Disposition carries the jar's own
				// file name, for example inline; filename="agent.jar".
				InputStreamResource inputStreamResource = new InputStreamResource(agentJarResource.getInputStream());
				HttpHeaders httpHeaders = new HttpHeaders();
				httpHeaders.setContentLength(agentJarResource.contentLength());
				httpHeaders.add("Content-Disposition", new StringBuilder()
						.append("inline; filename=\"")
						.append(agentJarResource.getFilename())
						.append("\"")
						.toString());
				return new ResponseEntity<Object>(
					inputStreamResource,
					httpHeaders,
					HttpStatus.OK);
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		return new ResponseEntity<Object>(HttpStatus.NOT_FOUND);

	}
	
	@RequestMapping(
			path = "/agents",
			method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ApiOperation(
		value = "return the list of connected and of missing agents",
		notes =  "An agent is considered as missing if it is not currently connected to the service while at least one source is configured with it")
	public @ResponseBody List<RMAgentWithStatus> getAgents(HttpServletRequest request, HttpServletResponse response) {
		
		Collection<RMAgent> remoteClients = getRemoteClientsRegistry(request).getRemoteClients();
		Collection<RMAgent> missingAgents = getWideSourcesAccessor(request).getMissingAgents();
		// Sized for the sum of both collections so the list never grows while it is filled.
		List<RMAgentWithStatus> agentsWithStatus = new ArrayList<RMAgentWithStatus>(
				remoteClients.size() + missingAgents.size());
		for (RMAgent agent: remoteClients) {
			addAgentWithStatus(request, agentsWithStatus, agent, true);
		}
		for (RMAgent agent: missingAgents) {
			addAgentWithStatus(request, agentsWithStatus, agent, false);
		}
		agentsWithStatus.sort(Comparator.comparing(RMAgentWithStatus::getTitle));
		return agentsWithStatus;
	}

	/**
	 * Builds one entry. The title is the AGENT_HOST message for the request's locale, with the
	 * agent's hostname as argument, and it is also the sort key used in getAgents.
	 */
	private void addAgentWithStatus(
			HttpServletRequest request, List<RMAgentWithStatus> agentsWithStatus, RMAgent agent, boolean connected) {
		
		RMAgentWithStatus agentWithStatus = new RMAgentWithStatus();
		agentWithStatus.setAgentId(agent.getId());
		agentWithStatus.setTitle(
				ExtensionsNLSDialogs.instance.getMessage("AGENT_HOST", request.getLocale(), agent.getHostname()));
		agentWithStatus.setConnected(connected);
		agentsWithStatus.add(agentWithStatus);
	}
	
}
