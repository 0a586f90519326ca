package com.hcl.test.remote.client.gatherer;

import com.hcl.test.hostname.HostnameTools;
import com.hcl.test.remote.client.callable.tools.CallableProxy;
import com.hcl.test.remote.client.callable.tools.RemoteClientCallableFactory;
import com.hcl.test.remote.client.gatherer.nls.RemoteClientNLSMessages;
import com.hcl.test.remote.client.http.tools.RemoteClientHttpsException;
import com.hcl.test.remote.client.rest.RemoteClientNotFoundException;
import com.hcl.test.remote.client.rest.RemoteRestClient;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

import java.net.URI;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * This class is responsible of gathering tasks from a "service" and then
 * executing them using an instance of {@link RemoteClientCallableFactory}.
 *
 */
public class RemoteTaskGatherer {
	private static final long RETRY_MILLIS = Long.getLong(RemoteTaskGatherer.class.getName() + ".retryOnFailureAfterMillis", 5000);

	private static Log log = LogFactory.getLog(RemoteTaskGatherer.class);

	private RemoteTaskGathererSettings settings;
	private RemoteClientCallableFactory callableFactory;
	private RemoteRestClient remoteRestClient;
	private RemoteClient client;

	/**
	 * The constructor to be called providing service and callable information
	 *
	 * @param settings Settings relative to the remote task gatherer
	 * @param remoteClient Information on the actual remote client.
	 * @param callableFactory The callable factory in case real implementations
	 * 		of remote callable are not the one in the factory: the factory
	 * 		has to publish the exact decision made for implementing
	 * 		the callable methods for remote tasks to be executed properly.
	 * @param restTemplate The Rest template used by the {@link RemoteRestClient}.
	 */
	public RemoteTaskGatherer(RemoteTaskGathererSettings settings, RemoteClient remoteClient, RemoteClientCallableFactory callableFactory, RestTemplate restTemplate) {
		this.settings = settings;
		this.remoteRestClient = new RemoteRestClient(settings.getServiceBaseUrl(), restTemplate);

		if (settings.getTenantHeader() != null) {
			this.remoteRestClient.withHeader(settings.getTenantHeader(), settings.getTenantId());
		}

		this.client = remoteClient;
		this.client.setHostname(HostnameTools.getHostname());
		this.callableFactory = callableFactory;
	}

	/**
	 * Starts this remote task gatherer (which runs through the loop() method below) <br/>
	 * If a Runnable is provided, this runnable will be executed upon "first" bind.
	 *
	 * @param onSuccessfulStartup Runnable that can be launched as a block of code executed upon binding.
	 * @param onServiceAvailable Runnable that can be launched as a block of code executed for each availability detection.
	 * @param errorMessageSuffix Suffix added to error and warning messages.
	 */
	@SuppressWarnings("null")
	public void loop(Runnable onSuccessfulStartup, Runnable onServiceAvailable, String errorMessageSuffix) {
		boolean firstSuccessfulStartup = true;
		boolean showServiceAvailable = true;

		// the following boolean ensures that we don't loop on two consecutive recording with the same state (unavailable/available)
		boolean showServiceUnavailable = true;

		while (!Thread.interrupted()) {
			try {
				if (showServiceAvailable) {
					long lastStartCheckTimestamp = System.currentTimeMillis();

					while (!remoteRestClient.checkServiceAvailable()) {
						if (showServiceUnavailable) {
							log.warn(System.lineSeparator()
									+ RemoteClientNLSMessages.instance.getMessage("RETRY_MESSAGE", Locale.getDefault(), new Object[] { settings.getServiceBaseUrl(), NumberFormat.getInstance().format(RETRY_MILLIS / 1000.0) })
									+ errorMessageSuffix);

							showServiceUnavailable = false;
						}

						try {
							long retry = RETRY_MILLIS;
							long timestamp = System.currentTimeMillis();

							retry = lastStartCheckTimestamp + retry - timestamp;
							log.trace("retry: " + RETRY_MILLIS + "; fixed as " + retry);

							if (retry > 0) {
								Thread.sleep(retry);
							}

							lastStartCheckTimestamp = System.currentTimeMillis();
						} catch (InterruptedException ie) {
							return;
						}
					}

					if (firstSuccessfulStartup) {
						firstSuccessfulStartup = false;

						if (onSuccessfulStartup != null) {
							onSuccessfulStartup.run();
						}
					} else {
						log.info(System.lineSeparator()
								+ RemoteClientNLSMessages.instance.getMessage("BOUND_MESSAGE", Locale.getDefault(), new Object[] { settings.getServiceBaseUrl() }));
					}

					if (onServiceAvailable != null) {
						onServiceAvailable.run();
					}

					showServiceAvailable = false;
					showServiceUnavailable = true;
				}

				log.trace("calling gatherTask...");

				URI task = remoteRestClient.gatherTask(client);

				if (task != null) {
					log.trace("gatherTask returned with taskUri " + task);
				}

				if (task != null) {
					log.trace("Got a task, handling it...");
					new Thread(() -> handleTask(task)).start();
				}
			} catch (ResourceAccessException e) {
				if (showServiceUnavailable) {
					log.warn(System.lineSeparator() + "Service at " + settings.getServiceBaseUrl() + " is not responding, retrying every " + NumberFormat.getInstance().format(RETRY_MILLIS / 1000.0) + " seconds...");
					showServiceUnavailable = false;
					showServiceAvailable = true;
				}
			} catch (HttpClientErrorException e) {
				if (e.getStatusCode().equals(HttpStatus.FORBIDDEN)) {
					log.error("Service access is forbidden; check if tenant access is configured and, if so, provide tenant information from command-line");

					System.exit(1);
				}

				log.error(e.getMessage(), e);
				break;
			} catch (RemoteClientHttpsException e) {
				throw e;
			} catch (RemoteClientNotFoundException e) {
				throw e;
			} catch (RestClientException e) {
				log.error(e.getMessage(), e);
				break;
			} catch (Throwable t) {
				log.error("Failed to start agent: ", t);
				break;
			}
		}
	}

	/**
	 * Handle the task specified by the parameter as a URI
	 *
	 * @param taskUri The URI representing the specified task.
	 */
	@SuppressWarnings("javadoc")
	private void handleTask(URI taskUri) {
		try {
			RemoteTask remoteTask = remoteRestClient.getTask(taskUri);

			if (remoteTask.getOperation().equals("checkConnectivity")) {
				log.trace("responding to a connectivity check");
				remoteRestClient.setTaskResult(taskUri, new RemoteTaskResult());
			} else {
				log.trace("executing " + remoteTask);

				CallableProxy proxy = callableFactory.getProxyFor(remoteTask.getCallable());

				if (proxy != null) {
					RemoteTaskResult result = proxy.proxyCall(remoteTask);

					log.trace(" -> got result " + result);
					remoteRestClient.setTaskResult(taskUri, result);
				} else {
					log.error("No proxy setup for " + remoteTask.getCallable());

					RemoteTaskResult result = new RemoteTaskResult();

					result.setThrowable(new UnsupportedOperationException("No proxy setup for " + remoteTask.getCallable()));
					remoteRestClient.setTaskResult(taskUri, result);
				}
			}
		} catch (Throwable t) {
			// the server is told, so that its caller gets the error instead of waiting for a time-out
			log.error("Failed to handle task " + taskUri, t);

			RemoteTaskResult result = new RemoteTaskResult();

			result.setThrowable(new RuntimeException(t.toString()));
			try {
				remoteRestClient.setTaskResult(taskUri, result);
			} catch (RestClientException e) {
				log.error("Failed to send the failure of task " + taskUri, e);
			}
		}
	}
}
