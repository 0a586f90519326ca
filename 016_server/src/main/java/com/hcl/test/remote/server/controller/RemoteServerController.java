/*
 * Exposes the HTTP gate that remote clients long-poll for work and through which they fetch tasks
 * and post their results. gatherTask checks the client version, records its clock skew and
 * address, and marks it active while asking the registry for a task. It answers 303 with a
 * Location pointing at /remote-gate/{taskId} or 204 when no task is ready. The client then GETs
 * that location via getTask and POSTs the result to the same path via setTaskResult. Each request
 * resolves its own tenant's registry through getRemoteClientsRegistry.
 */
package com.hcl.test.remote.server.controller;

import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.remote.server.registry.IRemoteClientsPrivateRegistry;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

import springfox.documentation.annotations.ApiIgnore;

/**
 * RC backend controller to gate remote clients.
 */
@Controller
@ApiIgnore
public class RemoteServerController {
	private static Log log = LogFactory.getLog( RemoteServerController.class );

	/**
	 * URI template expanded with the task id to form the Location header that getTask and
	 * setTaskResult are mapped to.
	 */
	private static final String AGENT_TASK_ID_LOCATION = "/remote-gate/{taskId}";

	@Autowired
	private IMultiTenantRegistries multiTenantRegistries;
	
	/**
	 * The registry is looked up per request and tenant and cast to the private interface, which
	 * adds the life-cycle and task methods used below.
	 */
	private IRemoteClientsPrivateRegistry getRemoteClientsRegistry( ServletRequest request ) {
		return (IRemoteClientsPrivateRegistry)multiTenantRegistries.getRegistry( request, IRemoteClientsRegistry.class );
	}
	
	@RequestMapping( value = "/remote-gate", method = RequestMethod.POST, consumes = "application/json;charset=UTF-8" )
	@ApiOperation( value = "long pulling access endpoint for remote clients", nickname = "gatherTask", notes =
		"returns **303 See Other** with Location header when a task is ready to be executed; " +
		"remote clients are expected to loop on this endpoint; " +
		"returns **204 No Content** when no task execution is to be performed yet; " +
		"default timeout is 30 seconds")
	@ApiResponses({
		@ApiResponse( code = 303, message = "See Other" ),
		@ApiResponse( code = 204, message = "No Content" ),
		@ApiResponse( code = 400, message = "Bad request" ),
		@ApiResponse( code = 501, message = "Agent/Service versions mismatch" )
	})
	public void gatherTask( HttpServletRequest request, HttpServletResponse response, UriComponentsBuilder builder, @RequestBody RemoteClient client ) throws IOException {
		// An exact string match is required, so a null or any other version is rejected with 501
		// before any registry work.
		if ( !"0.1.0".equals(client.getVersion()) ) {
			response.sendError( 501, "Client/Server versions mismatch: expecting 0.1.0" );
			return;
		}

		// Optional client clock in milliseconds; when it is absent, the client's clock skew is
		// left as received.
		String clientClock = request.getHeader( "X-RMS-Client-Clock" );
		if ( clientClock != null ) {
			try {
				long clientClockValue = Long.parseLong( clientClock );
				long serverClockValue = System.currentTimeMillis();
				// Skew is server minus client time: a client reporting 1000000 when the server
				// reads 1000500 gets a skew of 500.
				client.setClockSkew( serverClockValue - clientClockValue );
			} catch ( NumberFormatException e ) {
				log.warn( "Wrong format for X-RMS-Client-Clock; ignoring" );
			}
		}

		// set agent ip address if missing from client
		if ( client.getIpAddress() == null || client.getIpAddress().isEmpty() )
			client.setIpAddress( request.getRemoteAddr() );

		try {
			IRemoteClientsPrivateRegistry remoteClientsRegistry = getRemoteClientsRegistry( request );
				
			// manage client life cycle
			remoteClientsRegistry.addActiveRemoteClient( client );
			// Returns a task id when one is ready for this client, or null.
			String taskId = remoteClientsRegistry.waitForTask( client );
			if ( taskId != null ) {
				// create and emit the location of the task
				UriComponents uriComponents = builder.path( AGENT_TASK_ID_LOCATION ).buildAndExpand( taskId );
				response.addHeader( HttpHeaders.LOCATION, uriComponents.toUri().toString() );
				response.setStatus( HttpServletResponse.SC_SEE_OTHER );
			} 
			else
				response.setStatus( HttpServletResponse.SC_NO_CONTENT );
	
			// The client is deregistered once this poll is answered, so it counts as active only
			// while it waits.
			remoteClientsRegistry.removeActiveRemoteClient( client );
		} catch ( UnsupportedOperationException e ) {
			// An UnsupportedOperationException from the registry is reported to the client as 400
			// with its message.
			response.sendError( 400, e.getMessage() );
		}
	}

	@RequestMapping( value = "/remote-gate/{taskId}", method = RequestMethod.GET, produces = "application/json;charset=UTF-8" )
	@ApiOperation( value = "endpoint to get task details", nickname = "getTask", notes = "path is given through Location header of /remote-gate response" )
	@ApiResponses({
		@ApiResponse( code = 200, message = "Ok" ),
		@ApiResponse( code = 404, message = "Not Found" )
	})
	@ResponseBody 
	public RemoteTask getTask( HttpServletRequest request, HttpServletResponse response, @PathVariable( "taskId" ) String taskId ) throws IOException {
		// A null task means the id is unknown to this tenant's registry, which maps to 404.
		RemoteTask task = getRemoteClientsRegistry( request ).getTask( taskId );
		if ( task != null )
			return task;
		else
			response.sendError( 404 );
		// Returned only after the 404 has been sent, so no body is written.
		return null;
	}
	
	@RequestMapping( value = "/remote-gate/{taskId}", method = RequestMethod.POST, consumes = "application/json;charset=UTF-8" )
	@ApiOperation( value = "endpoint to post task result", nickname = "setTaskResult", notes = "path wass given through Location header of /remote-gate endpoint; POST method follows GET that was used before to retrieve the task details" )
	@ApiResponses({
		@ApiResponse( code = 204, message = "No Content" ),
		@ApiResponse( code = 404, message = "Not Found" )
	})
	public void setTaskResult( HttpServletRequest request, HttpServletResponse response, @PathVariable("taskId") String taskId, @RequestBody RemoteTaskResult taskResult ) throws IOException {
		try {
			// Success answers 204; an UnsupportedOperationException from the registry, for example
			// for an unknown id, is reported as 404.
			getRemoteClientsRegistry( request ).setTaskResult( taskId, taskResult );
			response.setStatus( HttpServletResponse.SC_NO_CONTENT );
		} catch ( UnsupportedOperationException e ) {
			response.sendError( 404, e.getMessage() );
		}
	}
}
