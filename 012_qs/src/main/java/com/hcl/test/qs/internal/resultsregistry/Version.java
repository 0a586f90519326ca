package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.resultsregistry.IVersion;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

// If the result registry does not return content type information,
// the version 1 content types are assumed.
@SerializableType
public class Version implements IVersion {

		
	/**
	 * These stand in for the content types when the server sends none. Each stub reports version
	 * 0.
	 */
	private static final List<IContentType> V1_CONTENT_TYPES =
			Arrays.asList(new ContentTypeStub("report/external"), new ContentTypeStub("report/static"), new ContentTypeStub("report/analytics"));
	
	/**
	 * API_VERSION is the version this client speaks. SUPPORTED_VERSION is the lowest server
	 * version it accepts.
	 */
	private static final int API_VERSION = 2;
	private static final int SUPPORTED_VERSION = 1;

	@Attribute
	public Integer current;
	@Attribute
	public Integer supported;

	@Attribute
	public List<ContentType> contentTypes;

	@SerializableType
	public static class ContentType implements IContentType {
		@Attribute
		public String id;

		@Attribute
		public int current;
		@Attribute
		public int supported;

		@Override
		public String getId() {
			return this.id;
		}

		@Override
		public int getVersion() {
			return this.current;
		}

		@Override
		public int getSupportedVersion() {
			return this.supported;
		}

		@Override
		public boolean isVersionSupported(int version) {
			// The range is inclusive at both ends. With current 3 and supported 1, versions 1 to 3
			// pass.
			return (version <= getVersion() && version >= getSupportedVersion());
		}

		@Override
		public int getOptimalVersion(int clientVersion, int clientMinVersion) {
			// Example: client 3 with minimum 2, against a server at current 2 and supported 1,
			// gives min(3, 2) = 2. A client minimum of 3 gives -1.
			if (clientMinVersion > getVersion()) {
				// Server version is too low for the client
				return -1;
			} else if (clientVersion < getSupportedVersion()) {
				// Client version is too low for the server
				return -1;
			} else {
				// Else pick the lower of clientVersion and getVersion
				return Math.min(clientVersion, getVersion());
			}
		}
	}

	@Override
	public int getServerVersion() {
		// A missing version is reported as 0.
		return current == null ? 0 : current;
	}

	@Override
	public int getServerSupportedVersion() {
		return supported == null ? 0 : supported;
	}

	@Override
	public int getClientVersion() {
		return API_VERSION;
	}

	@Override
	public boolean isServerSupported() {
		return getOptimalVersion() >= 0;
	}

	private int getOptimalVersion() {
		// Example: a server with current 3 and supported 1 gives min(2, 3) = 2. A server with
		// supported 3 gives -1.
		if (SUPPORTED_VERSION > getServerVersion()) {
			// Server version is too low for the client
			return -1;
		} else if (API_VERSION < getServerSupportedVersion()) {
			// Client version is too low for the server
			return -1;
		} else {
			// Else pick the lower of API_VERSION and current
			return Math.min(API_VERSION, getServerVersion());
		}
	}

	public String getVersionError() {
		// This is stricter than isServerSupported. A server at current 1 gets QS_VERSION_TOO_LOW
		// here, even though getOptimalVersion would pick 1.
		if (getServerSupportedVersion() > getClientVersion()) {
			return Messages.QS_VERSION_TOO_HIGH;
		} else if (getServerVersion() < getClientVersion()) {
			return Messages.QS_VERSION_TOO_LOW;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.resultsregistry.IVersion#getContentTypeSupport()
	 */
	@Override
	public IContentType getContentTypeSupport(String id) {
		// Without a server list, only the three version 1 ids match. Any other id gives null.
		if (contentTypes == null) {
			return V1_CONTENT_TYPES.stream().filter(ct -> ct.getId().equals(id)).findFirst().orElse(null);
		}
		return contentTypes.stream().filter(o -> id.equals(o.id)).findFirst().orElse(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.resultsregistry.IVersion#getSupportedContentTypes()
	 */
	@Override
	public Collection<IContentType> getSupportedContentTypes() {
		if (contentTypes == null) {
			return V1_CONTENT_TYPES;
		}
		return Collections.unmodifiableList(contentTypes);
	}

	/**
	 * A version 1 content type. It accepts version 0 only, and any client that requires a minimum
	 * above 0 gets -1.
	 */
	private static class ContentTypeStub implements IContentType {
		private final String id;

		public ContentTypeStub(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return this.id;
		}

		@Override
		public int getVersion() {
			return 0;
		}

		@Override
		public int getSupportedVersion() {
			return 0;
		}

		@Override
		public boolean isVersionSupported(int version) {
			return version == 0;
		}

		@Override
		public int getOptimalVersion(int clientVersion, int clientMinVersion) {
			if (clientMinVersion > 0) {
				// Server version is too low for the client
				return -1;
			} else {
				return 0;
			}
		}
	}
}
