/*
 * Serves three GET endpoints that tie an HTTP session to a tenant for an invitee, delegating the
 * session work to the shared MultiTenantFilter bean. Entering and forgetting both end by
 * redirecting the browser to the application's context root, so the next page loads with the
 * updated session. A third endpoint returns the session's tenant-name attribute as plain text.
 */
package com.hcl.test.multitenant.controller;

import com.hcl.test.multitenant.MultiTenantFilter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@Controller
@ApiIgnore
public class MultiTenantController {
	
	private static Log log = LogFactory.getLog(MultiTenantController.class);

	public static final String INVITEE_ENTER_ENDPOINT_START = "/invitee-enter/";
	private static final String INVITEE_ENTER_ENDPOINT = INVITEE_ENTER_ENDPOINT_START+"{tenantId}";
	private static final String INVITEE_FORGET_ENDPOINT = "/invitee-forget";

	private static final String TENANT_NAME_ENDPOINT= "/tenant-name";

	@Autowired
	private MultiTenantFilter multiTenantFilter;

	@RequestMapping(value = INVITEE_ENTER_ENDPOINT, method = RequestMethod.GET)
	public void invitee(HttpServletRequest request, HttpServletResponse response, HttpSession session,
			@PathVariable String tenantId) throws IOException {
		// When the filter returns false, only a warning is logged and the redirect below still
		// runs, so an unknown tenant id gives the client no error response.
		if (!multiTenantFilter.setupInviteeSessionIfPossible(session, tenantId)) {
			// The log line names only the endpoint prefix, not the received tenant id.
			log.warn("Unknown tenantId received in " + INVITEE_ENTER_ENDPOINT_START);
		}
		response.sendRedirect(request.getContextPath());
	}

	@RequestMapping(value = INVITEE_FORGET_ENDPOINT, method = RequestMethod.GET)
	public void forget(HttpServletRequest request, HttpServletResponse response, HttpSession session)
			throws IOException {
		multiTenantFilter.forgetInviteeSession(session);
		response.sendRedirect(request.getContextPath());

	}

	@RequestMapping(value = TENANT_NAME_ENDPOINT, method = RequestMethod.GET, produces = "text/plain")
	public @ResponseBody
	String getTenantName(HttpSession session)
			throws IOException {
		// With no tenant-name attribute the body is an empty string rather than null.
		if(session.getAttribute("tenant-name")!=null)
			return session.getAttribute("tenant-name").toString();
		else
			return "";

	}
}
