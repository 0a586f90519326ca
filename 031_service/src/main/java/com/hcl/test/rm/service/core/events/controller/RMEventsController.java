/*
 * Serves a GET endpoint that returns refresh events for the requesting tenant and adds the service
 * host's current clock to the X-RMS-Service-Clock header. A request without newestKnownEvent gets
 * an immediate 204 that carries only the clock, so a client can measure clock skew before it
 * starts polling. When the parameter is present, the tenant is resolved from the request through
 * the multi-tenant registries, and the event provider is asked for events for that tenant and
 * value. A null result from the provider becomes a 204.
 */
package com.hcl.test.rm.service.core.events.controller;

import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.multitenant.registries.ITenantInfoAccessor;
import com.hcl.test.rm.service.core.events.RMEventInfo;
import com.hcl.test.rm.service.core.events.RMEventProvider;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.ResponseHeader;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@Controller
@ApiIgnore
public class RMEventsController {

	@Autowired
	private IMultiTenantRegistries multiTenantRegistries;

	@Autowired
	private RMEventProvider refreshEventProvider;

	@RequestMapping(value="/events-channel",
			method = RequestMethod.GET,
			produces= MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"
			)
	@ApiOperation(value="Long-pooling endpoint where to get refresh events for automation; "
			+ "also provides immediately service host clock when no newestKnownEvent is provided in the request")
	@ApiResponses(value= {
			@ApiResponse(
					code = 200,
					message = "OK",
					responseHeaders=@ResponseHeader(
							name="X-RMS-Service-Clock",
							description="Clock of the service host in milliseconds since Unix Epoch, measured just before the response is sent "
									+ "and useful to compute clock skew at client host",
									response=Long.class)
					),
			@ApiResponse(
					code = 204,
					message = "No Content",
					responseHeaders=@ResponseHeader(
							name="X-RMS-Service-Clock",
							description="Clock of the service host in milliseconds since Unix Epoch, measured just before the response is sent "
									+ "and useful to compute clock skew at client host",
									response=Long.class)
					)
	})
	@ResponseBody
	public Collection<RMEventInfo> getRefreshEvent(
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestParam(required=false)
			Long newestKnownEvent
			) {
		// Without newestKnownEvent there is no tenant lookup and no event gathering. The 204
		// status and the clock header are the whole reply.
		if (newestKnownEvent == null) {
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			response.setHeader("X-RMS-Service-Clock", Long.toString(System.currentTimeMillis()));
			return null;
		}

		// The tenant is resolved from this request, so each caller gets only the events gathered
		// for its own tenant id.
		ITenantInfoAccessor tenantInfoAccessor = multiTenantRegistries.getRegistry(request, ITenantInfoAccessor.class);
		String tenantId = tenantInfoAccessor.getTenantId();
		Collection<RMEventInfo> ret = refreshEventProvider.gatherEvents(tenantId, newestKnownEvent);
		// Only a null result turns into 204. A non-null collection, even an empty one, keeps the
		// default 200 status and is serialised as JSON.
		if (ret == null) {
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
		}
		// The clock is read after gathering, so it is taken as close as possible to sending the
		// response. Clients rely on this timing when they compute skew.
		response.setHeader("X-RMS-Service-Clock", Long.toString(System.currentTimeMillis()));
		return ret;
	}

}
