/*
 * Stand-in for the host workbench's run data contributor: the run controller initialises it with
 * the run's test suite and statistics output, launches it when enabled, and stops or kills it at
 * the end of the run; the contributor tells when it has ended.
 */
package com.ibm.rational.test.lt.execution.ui.controllers;

import com.ibm.rpa.internal.core.IStatsOutput;

import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;

public abstract class AbstractRPTDataContributor {
	private volatile boolean ended;

	public abstract void init(ITestSuite suite, IStatsOutput output, boolean bIsRemoteWB, String strRemoteWorkbench,
			boolean bCloudLaunch);

	public abstract boolean isEnabled();

	public abstract void launch();

	public abstract void stop();

	public abstract void kill();

	protected void notifyContributorEnded() {
		ended = true;
	}

	public boolean isEnded() {
		return ended;
	}
}
