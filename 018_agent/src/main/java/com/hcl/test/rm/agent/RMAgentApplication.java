/*
 * Runs a command-line agent that reads its options, keeps a lasting agent id in the user's home
 * folder, and advertises the locally registered data collector ids to a service through a
 * long-polling task gatherer. readArgs must run first, because it fills gathererSettings and the
 * TLS and upgrade flags that createRequestFactory, checkForUpgrade and executeAutoUpgradeCommand
 * read later. run builds one RestTemplate, which the gatherer and the upgrade check share. During
 * the loop, checkForUpgrade compares the jar name the service advertises with the running jar's
 * name. When they differ and auto-upgrade is on, it places the new jar beside the current one and
 * then either exits with code 9 or starts a configured command.
 */
package com.hcl.test.rm.agent;

import com.hcl.test.hostname.HostnameTools;
import com.hcl.test.remote.client.callable.tools.RemoteClientCallableFactory;
import com.hcl.test.remote.client.gatherer.RemoteTaskGatherer;
import com.hcl.test.remote.client.gatherer.RemoteTaskGathererSettings;
import com.hcl.test.remote.client.http.tools.RemoteClientHttpsException;
import com.hcl.test.remote.client.http.tools.TrustingRemoteClientHttpsRequestFactory;
import com.hcl.test.remote.client.rest.RemoteClientNotFoundException;
import com.hcl.test.remote.shared.RemoteDefinitions;
import com.hcl.test.rm.agent.nls.RMAgentNLSMessages;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.remote.agent.RMAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationHome;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Spring Boot calls run once with the parsed command line; option values use the "--key=value"
 * form.
 */
@SpringBootApplication
public class RMAgentApplication implements ApplicationRunner {
	private static final String SERVICE_URL_CLI_ARG = "serviceUrl";
	private static final String TENANT_HEADER_CLI_ARG = "tenantHeader";
	private static final String TENANT_ID_CLI_ARG = "tenantId";
	private static final String TRUST_SERVICE_CERTIFICATE = "trustServiceCertificate";
	private static final String DO_NOT_VERIFY_SERVICE_HOSTNAME = "doNotVerifyServiceHostname";
	private static final String AUTO_UPGRADE_DOWNLOAD_THEN = "autoUpgradeDownloadThen";
	/**
	 * Value of autoUpgradeDownloadThen that makes the agent exit with code 9 once the new jar is
	 * in place.
	 */
	private static final String AUTO_UPGRADE_THEN_FAIL = "exitFailure";
	/**
	 * Prefix of the autoUpgradeDownloadThen value; the rest is a command whose arguments are
	 * separated by commas.
	 */
	private static final String AUTO_UPGRADE_THEN_EXEC = "execute:";
	
	
	// Latent CLI arguments, hidden from the usage message. Don't use them in production.
	private static final boolean showTenantOptions = false;
	
	private static Log log = LogFactory.getLog(RMAgentApplication.class);

	@Autowired
	private RMDataCollectorsRegistry localDataCollectorsRegistry;

	@Autowired
	private RemoteClientCallableFactory  	 callableFactory;
	/**
	 * Created by readArgs; holds the service URL and, when both tenant options are given, the
	 * tenant header and id.
	 */
	private RemoteTaskGathererSettings  	 gathererSettings;
	private boolean trustServiceCertificate;
	private boolean doNotVerifyServiceHostname;
	/**
	 * Null until run builds it; checkForUpgrade and downloadAgentJarFile use it, so they work only
	 * after run has set it.
	 */
	private RestTemplate  restTemplate;
	/**
	 * True when autoUpgradeDownloadThen is present; then exactly one of autoUpgradeThenFail or a
	 * non-empty autoUpgradeThenExec is set, or readArgs has already exited.
	 */
	private boolean autoUpgradeDownload;
	private boolean autoUpgradeThenFail;
	private String autoUpgradeThenExec;

    /* (non-Javadoc)
     * @see org.springframework.boot.ApplicationRunner#run(org.springframework.boot.ApplicationArguments)
     */
    @Override
    public void run (final ApplicationArguments args) throws Exception {
		// Extract and check application arguments
		readArgs (args);
		
		// May end the process with code 1 if the home folder or the id file cannot be used.
		String agentId = readOrSetAgentId();
		
		// register data collectors
		final RMDataCollectorsRegistry.DataCollectorsHelper helper = this.localDataCollectorsRegistry.getDataCollectorsRequestHelper();
		// These ids go both to the agent sent to the service and into the start message.
		final List<String> dataCollectorIds = helper.getDataCollectorIds();
		
		final RMAgent  agent = new RMAgent();

		agent.setId(agentId);
		agent.setSupportedDataCollectorIds(dataCollectorIds);
		// Picks plain HTTP or the HTTPS factory that honours the two TLS relaxation flags, based
		// on the URL scheme.
		ClientHttpRequestFactory  cxFactory = createRequestFactory(this.gathererSettings.getServiceBaseUrl());
		// Connect timeout is 2 s. The read timeout is the long-polling timeout plus 1 s, so a poll
		// the server holds until its own timeout still answers before the client gives up. For
		// example, 30000 ms gives 31000 ms.
		this.restTemplate = new RestTemplateBuilder()
		.setConnectTimeout(2000)
		.setReadTimeout((int) RemoteDefinitions.getInstance().LONG_POLLING_TIMEOUT_MILLIS+1000)
		.requestFactory(cxFactory)
		.build();
		// The gatherer receives the same RestTemplate, so its timeouts and TLS settings also apply
		// to task polling.
		final RemoteTaskGatherer gatherer = new RemoteTaskGatherer(this.gathererSettings, agent, this.callableFactory,this.restTemplate);
		
		// display a shutdown message
		Runtime.getRuntime().addShutdownHook(new Thread() { 
		    public void run() {
		    	RMAgentApplication.log.info(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("AGENT_STOPPED", Locale.getDefault()));
		    }
		});
		
		// Hands the gatherer a start-message callback, the upgrade check and a second message;
		// RemoteTaskGatherer decides when each is used.
		try {
			// start the long loop
			gatherer.loop(() -> {log.info(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("STARTING_MESSAGE", Locale.getDefault(),HostnameTools.getHostname(), this.gathererSettings.getServiceBaseUrl(), dataCollectorIds));},
						  () -> {checkForUpgrade();},
						  System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("STARTING_MESSAGE2", Locale.getDefault()));
		} catch(RemoteClientHttpsException e) {
			// Each HTTPS failure kind maps to a message, and two of them name the command-line
			// option that would relax the check.
			switch(e.getExceptionDetails()) {
				case HTTPS_EXPECTED:
					log.error(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("ERROR_HTTPS_EXPECTED", Locale.getDefault()));
					break;
				case HTTPS_CERTIFICATE_ISSUE:
					log.error(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("ERROR_CERTIFICATE_ISSUE", Locale.getDefault(),"--"+TRUST_SERVICE_CERTIFICATE));
					break;
				case HTTPS_HOSTNAME_NOT_VERIFIED:
					log.error(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("ERROR_HOSTNAME_NOT_VERIFIED",Locale.getDefault(),"--"+DO_NOT_VERIFY_SERVICE_HOSTNAME));
					break;
				case HTTPS_KEY_MANAGEMENT_EXCEPTION:
					// For key-management failures, only the underlying cause's message is logged.
					log.error(e.getCause().getMessage());
					break;
			}	
			System.exit(1);
		} catch(RemoteClientNotFoundException e) {
			// Reports the base URL the server reported as not found, then exits with code 1.
			log.error(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("ERROR_NOT_FOUND", Locale.getDefault(), e.getServerBaseUrl()));
			System.exit(1);
		}
    }
    
  private ClientHttpRequestFactory createRequestFactory(String serviceBaseUrl) {
	  	String protocol = serviceBaseUrl.substring(0,serviceBaseUrl.indexOf(':'));

		switch (protocol) {
		case "http":
			return new SimpleClientHttpRequestFactory();

		case "https":
			return new TrustingRemoteClientHttpsRequestFactory(doNotVerifyServiceHostname,trustServiceCertificate);
		}
		// protocol already validated by readArgs, should never happen
		return null;
	}

	private void checkForUpgrade() {	
		// A HEAD request, so only the headers of /agent-jar are read and no jar body is sent.
		final HttpHeaders httpHeaders = this.restTemplate.headForHeaders(this.gathererSettings.getServiceBaseUrl()+ "/agent-jar");
 
		if (httpHeaders != null ) {
			List<String> values = httpHeaders.get("Content-Disposition");
			// A missing or empty Content-Disposition header means there is nothing to compare, and
			// the check ends quietly.
			if (values != null && values.size() > 0 ) {
				String contentDisposition = values.get(0);
				
				// Extracts the file name, with or without quotes, case-insensitively. For example,
				// attachment; filename="agent-2.jar" gives agent-2.jar. If no filename= is
				// present, the whole header value is kept.
				String fileName = contentDisposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1");
				try {
					// Percent-decodes the name as ISO-8859-1; URLDecoder also turns '+' into a
					// space.
					fileName = URLDecoder.decode(fileName, String.valueOf(StandardCharsets.ISO_8859_1));
					// Rejects empty names, names containing a path separator (getName would
					// differ), "." and "..", so the download can only land in the jar's own
					// folder.
					if (fileName.isEmpty() || !fileName.equals(new File(fileName).getName()) || fileName.equals(".") || fileName.equals("..")) {
						log.error(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("AGENT_JAR_FILE_DOWNLOAD_ERROR", Locale.getDefault()));
						return;
					}
					
					// A symbolic link is resolved relative to its own folder, so a launcher link
					// to a versioned jar is compared by the target's name.
					File myFile = getEnclosingJarFile();	
					if (Files.isSymbolicLink(myFile.toPath())) {
						try {
							myFile = myFile.toPath().resolveSibling(Files.readSymbolicLink(myFile.toPath())).toFile();
						} catch (IOException e) {
							log.error(e.getMessage(),e);
							return;	// no file to compare with
						}
					}
					// A differing name is taken to mean the service offers another jar version;
					// equal names end the check.
					if (!fileName.equals(myFile.getName())) {
						if (this.autoUpgradeDownload) {
							log.info(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("NEW_VERSION_OF_AGENT_JAR_FILE_AUTO_UPGRADE_ON", Locale.getDefault()));
							// The new jar is placed in the same folder as the running jar, under
							// the advertised name.
							File newFile = new File(myFile.getParent(),fileName);
							if (!newFile.exists()) {
								log.info(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("AGENT_JAR_FILE_DOWNLOAD", Locale.getDefault(),fileName));
								if (downloadAgentJarFile(newFile)) {
									log.info(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("AGENT_JAR_FILE_DOWNLOAD_SUCCESS", Locale.getDefault()));
								}
								else {
									log.error(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("AGENT_JAR_FILE_DOWNLOAD_ERROR", Locale.getDefault()));
									// Removes any partly written file so a later check does not
									// reuse a broken jar.
									newFile.delete();
									return;
								}
							} else {
								log.info(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("AGENT_JAR_FILE_REUSE", Locale.getDefault(),fileName));
								// An already present jar is not downloaded again; its timestamp is
								// refreshed instead.
								newFile.setLastModified(System.currentTimeMillis()); // mark the file as most recent
							}
							// Exit code 9 lets an outer wrapper tell an upgrade exit apart from
							// the error exit code 1.
							if (this.autoUpgradeThenFail) {
								log.info(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("AUTO_UPGRADE_EXITING", Locale.getDefault()));
								System.exit(9);
							} else {
								log.info(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("AUTO_UPGRADE_EXECUTING", Locale.getDefault()));
								executeAutoUpgradeCommand();
							}
						} else {
							// With auto-upgrade off, the agent only logs that a new version exists
							// and names the option that would enable download.
							log.info(System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("NEW_VERSION_OF_AGENT_JAR_FILE_AUTO_UPGRADE_OFF", Locale.getDefault(),AUTO_UPGRADE_DOWNLOAD_THEN));
						}
					} else {
						// jar files do match, nothing to upgrade
						return;
					}
					
				} catch (UnsupportedEncodingException e) {
					log.error(e.getMessage(),e);
					return;
				}
			}
		}
	}

	/**
	 * Sends a GET to /agent-jar with Accept set to octet-stream and streams the body into newFile.
	 * Any status other than 200, a REST error or an I/O error returns false, and the caller then
	 * deletes the file.
	 */
	private boolean downloadAgentJarFile(File newFile) {
		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_OCTET_STREAM));
		HttpEntity<String> entity = new HttpEntity<>(headers);
		try {
			final ResponseEntity<Resource> responseEntity = this.restTemplate.exchange(this.gathererSettings.getServiceBaseUrl()+ "/agent-jar", HttpMethod.GET, entity, Resource.class);
			if (responseEntity.getStatusCode() != HttpStatus.OK) {
				return false;
			} else {
				// The output file is created before copying, and copyInputStreamToFile closes both
				// streams.
				return copyInputStreamToFile(responseEntity.getBody().getInputStream(), new FileOutputStream(newFile));
			}
		} catch (RestClientException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

    /**
     * Copies in 64 KiB chunks until read returns a value of zero or less. Both streams are closed
     * in finally whatever the outcome; a failed close is only logged and does not change the
     * returned result.
     */
    private static boolean copyInputStreamToFile(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[65536];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException ex) {
        	log.error(ex.getMessage(),ex);
            return false;
        } finally {
        	try {
				in.close();
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			}
        	try {
				out.close();
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			}
        }
    }

	private void executeAutoUpgradeCommand() {
		// Splits the command on commas. For example, "/bin/sh,restart.sh" becomes the program
		// /bin/sh with the argument restart.sh. No shell quoting is applied.
		final ProcessBuilder pb = new ProcessBuilder(this.autoUpgradeThenExec.split(","));
		
		try {
			pb.start();
			// The child process is not waited on; this thread blocks for 60 s and then returns to
			// the caller, which keeps looping.
			Thread.sleep(60000);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(),e);
		}
	}

	// "--<key>=<value> --<key>=... ..."
	private void readArgs(final ApplicationArguments args) {
		// showUsageAndExit never returns, so the code after each call runs only with valid input.
		if (!args.containsOption(SERVICE_URL_CLI_ARG)) {
			showUsageAndExit(RMAgentNLSMessages.instance.getMessage("ERROR_MISSING_MANDATORY_ARGUMENT", Locale.getDefault(), "--"+SERVICE_URL_CLI_ARG));
		}
		
		// If the option is repeated, only its first value is used.
		final String serviceBaseUrl = args.getOptionValues(SERVICE_URL_CLI_ARG).get(0);
		
		try {
			// Parsing checks only the URL syntax and that the scheme is http or https; the host is
			// not contacted here.
			final URL aURL = new URL(serviceBaseUrl);
			switch(aURL.getProtocol()) {
				case "https":
				case "http" : break;
				default : showUsageAndExit(RMAgentNLSMessages.instance.getMessage("ERROR_UNSUPPORTED_PROTOCOL_SERVICE_URL", Locale.getDefault()));
			}
		} catch (MalformedURLException e) {
			showUsageAndExit(RMAgentNLSMessages.instance.getMessage("ERROR_BAD_SERVICE_URL", Locale.getDefault(),"--"+SERVICE_URL_CLI_ARG+"="+serviceBaseUrl));
		}
		
		this.gathererSettings = new RemoteTaskGathererSettings();
		this.gathererSettings.setServiceBaseUrl(serviceBaseUrl);

		// These are presence-only switches; any value given to them is ignored.
		this.trustServiceCertificate = args.containsOption(TRUST_SERVICE_CERTIFICATE);
		this.doNotVerifyServiceHostname = args.containsOption(DO_NOT_VERIFY_SERVICE_HOSTNAME);
		this.autoUpgradeDownload = args.containsOption(AUTO_UPGRADE_DOWNLOAD_THEN);
		if (this.autoUpgradeDownload) {
			List<String> autoOpts = args.getOptionValues(AUTO_UPGRADE_DOWNLOAD_THEN);
			// A bare "--autoUpgradeDownloadThen" without a value yields an empty list and leads to
			// the usage message.
			if (autoOpts.isEmpty()) {
				showUsageAndExit(RMAgentNLSMessages.instance.getMessage("ERROR_WRONG_AUTO_UPGRADE_ARG", Locale.getDefault(),"--"+AUTO_UPGRADE_DOWNLOAD_THEN+"="+AUTO_UPGRADE_THEN_FAIL+"|"+AUTO_UPGRADE_THEN_EXEC+"<command-to-run-split-args-with-commas>"));
			}
			String autoOpt = autoOpts.get(0);
			if (autoOpt.equals(AUTO_UPGRADE_THEN_FAIL)) { // exit with a failure code once the new version is available
				this.autoUpgradeThenFail = true;
			} else if (autoOpt.startsWith(AUTO_UPGRADE_THEN_EXEC)) { // execute command
				// The command text after "execute:" is trimmed, and a value with only blanks is
				// rejected just below.
				this.autoUpgradeThenExec = autoOpt.substring(AUTO_UPGRADE_THEN_EXEC.length()).trim();
				if (this.autoUpgradeThenExec.isEmpty()) {
					showUsageAndExit(RMAgentNLSMessages.instance.getMessage("ERROR_WRONG_AUTO_UPGRADE_ARG", Locale.getDefault(),"--"+AUTO_UPGRADE_DOWNLOAD_THEN+"="+AUTO_UPGRADE_THEN_FAIL+"|"+AUTO_UPGRADE_THEN_EXEC+"<command-to-run-split-args-with-commas>"));
				}
			} else {
				showUsageAndExit(RMAgentNLSMessages.instance.getMessage("ERROR_WRONG_AUTO_UPGRADE_ARG", Locale.getDefault(),"--"+AUTO_UPGRADE_DOWNLOAD_THEN+"="+AUTO_UPGRADE_THEN_FAIL+"|"+AUTO_UPGRADE_THEN_EXEC+"<command-to-run-split-args-with-commas>"));
			}
		}

		// The tenant header and tenant id must be given together; either one alone leads to the
		// usage message. Values are stored only when both are present.
		if (args.containsOption(TENANT_HEADER_CLI_ARG)) {
			if (!args.containsOption(TENANT_ID_CLI_ARG)) {
				showUsageAndExit(RMAgentNLSMessages.instance.getMessage("ERROR_DEPENDING_OPTIONS", Locale.getDefault(), "--"+TENANT_HEADER_CLI_ARG,"--"+TENANT_ID_CLI_ARG));
			}
			
			this.gathererSettings.setTenantHeader(args.getOptionValues(TENANT_HEADER_CLI_ARG).get(0));
			this.gathererSettings.setTenantId(args.getOptionValues(TENANT_ID_CLI_ARG).get(0));
		} else if (args.containsOption(TENANT_ID_CLI_ARG)) {
			if (!args.containsOption(TENANT_HEADER_CLI_ARG)) {
				showUsageAndExit(RMAgentNLSMessages.instance.getMessage("ERROR_DEPENDING_OPTIONS", Locale.getDefault(), "--"+TENANT_ID_CLI_ARG,"--"+TENANT_HEADER_CLI_ARG));
			}
		}
	}

	/**
	 * Logs the given error, then a usage text built from the option constants and the absolute
	 * path of the running jar, and exits with code 1. Tenant options are listed only when
	 * showTenantOptions is true.
	 */
	public void showUsageAndExit(final String messages) {
			log.error(System.lineSeparator()+messages+System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("USAGE_MESSAGE", Locale.getDefault()," java -jar "+getEnclosingJarFile().getAbsolutePath()+" --"+SERVICE_URL_CLI_ARG+"=http[s]://<rm-service-host>:<rm-service-port>/<rm-service-context>"+ " ["+RMAgentNLSMessages.instance.getMessage("OPTIONS_PLACEHOLDER", Locale.getDefault())+"]")+System.lineSeparator()+RMAgentNLSMessages.instance.getMessage("OPTIONS_MESSAGE", Locale.getDefault())+System.lineSeparator()+
					"  --"+TRUST_SERVICE_CERTIFICATE+System.lineSeparator()+
					"  --"+DO_NOT_VERIFY_SERVICE_HOSTNAME+System.lineSeparator()+
					"  --"+AUTO_UPGRADE_DOWNLOAD_THEN+"="+AUTO_UPGRADE_THEN_FAIL+"|"+AUTO_UPGRADE_THEN_EXEC+"<command-to-run-split-args-with-commas>"+System.lineSeparator()+
					(showTenantOptions
					?   "  --"+TENANT_HEADER_CLI_ARG+"=<tenant-header>"+System.lineSeparator()+
						"  --"+TENANT_ID_CLI_ARG+"=<tenant-id>"+System.lineSeparator()
					: ""));
			System.exit(1);
	}
	
	/**
	 * Falls back to a File named "missing" when Spring cannot find the code source, so callers
	 * always receive a non-null File.
	 */
	private File getEnclosingJarFile() {
		final ApplicationHome home = new ApplicationHome(getClass());
	    File source = home.getSource();
	    return source != null ? source: new File("missing");
	}

	/**
	 * Warning System.exit in case of error
	 */
	private String readOrSetAgentId() {
		// The id is kept in ".rmAgentId" in the user's home folder, which must exist and be both
		// readable and writable; otherwise the process exits with code 1.
		File parentFolder = new File(System.getProperty("user.home"));
		if (!parentFolder.exists()) {
			log.error(RMAgentNLSMessages.instance.getMessage("ERROR_NO_USER_HOME_FOLDER", Locale.getDefault(),parentFolder.getAbsolutePath()));
			System.exit(1);
		}
		if (!parentFolder.canRead() || !parentFolder.canWrite()) {
			log.error(RMAgentNLSMessages.instance.getMessage("ERROR_NO_PRIVILEGES_USER_HOME_FOLDER", Locale.getDefault(),parentFolder.getAbsolutePath()));
			System.exit(1);
		}

		File agentIdFile = new File(parentFolder,".rmAgentId");
		if (agentIdFile.exists()) {
			try (BufferedReader br = new BufferedReader(new FileReader(agentIdFile))) {
				String existingId = br.readLine();// read the first line only
				// Only the first line counts. An empty file or an empty first line falls through
				// and gets a fresh UUID written over it.
				if (existingId != null && !existingId.isEmpty()) {
					return existingId;
				}
			} catch (FileNotFoundException e) {
				log.error(RMAgentNLSMessages.instance.getMessage("ERROR_NO_READ_PRIVILEGES_FILE", Locale.getDefault(),agentIdFile.getAbsolutePath()),e);
				System.exit(1);
			} catch (IOException e) {
				log.error(RMAgentNLSMessages.instance.getMessage("ERROR_NO_READ_PRIVILEGES_FILE", Locale.getDefault(),agentIdFile.getAbsolutePath()),e);
				System.exit(1);
			}
		}
		// if we reach this point we have to write the new file.
		
		String agentId = UUID.randomUUID().toString();
		// FileWriter replaces any existing content, so the new id becomes the only line of the
		// file.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(agentIdFile))) {
			bw.write(agentId);
			bw.newLine();
		} catch (IOException e) {
			log.error(RMAgentNLSMessages.instance.getMessage("ERROR_NO_WRITE_PRIVILEGES_FILE", Locale.getDefault(),agentIdFile.getAbsolutePath()),e);
			System.exit(1);
		}
		return agentId;
	}

	public static void main(String[] args) throws Exception {
		// Starts the Spring context, which then calls run with these arguments.
		SpringApplication.run(RMAgentApplication.class, args);
	}

}
