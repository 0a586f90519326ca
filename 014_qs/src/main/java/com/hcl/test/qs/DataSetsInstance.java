package com.hcl.test.qs;

import com.hcl.test.qs.datasets.DataSetServices;
import com.hcl.test.qs.status.DataSetsStatus;
import com.hcl.test.qs.status.ServerStatus;

import java.net.URL;

/**
 * Holds off handing out DataSetServices until the server has been polled once; the wait happens on
 * the first getInstance() call only.
 */
public class DataSetsInstance extends ServerInstance {

    private boolean serverTested;

    public DataSetsInstance(URL url, String offlineToken) {
        super(url, offlineToken);
        serverTested = false;
    }

    public DataSetServices getInstance() {
        if (!serverTested) {
            testServer();
        }
        return new DataSetServices(this);
    }

    /**
     * Tests the server and waits while it is not available.
     */
    private void testServer() {
        // Here, we ignore possible errors (if the server cannot be reached for instance)
        try {
            int maxCount = 10;
            int count = 0;
            // Status is forced on every pass; stops at the first OK, otherwise after 10 sleeps of
            // 10 s (about 100 s plus check time).
            while (!super.getStatus(true).isOK() && count++ < maxCount) {
                Thread.sleep(10 * 1000); // sleep 10 seconds
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            try {
                // Let's wait a little bit longer here
                Thread.sleep(60 * 1000 * 1); // sleep 60 seconds * 1 (minutes)
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
            }
        }
        // Set even when the server never became OK, so later calls never wait again.
        serverTested = true;
    }

    @Override
    protected void setupStatusChecks(ServerStatus status) {
        status.get(DataSetsStatus.class);
    }

}
