package com.hcl.test.qs.status;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import com.hcl.test.qs.URInstance;

public class ServerStatusTest {

	@Test
	public void projectsCheckedFirstOnAServerThatIsDownGiveTheConnectionError() throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ServerStatus status = new ServerStatus();
		status.get(UnifiedReportingProjects.class);

		status.checkServer(new URInstance(new URL("http://localhost:" + port + "/")), new NullProgressMonitor());

		assertFalse(status.isOK());
		assertNotNull(status.getError());
	}

}
