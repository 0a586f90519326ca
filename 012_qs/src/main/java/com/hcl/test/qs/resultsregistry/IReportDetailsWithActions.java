package com.hcl.test.qs.resultsregistry;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implemented by reports that need to take action before/after publish.
 * <p>
 * The methods are called before and after the report contents are published.
 * <p>
 * If {@link #prepublish} fails immediately after starting work, it need not fix
 * up the state before throwing, {@link #cancel} will be called when necessary.
 * If work is done and passed on and can't be reversed it need not call cancel.
 * <p>
 * {@link #commit} will be called when "finishing" up publish. It should not
 * clear any state, in case there is a publish failure during other reports and
 * they need to cancel this report.
 * <p>
 * {@link #cancel} is called with any failure (prepublish, publish, or commit)
 * occurs along the way.
 */
public interface IReportDetailsWithActions extends IReportDetails {

	/**
	 * Reports will be prepared inside a monitor worked to the weight specified
	 * by {@link #getPrepublishWeight()}. If the report should not be included
	 * the weight should be zero.
	 * <p>
	 * Cancel should only be called in circumstances where no work has happened.
	 * If this fails after making changes it should roll-back the changes
	 * immeditaly.
	 * 
	 * @param v1Requested
	 *            Whether the v1 representation of this result should be
	 *            included, this value should pass through to any
	 *            implementations of {@link #getAlternateVersion(int)}.
	 * @throws IOException
	 *             Failure while preparing
	 * @throws PublishCanceledException
	 *             When prepublish is causing the upload to be canceled
	 * 
	 */
	public void prepublish(IResultsRegistryServer server, boolean v1Requested, IProgressMonitor monitor)
			throws IOException, PublishCanceledException;

	/**
	 * Called after publish is complete
	 * 
	 * commit will be called when successfully complete. Any failure more
	 * failure above will result in {@link #cancel} rather then a partial
	 * commit.
	 * 
	 * @throws IOException
	 */
	public void commit(IProgressMonitor monitor) throws IOException;

	/**
	 * Called when this report is given up and no further work will be committed
	 */
	public void cancel(IProgressMonitor monitor);

	/**
	 * Reports will be prepared with an equal weight unless all are zero in which
	 * case they are not prepared
	 * 
	 * @return The weigth to give 1/2/4 respectively [off/prompt/on]
	 */
	public int getPrepublishWeight();

	/**
	 * Reports will be committed with an equal weight (but zero weight is still
	 * committed)
	 * 
	 * @return the weight to give 1/1/1 respectively [off/prompt/on]
	 */
	public int getCommitWeight();

	/**
	 * Reports will be cancelled with an equal weight unless all are zero in
	 * which case they are not cancelled
	 * 
	 * @return the weight to give 1/1/1 respectively [off/prompt/on]
	 */
	public int getCancelWeight();

}
