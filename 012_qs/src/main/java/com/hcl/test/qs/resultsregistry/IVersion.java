/*
 * Describes the server and client versions reported by the registry and, for each content type id,
 * which versions each side supports; getOptimalVersion picks one version for a server and client
 * pair.
 */
package com.hcl.test.qs.resultsregistry;

import java.util.Collection;

public interface IVersion {
	public int getServerVersion();

	public int getServerSupportedVersion();

	public int getClientVersion();

	public boolean isServerSupported();

	public IContentType getContentTypeSupport(String id);

	public Collection<IContentType> getSupportedContentTypes();

	public interface IContentType {
		
		public String getId();
		
		public int getVersion();

		public int getSupportedVersion();

		public boolean isVersionSupported(int version);

		/**
		 * @return -1 if either is unsupported, or the appropriate version
		 */
		public int getOptimalVersion(int serverId, int clientId);
	}
}
