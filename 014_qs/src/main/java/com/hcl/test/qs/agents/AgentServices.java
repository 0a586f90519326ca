package com.hcl.test.qs.agents;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.IDeserializer;
import com.hcl.test.serialization.ISerializer;
import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.Serialize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Set of services to interact with Agent REST points provided by the server. 
 * 
 */
public class AgentServices {
	/**
	 * Created at construction, so it opens <tmpdir>/<user.name>/agentservices.log for append even
	 * while debug is off; nothing is written until debug is enabled.
	 */
	private EasyLog logger = new EasyLog("agentservices", true, true);
	private boolean debug = false;

	private final ServerInstance serverInstance;
	private static final ISerializer AGENT_RESOURCE_SERIALIZER = Serialize.serializer(Format.JSON, AgentResource.class);
	private static final IDeserializer AGENT_RESOURCE_DESERIALIZER = Serialize.deserializer(Format.JSON, AgentResource.class);
	private static final IDeserializer AGENTS_DESERIALIZER = Serialize.deserializer(Format.JSON, AgentList.class);
	
	private static final String AGENTS_QUERY = "rest/agents/";
	
	public AgentServices(ServerInstance si) {
		this.serverInstance = si;
	}
	
    
    /**
     * Gets QS Agent resource for a single Agent.
     * @param agentId - id of agent to get
     * @return AgentResource if success (200), null otherwise
     * 
     * @throws IOException
     */
	public AgentResource getAgentResource(String agentId) throws IOException {
		AgentResource as = null;
		
		// The id is appended as given, e.g. "42" gives "rest/agents/42"; null gives
		// "rest/agents/null".
		String req = new StringBuilder(AGENTS_QUERY).append(agentId).toString();

		IServerResponse sr = serverInstance.createRequest(req)
				.method("GET")
				.accept("application/json").send();

		log(new StringBuilder("getAgentResource() sc=").append(sr.getResponseCode()).toString());

		// Any status other than 200 returns null without an exception, so callers cannot tell 404
		// from other failures.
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
	 * @return list of AgentResource if success (200), null otherwise
	 * @throws IOException
	 * @throws InvalidContentException
	 * @throws UnauthorizedException
	 */
	public List<AgentResource> getAgentResourceList() throws IOException, InvalidContentException,
			UnauthorizedException {
		List<AgentResource> agentList = null;

		// Gives "rest/agents/?all=true".
		String req = new StringBuilder(AGENTS_QUERY).append("?all=true").toString();

		IServerResponse sr = serverInstance.createRequest(req).method("GET")
				.accept("application/json").send();

		log(new StringBuilder("getAgentResourceList() sc=").append(sr.getResponseCode()).toString());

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
     * @param agentResource - the agent resource to create
     * @return IServerResponse to the request
     * @throws IOException
     */
	public IServerResponse createAgentResource(Object agentResource) throws IOException {
		IServerResponse sr = serverInstance
				.createRequest(AGENTS_QUERY)
				.method("POST")
				.contentType("application/json")
				.bufferedContent(os -> {
					AGENT_RESOURCE_SERIALIZER.write(agentResource, os, false);
				}).send();

		sr.getHeaderField("Location");

		log(new StringBuilder("createAgentResource() sc=").append(sr.getResponseCode()).toString());

		return sr;
	}
    
    /**
     * Deletes QS Agent with the specified agentId.
     * @param agentId - id of the agent to delete
     * @return IServerResponse to the request, null if agentId is null or empty
     * @throws IOException
     */
	public IServerResponse deleteAgentResource(String agentId) throws IOException {
		// Returns before any request, so a DELETE is never sent to the bare "rest/agents/" path.
		if (agentId == null || agentId.isEmpty()) {
			return null;
		}
		String req = new StringBuilder(AGENTS_QUERY).append(agentId).toString();
		IServerResponse sr = serverInstance.createRequest(req)
				.method("DELETE").send();

		log(new StringBuilder("deleteAgentResource() sc=").append(sr.getResponseCode()).toString());
		return sr;
	}

    
    /**
     * Update QS Agent with the specified agentResource.
     * @param agentResource - A QSAgentResource instance to use for update
     * @return IServerResponse to the request
     * @throws IOException
     */
	public IServerResponse updateAgentResource(Object agentResource) throws IOException {
		// Sent to the bare collection path with no id appended, unlike the team-space update.
		IServerResponse sr = serverInstance
				.createRequest(AGENTS_QUERY)
				.method("PUT")
				.contentType("application/json")
				.bufferedContent(os -> {
					AGENT_RESOURCE_SERIALIZER.write(agentResource, os, false);
				}).send();

		log(new StringBuilder("updateAgentResource() sc=").append(sr.getResponseCode()).toString());

		return sr;
	}
	
	/**
	 * Each call with true replaces the logger with a fresh one; false only silences log() and
	 * leaves the current writer open.
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
		if (this.debug) {
			logger.close();
			logger = new EasyLog("agentservices", true, true);
		}
	}
	
	private void log(String msg) {
		if (debug) {
			logger.log(msg);
		}
	}
	
	private void log(Throwable t) {
		if (debug) {
			logger.log(t);
		}
	}
	
	/**
	 * Writes timestamped lines tagged with the thread name through an auto-flushing writer. If the
	 * file cannot be opened, the failure is swallowed, pw stays null and file output is skipped.
	 */
	private class EasyLog {
		private PrintWriter pw;
		/**
		 * SimpleDateFormat is not thread-safe; the synchronized log methods make sure one thread
		 * uses it at a time.
		 */
		private SimpleDateFormat df = new SimpleDateFormat("MMM dd HH:mm:ss.SSS ");
		private boolean out = false;
		
		public EasyLog(String dir, String file) {
			String sep = System.getProperty("file.separator");
			// Ensures exactly one separator before the file name, e.g. "logs" gives "logs/app.log"
			// on Unix.
			if (!dir.endsWith(sep)) {
				dir = dir + sep;
			}
			try {
				pw = new PrintWriter(new FileWriter(dir + file, false),
						true);
			} catch (Exception e) {
			}
		}

		public EasyLog(String logName, boolean uniqueUser,
				boolean append) {
			String sep = System.getProperty("file.separator");
			String tmpDir = System.getProperty("java.io.tmpdir");
			if (!tmpDir.endsWith(sep))
				tmpDir = tmpDir + sep;
			// Puts each user's log in its own subdirectory; mkdir creates only that last level and
			// its result is not checked.
			if (uniqueUser)
				tmpDir = tmpDir + System.getProperty("user.name") + sep;
			File logDir = new File(tmpDir);
			logDir.mkdir();
			try {
				pw = new PrintWriter(new FileWriter(tmpDir + logName
						+ ".log", append), true);
			} catch (Exception e) {
			}
		}

		public EasyLog(String logName, boolean uniqueUser) {
			this(logName, uniqueUser, false);
		}

		public EasyLog(String logName) {
			this(logName, false, false);
		}

		public synchronized void log(String msg) {
			if (pw != null) {
				Calendar cal = Calendar.getInstance();
				pw.println(df.format(cal.getTime()) + msg + " <"
						+ Thread.currentThread().getName() + ">");
			}
			// Nothing in this class sets out to true, so the console echo never runs.
			if (out)
				System.out.println(msg);
		}

		public synchronized void log(Throwable t) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole stack trace becomes one log message.
			t.printStackTrace(new PrintWriter(baos, true));
			log(baos.toString());
			if (pw != null) {
				pw.flush();
			}
		}

		public synchronized void close() {
			if (pw != null) {
				pw.close();
			}
			pw = null;
		}

	}
}
