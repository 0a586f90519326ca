/*
 * Builds the REST URLs for a dataset service and holds the connection flags for one project.
 * Settings are gathered through the nested builder's chained with-methods, and build() checks the
 * required ones before returning an anonymous implementation. That implementation reads the
 * builder's fields each time a method runs, so a with-call made after build() changes what the
 * built config returns. Every URL builder starts from buildProjectsURL, which joins scheme, host,
 * optional port, prefix and project id.
 */
package com.hcl.test.datasets.client;

public interface DSRestClientConfig {
	public String buildServerInstanceURL();
	public String buildProjectsURL(String append);
	public String buildSecurityURL(String publicKey, String classificationID);
	public String buildURL(String datasetId, String append, String cursor);
	public String buildDatasetIdFromAssetId(String assetId);
	public String getOptionalToken();
	public boolean isOnetestServer();
	public boolean isSecure();

	public class DSRestClientConfigBuilder {
		String projectId;
		String token;
		String branchId;
		String host;
		int port;
		/**
		 * Boxed Boolean flags stay null until set, so build() can tell a missing flag from false;
		 * the int port defaults to 0, which the URL builders treat as no port.
		 */
		Boolean isSecure;
		Boolean isOnetestServer;
		String endpointPrefix;
		public DSRestClientConfig build() {
			assertNotNull("projectId", projectId);
			assertNotNull("host", host);
			assertNotNull("endpointPrefix", endpointPrefix);
			assertNotNull("isSecure", isSecure);
			assertNotNull("isOnetestServer", isOnetestServer);
			if(!endpointPrefix.endsWith("/")) {
				throw new IllegalArgumentException("Expecting endpointPrefix to end with /");
			}
			return new DSRestClientConfig() {
				@Override
				public String buildDatasetIdFromAssetId(String assetId) {
					// branchId is not checked in build, so an unset branch is left out of the
					// query.
					return buildProjectsURL("/datasets/?"+(branchId!=null ? "branch="+branchId+"&" : "")+"assetId="+assetId);
				}
				@Override
				public String buildServerInstanceURL() {
					return (isSecure ? "https://" : "http://") + host + (port != 0 ? ":" + port : "");
				}
				@Override
				public String buildProjectsURL(String append) {
					StringBuilder sb=new StringBuilder();
					if(isSecure) {
						sb.append("https://");
					} else {					
						sb.append("http://");
					}
					sb.append(host);
					if(port!=0) {
						sb.append(new StringBuilder(":").append(port).toString());
					}
					sb.append(endpointPrefix);
					sb.append(projectId);
					sb.append(append);
					return sb.toString(); 
				}
				@Override
				public String buildSecurityURL(String datasetId, String classificationID) {
					StringBuilder sb=new StringBuilder();
					// With classification "c" and dataset "d" this yields the project URL followed
					// by "/secrets/c/value/?key=d".
					sb.append(buildProjectsURL(""));
					sb.append("/secrets/");
					sb.append(classificationID); 
					sb.append("/value/?key=");
					sb.append(datasetId);
					return sb.toString(); 
				}
				@Override
				public String buildURL(String datasetId, String append, String cursor) {
					StringBuilder sb=new StringBuilder();
					sb.append(buildProjectsURL(""));
					sb.append("/datasets/");
					sb.append(datasetId); 
					// With no cursor, append follows the dataset id directly; with cursor "x" the
					// URL ends in "/datasets/d/cursors/x/" before append.
					if(cursor!=null) {
						sb.append("/cursors/");
						sb.append(cursor);
						sb.append("/");
					}
					sb.append(append);
					return sb.toString(); 
				}
				@Override
				public String getOptionalToken() {
					// May return null, since build() does not require a token.
					return token;
				}
				@Override
				public boolean isOnetestServer() {
					return isOnetestServer;
				}
				@Override
				public boolean isSecure() {
					return isSecure;
				}
				
			};
		}
		private void assertNotNull(String field, Object value) {
			if(value==null) {
				throw new IllegalArgumentException(new StringBuilder("Field ").append(field).append(" must be defined").toString()); 
			}
		}
		public DSRestClientConfigBuilder withProjectId(String projectId) {
			this.projectId = projectId;
			return this;
		}
		public DSRestClientConfigBuilder withToken(String token) {
			this.token = token;
			return this;
		}
		public DSRestClientConfigBuilder withBranchId(String branchId) {
			this.branchId = branchId;
			return this;
		}
		public DSRestClientConfigBuilder withHost(String host) {
			this.host = host;
			return this;
		}
		public DSRestClientConfigBuilder withPort(int port) {
			this.port = port;
			return this;
		}
		/**
		 * Boxing the argument into the Boolean field marks the flag as set for build().
		 */
		public DSRestClientConfigBuilder withIsSecure(boolean isSecure) {
			this.isSecure = isSecure;
			return this;
		}
		public DSRestClientConfigBuilder withIsOnetestServer(boolean isOnetestServer) {
			this.isOnetestServer = isOnetestServer;
			return this;
		}
		public DSRestClientConfigBuilder withEndpointPrefix(String endpointPrefix) {
			this.endpointPrefix = endpointPrefix;
			return this;
		}
	}
}
