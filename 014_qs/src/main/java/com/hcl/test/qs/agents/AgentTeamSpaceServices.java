package com.hcl.test.qs.agents;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.IDeserializer;
import com.hcl.test.serialization.ISerializer;
import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.Serialize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Set of services to interact with Agent REST points of a team space provided by the server. 
 * 
 */
public class AgentTeamSpaceServices {

	/**
	 * Null means logging is off. A writer passed in stays owned by the caller and is never closed
	 * here.
	 */
	private PrintWriter pw = null;
	private final ServerInstance serverInstance;
	private static final ISerializer AGENT_RESOURCE_SERIALIZER = Serialize.serializer(Format.JSON, AgentResource.class);
	private static final IDeserializer AGENT_RESOURCE_DESERIALIZER = Serialize.deserializer(Format.JSON, AgentResource.class);
	private static final IDeserializer AGENTS_DESERIALIZER = Serialize.deserializer(Format.JSON, AgentList.class);

	/**
	 * %s is the team-space slug, e.g. "dev" gives "rest/spaces/dev/agents/".
	 */
	private static final String AGENTS_QUERY = "rest/spaces/%s/agents/";
	private static final String SPACES_QUERY = "rest/spaces/%s/";

	private SimpleDateFormat df = new SimpleDateFormat("MMM dd HH:mm:ss.SSS ");

	public AgentTeamSpaceServices(ServerInstance si, PrintWriter aPw) {
		this.serverInstance = si;
		this.pw = aPw;
	}

	public AgentTeamSpaceServices(ServerInstance si) {
		this.serverInstance = si;
	}


	/**
	 * Gets the resource of a team space.
	 *
	 * @param aSlug - id of team space to get
	 * @return response body if success (200), empty string otherwise
	 * @throws IOException
	 */
	public String getSpaceResource(String aSlug) 
			throws IOException {

		StringBuilder textBuilder = new StringBuilder();
		// The slug is inserted as given; null gives "rest/spaces/null/".
		final String uriStr = String.format(SPACES_QUERY , aSlug);


		IServerResponse sr = serverInstance.createRequest(uriStr).method("GET").accept("application/json").send();

		log("GET /" + uriStr + " sc=" + sr.getResponseCode());

		// Any status other than 200 returns an empty string, never null.
		if (sr.getResponseCode() == 200) {

			try (InputStream inputStream = sr.getInputStream();
					// The body is decoded as UTF-8 and copied one char at a time.
					Reader reader = new BufferedReader(
							new InputStreamReader(inputStream, Charset.forName(StandardCharsets.UTF_8.name())))) {
				int c = 0;
				while ((c = reader.read()) != -1) {
					textBuilder.append((char) c);
				}
			}
		}

		return textBuilder.toString();
	}


	/**
	 * Gets QS Agent resource for a single Agent.
	 * @param aSlug - id of team space to get
	 * @param agentId- id of agent to get
	 * @return AgentResource if success (200), null otherwise
	 * @throws IOException
	 */
	public AgentResource getAgentResource(String aSlug, String agentId) 
			throws IOException {

		AgentResource as = null;
		// build the query, add the agentId to the agentRest URI
		String uriStr = String.format(AGENTS_QUERY , aSlug);
		// The id is appended after the trailing slash, e.g. "rest/spaces/dev/agents/42".
		String req = new StringBuilder(uriStr).append(agentId).toString();

		IServerResponse sr = serverInstance.createRequest(req).method("GET").accept("application/json").send();

		log("GET /" + req + " sc=" + sr.getResponseCode());

		if (sr.getResponseCode() == 200) {
			try (InputStream is = sr.getInputStream();) {
				as = AGENT_RESOURCE_DESERIALIZER.read(is, "AgentResource");
			} catch (IOException ex) {
				log(ex);
				throw ex;
			} catch (Exception ex) {
				// Any non-IO failure while parsing is wrapped, so callers only ever handle
				// IOException.
				log(ex);
				throw new IOException("Unexpected response from server", ex);
			}
		}

		return as;
	}

	/**
	 * Gets QS Agent list for all users.
	 *
	 * @param aSlug
	 *            - id of team space
	 * @return list of AgentResource if success (200), null otherwise
	 * @throws IOException
	 * @throws InvalidContentException
	 * @throws UnauthorizedException
	 */
	public List<AgentResource> getAgentResourceList(String aSlug) 
			throws IOException, InvalidContentException, UnauthorizedException {

		// "?all=true" asks for every user's agents; the empty suffix in the current-user variant
		// omits it.
		return getAgentResourceListInternal(aSlug,"?all=true");

	}

	/**
	 * Gets QS Agent list for the current user.
	 *
	 * @param aSlug
	 *            - id of team space
	 * @return list of AgentResource if success (200), null otherwise
	 * @throws IOException
	 * @throws InvalidContentException
	 * @throws UnauthorizedException
	 */
	public List<AgentResource> getCurrentUsersAgentResourceList(String aSlug) 
			throws IOException, InvalidContentException, UnauthorizedException {


		return getAgentResourceListInternal(aSlug,"");

	}

	/**
	 * Gets QS Agent list, using the given query params.
	 *
	 * @param aSlug
	 *            - id of team space
	 * @param appendQp
	 *            - query params appended to the agents URI
	 * @return list of AgentResource if success (200), null otherwise
	 * @throws IOException
	 * @throws InvalidContentException
	 * @throws UnauthorizedException
	 */
	private List<AgentResource> getAgentResourceListInternal(String aSlug, String appendQp) throws 
	IOException,
	InvalidContentException,
	UnauthorizedException {

		List<AgentResource> agentList = null;

		String uriStr = String.format(AGENTS_QUERY , aSlug);
		// build the query, add the appended query params to the agentRest URI
		String req = new StringBuilder(uriStr).append(appendQp).toString();

		IServerResponse sr = serverInstance.createRequest(req)
				.method("GET")
				.accept("application/json").send();

		log("GET /" + req + " sc=" + sr.getResponseCode());

		// Only 200 yields a list; 401 throws below; every other status returns null.
		if (sr.getResponseCode() == 200) {
			try (InputStream is = sr.getInputStream()) {
				AgentList list = AGENTS_DESERIALIZER.read(is, "AgentList");
				agentList = list.agentList;
			}
		}

		// now check for unauthorized, after deserializing agent list if possible
		if (sr.getResponseCode() == 401) {
			throw new UnauthorizedException("401 Unauthorized");
		}

		return agentList;
	}

	/**
	 * Creates QS Agent with the proposed parameters.
	 * @param aSlug - id of team space
	 * @param agentResource - the agent resource to create
	 * @return IServerResponse to the request
	 * @throws IOException
	 */
	public IServerResponse createAgentResource(String aSlug, Object agentResource) 
			throws IOException {

		String uriStr = String.format(AGENTS_QUERY , aSlug);

		IServerResponse sr = serverInstance.createRequest(uriStr)
				.method("POST")
				.contentType("application/json")
				.bufferedContent( os -> {
					AGENT_RESOURCE_SERIALIZER.write(agentResource, os, false);
				})
				.send();

		@SuppressWarnings("unused")
		String location = sr.getHeaderField("Location");

		log("POST /" + uriStr + " sc=" + sr.getResponseCode());

		return sr;
	}

	/**
	 * Deletes QS Agent with the specified agentId.
	 * @param aSlug - id of team space
	 * @param agentId - id of the agent to delete
	 * @return IServerResponse to the request, null if agentId is null or empty
	 * @throws IOException
	 */
	public IServerResponse deleteAgentResource(String aSlug, String agentId) 
			throws IOException {

		// Returns before any request, so a DELETE is never sent to the bare collection path.
		if (agentId == null || agentId.isEmpty()) {
			return null;
		}

		String uriStr = String.format(AGENTS_QUERY , aSlug);

		String req = new StringBuilder(uriStr).append(agentId).toString();
		IServerResponse sr = serverInstance.createRequest(req)
				.method("DELETE").send();

		log("DELETE /" + req + " sc=" + sr.getResponseCode());
		return sr;
	}


	/**
	 * Update QS Agent with the specified agentResource.
	 * @param aSlug - id of team space
	 * @param agentId - id of the agent to update
	 * @param agentResource - A QSAgentResource instance to use for update
	 * @return IServerResponse to the request
	 * @throws IOException
	 */
	public IServerResponse updateAgentResource(String aSlug, String agentId, Object agentResource)
			throws IOException {

		String uriStr = String.format(AGENTS_QUERY , aSlug);

		// The id is not checked here; null gives "rest/spaces/<slug>/agents/null".
		String req = new StringBuilder(uriStr).append(agentId).toString();

		IServerResponse sr = serverInstance
				.createRequest(req)
				.method("PUT")
				.contentType("application/json")
				.bufferedContent(os -> {
					AGENT_RESOURCE_SERIALIZER.write(agentResource, os, false);
				}).send();

		log("PUT /" + req + " sc=" + sr.getResponseCode());
		return sr;
	}


	/**
	 * Example line: "Jan 05 13:04:05.123 GET /rest/spaces/dev/agents/ sc=200 <main>".
	 */
	private void log(String msg) {
		if (pw != null) {
			Calendar cal = Calendar.getInstance();
			pw.println(df.format(cal.getTime()) + msg + " <"
					+ Thread.currentThread().getName() + ">");
		}

	}

	/**
	 * Logs only the message, with no stack trace; a null message prints as "null".
	 */
	private void log(Throwable t) {
		log(t.getLocalizedMessage());
	}



}
