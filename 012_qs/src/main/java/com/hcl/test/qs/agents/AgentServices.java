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
 * REST client for the agents endpoint of one server. Failures reach callers as IOException. Debug
 * output is written only after setDebug(true).
 */
public class AgentServices {
	/**
	 * Built when debug is enabled, so no log folder or file is created while debug is off.
	 */
	private EasyLog logger = null;
	private boolean debug = false;
    private final ServerInstance serverInstance;

	/**
	 * Shared across instances and threads; built once per class for the JSON format.
	 */
	private static final ISerializer AGENT_RESOURCE_SERIALIZER = Serialize.serializer(Format.JSON, AgentResource.class);
	private static final IDeserializer AGENT_RESOURCE_DESERIALIZER = Serialize.deserializer(Format.JSON, AgentResource.class);
	private static final IDeserializer AGENTS_DESERIALIZER = Serialize.deserializer(Format.JSON, AgentList.class);

    /**
     * Relative to the server URL. The id or query is appended as is, so id "a1" gives
     * rest/agents/a1.
     */
    private static final String AGENTS_QUERY = "rest/agents/";
    public AgentServices(ServerInstance serverInstance) {
        this.serverInstance = serverInstance;
    }

    /**
     * @param id agentId
     * @return AgentResource json object
     * @throws IOException
     */
    public AgentResource  getAgentResource(String id) throws IOException
    {
        AgentResource agentResource = null;
        IServerResponse resp =
            serverInstance
                .createRequest(AGENTS_QUERY + id)
                .method("GET")
                .accept("application/json")
                .send();
        log("getAgentResource() sc=" + resp.getResponseCode());
        // Any status other than 200 is not read, and the method returns null.
        if (resp.getResponseCode() == 200) {
            try {
                try (InputStream is = resp.getInputStream()) {
                    agentResource = AGENT_RESOURCE_DESERIALIZER.read(is, "AgentResource");
                }
            } catch (IOException e) {
            	log(e);
                throw e;
            } catch (Exception e) {
            	log(e);
                throw new IOException("Unexpected response from server", e);
            }
        }

        return agentResource;
    }

    /**
     * @return list of all agent resources
     * @throws UnauthorizedException
     * @throws InvalidContentException
     * @throws IOException
     */
    public List<AgentResource>  getAgentResourceList() throws IOException,
                                                     InvalidContentException,
                                                     UnauthorizedException
    {
        List<AgentResource> agentList = null;
        IServerResponse resp =
            serverInstance
                .createRequest(AGENTS_QUERY+"?all=true")
                .method("GET")
                .accept("application/json")
                .send();
        log("getAgentResourceList() sc=" + resp.getResponseCode());
        // Only 200 is parsed and 401 throws below; any other status returns null.
        if (resp.getResponseCode() == 200) {
                try (InputStream is = resp.getInputStream()) {
                    AgentList list = AGENTS_DESERIALIZER.read(is, "AgentList");
                    agentList = list.agentList;
                }
        }
        if(resp.getResponseCode() == 401) {
            throw new UnauthorizedException("401 Unauthorized");
        }

        return agentList;
    }

    /**
	 * @param agentResource
	 *            the agent resource to create.
	 * @return the server response
	 * @throws IOException
	 */
	public IServerResponse createAgentResource(Object agentResource) throws IOException {
        // Uses the AgentResource serializer, so the argument is expected to be an AgentResource.
        // The body is written when the request is sent.
        IServerResponse response =
            serverInstance
                .createRequest(AGENTS_QUERY)
                .method("POST")
                .contentType("application/json")
                .content(os -> AGENT_RESOURCE_SERIALIZER.write(agentResource, os, false))
                .send();
		response.getHeaderField("Location");
		log("createAgentResource() sc=" + response.getResponseCode());
		return response;
	}

    /**
     * @param agentResource
     *            the agent resource to update.
     * @return the server response
     * @throws IOException
     */
    public IServerResponse updateAgentResource(Object agentResource) throws IOException {
        // Goes to the collection URL with no id, so the body alone identifies the agent.
        IServerResponse response =
            serverInstance
                .createRequest(AGENTS_QUERY)
                .method("PUT")
                .contentType("application/json")
                .content(os -> AGENT_RESOURCE_SERIALIZER.write(agentResource, os, false))
                .send();
        log("updateAgentResource() sc=" + response.getResponseCode());
        return response;
    }

 
	
	/**
	 * Enabling debug replaces the logger, reopening the same file and clearing its earlier
	 * content.
	 */
	public void setDebug(boolean b) {
		debug = b;
		if (debug) {
			if (logger != null)
				logger.close();
			logger = new EasyLog("agentservices", true, false);
		}
	}
	
	/**
	 * Messages are dropped while debug is off.
	 */
	private void log(String s) {
		if (debug)
			logger.log(s);
	}
	
	private void log(Throwable t) {
		if (debug)
			logger.log(t);
	}
	
	/**
	 * Minimal file logger. If the file cannot be opened, pw stays null and lines are skipped.
	 */
	private class EasyLog
	{
		private PrintWriter pw;
		/**
		 * SimpleDateFormat is not thread-safe; it is used only inside synchronized methods.
		 */
		private SimpleDateFormat df = new SimpleDateFormat("MMM dd HH:mm:ss.SSS ");
		private boolean out = false;


		/**
		 * Create and open a log file in the specified directory.  If the
		 * directory name doesn't end in the file separator it will be added,
		 * then the file name will be added.
		 * 
		 * @param dir the directory in which to place the log file
		 * @param file the name of the log file
		 */
		public EasyLog(String dir, String file)
		{
			// A separator is added only when missing: "/tmp" becomes "/tmp/", "/tmp/" is kept.
			String fs = System.getProperty("file.separator");
			if (!dir.endsWith(fs))
				dir += fs;
			try {
				pw = new PrintWriter(new FileWriter(dir + file, false), true);
			}
			catch (Exception e) {
			}
		}
		
		public EasyLog(String file, boolean user, boolean append)
		{
			String fs = System.getProperty("file.separator");
			String dir = System.getProperty("java.io.tmpdir");
			if (!dir.endsWith(fs))
				dir += fs;
			if (user){
				// With user set the file goes in a per-user subfolder, e.g.
				// tmpdir/username/agentservices.log.
				dir += System.getProperty("user.name") + fs;
			}

			(new File(dir)).mkdir();
			// mkdir creates only the last folder and its result is ignored; opening fails quietly
			// if the folder is absent.
			try {
				// The file is always opened for overwrite, whatever append holds.
				pw = new PrintWriter(new FileWriter(dir + file + ".log", false), true);
			}
			catch (Exception e) {
			}				
		}
		
		public EasyLog(String file, boolean user)
		{
			this(file, user, false);
		}
		
		public EasyLog(String file){
			this(file,false, false);
		}

		/**
		 * Log the specified message.
		 * 
		 * @param s the message to log
		 */
		public synchronized void log(String s)
		{
			if (pw != null) {
				Calendar cal = Calendar.getInstance();
				// Each line holds a timestamp, the message, then the thread name in angle
				// brackets.
				pw.println(df.format(cal.getTime()) + s + " <" + Thread.currentThread().getName() + ">");
			}
			if (out)
				System.out.println(s);
		}

		/**
		 * Log the specified Throwable.
		 * 
		 * @param t the Throwable to log.
		 */
		public synchronized void log(Throwable t)
		{
		    // The whole trace goes through log(String), so it gets one timestamp and thread
		    // suffix. The nested call reenters the same monitor.
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    t.printStackTrace(new PrintWriter(baos, true));
			log(baos.toString());
			if (pw != null)
				pw.flush();
		}
		
		public synchronized void close()
		{
			if (pw != null)
				pw.close();
			pw = null;
		}
	}
}
