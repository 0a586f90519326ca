package com.hcl.test.qs;

import com.hcl.test.qs.datasets.DataSetServices;
import com.hcl.test.qs.status.DataSetsStatus;
import com.hcl.test.qs.status.ServerStatus;

import java.net.URL;

public class DataSetsInstance extends ServerInstance {
	private boolean serverTested = false;

	public DataSetsInstance(URL url, String offlineToken) {
		super(url, offlineToken);
	}

	public DataSetServices getInstance() {
		if (!serverTested) {
			testServer();
		}
		return new DataSetServices(this);
	}

	private void testServer() {
		try {
			int count = 0;
			// Each test forces a fresh status request. It runs at most five checks with a 10 s
			// sleep after each of the first four failures, so it waits about 40 s at most. The
			// loop stops at the first OK.
			while (! super.getStatus(true).isOK() && count++ < 4) {
				// server was likely just started, wait for it
				// to load plugins, etc
				Thread.sleep(10000);
			}
		} catch (Exception e) {
			// continue
			// just sleep to wait for it to
			// load plugins, etc
			try {
				// Any failure while checking, including an interrupt, falls back to one fixed 30 s
				// wait.
				Thread.sleep(30000);
			} catch (InterruptedException ex) {}
		}
		// This is set even if the server never reported OK, so the wait happens only once per
		// instance.
		serverTested = true;
	}

	@Override
	protected void setupStatusChecks(ServerStatus status) {
		status.get(DataSetsStatus.class);
	}
}
