package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.internal.HqsPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Runs an operation that may throw in a progress dialog; a failure is shown to the user and
 * logged, a cancellation ends it quietly.
 */
public class DialogRunnableWithProgress implements IRunnableWithProgress {

	/** An operation reporting to a progress monitor, which may throw. */
	@FunctionalInterface
	public interface UnsafeRunnable {
		void run(IProgressMonitor monitor) throws Exception;
	}

	private final UnsafeRunnable runnable;

	public DialogRunnableWithProgress(UnsafeRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			runnable.run(monitor);
		} catch (OperationCanceledException e) {
			throw new InterruptedException();
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			throw new InvocationTargetException(e);
		}
	}

	/** Runs the operation in a progress dialog over the shell and waits for its end. */
	public static void run(UnsafeRunnable runnable, Shell shell) {
		try {
			new ProgressMonitorDialog(shell).run(true, true, new DialogRunnableWithProgress(runnable));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			StatusManager.getManager().handle(HqsPlugin.getStatus(cause.getLocalizedMessage(), cause),
					StatusManager.SHOW | StatusManager.LOG);
		} catch (InterruptedException e) {
			// canceled by the user
		}
	}
}
