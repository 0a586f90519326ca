/*
 * Checks the error paths of the server status classes: a ServerStatus asked for the projects check
 * against a port where nothing listens ends not OK and carries an error, and a
 * ServerAvailabilityStatus check whose monitor is already canceled throws
 * OperationCanceledException.
 */
package com.hcl.test.qs.status;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.Test;

import com.hcl.test.qs.URInstance;
import com.hcl.test.testserver.TestServer;

public class ServerStatusTest {

	@Test
	public void projectsCheckedFirstOnAServerThatIsDownGiveTheConnectionError() throws IOException {
		int port;
		// Binding port 0 and then closing the socket yields a port with nothing listening, so the
		// connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ServerStatus status = new ServerStatus();
		// Requests the UnifiedReportingProjects status before checkServer, the case this test
		// covers.
		status.get(UnifiedReportingProjects.class);

		status.checkServer(new URInstance(new URL("http://localhost:" + port + "/")), new NullProgressMonitor());

		assertFalse(status.isOK());
		assertNotNull(status.getError());
	}

	@Test(expected = OperationCanceledException.class)
	public void checkCanceledByTheUserIsCanceled() throws IOException {
		TestServer server = new TestServer(0).start();
		try {
			NullProgressMonitor pm = new NullProgressMonitor();
			// The monitor is canceled before the call, so the check must end in
			// OperationCanceledException; finally stops the server either way.
			pm.setCanceled(true);
			new ServerAvailabilityStatus().checkServer(new URInstance(new URL("http://localhost:" + server.getPort() + "/")),
					Collections.emptyList(), pm);
		} finally {
			server.stop();
		}
	}
}
