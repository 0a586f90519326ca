/*
 * Stand-in for the host's statistics core: a run's statistics session file is read as Java
 * properties, one asset path per name (testLog=/Project/run.execution).
 */
package com.ibm.rational.test.lt.execution.stats.core;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFile;

import com.ibm.rational.test.lt.execution.stats.PersistenceException;
import com.ibm.rational.test.lt.execution.stats.core.session.IStatsSession;

public class ExecutionStatsCore {

	public static final ExecutionStatsCore INSTANCE = new ExecutionStatsCore();

	private final SessionManager sessionManager = new SessionManager();

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public static class SessionManager {

		public IStatsSession loadStatsSession(IFile file) throws PersistenceException {
			final Properties assets = new Properties();
			try (InputStream in = file.getContents()) {
				assets.load(in);
			} catch (Exception e) {
				throw new PersistenceException("cannot load " + file.getFullPath(), e); //$NON-NLS-1$
			}
			return new IStatsSession() {
				@Override
				public String getAssetPath(String asset) {
					return assets.getProperty(asset);
				}

				@Override
				public void close() {
				}
			};
		}
	}
}
