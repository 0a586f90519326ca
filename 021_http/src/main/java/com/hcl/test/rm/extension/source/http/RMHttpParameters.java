/*
 * Connection settings for an HTTP source, bound to a form. The class annotations lay out the
 * fields in groups, and the security and credential sub-groups declare a dependency on the secure
 * and credentials flags. Validation constraints cover the hostname, the port range and the
 * username. ApiClientBuilder and RestHttpClient read these values to choose a request factory and
 * decide on basic authentication, and createUri turns them into the base address.
 */
package com.hcl.test.rm.extension.source.http;

import com.hcl.test.formhall.annotations.FormDefinition.ChoiceItem;
import com.hcl.test.formhall.annotations.FormDefinition.Depends;
import com.hcl.test.formhall.annotations.FormDefinition.Field;
import com.hcl.test.formhall.annotations.FormDefinition.FieldType;
import com.hcl.test.formhall.annotations.FormDefinition.FieldsGroup;
import com.hcl.test.formhall.annotations.FormDefinition.FieldsGroupArray;
import com.hcl.test.nls.support.annotations.NLSSupportClass;
import com.hcl.test.rm.extension.source.http.nls.RMHttpNLSDialogs;

import java.net.URI;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@FieldsGroupArray({
	@FieldsGroup(name="target-host",titleL10N="TARGET_HOST_GROUP_TITLE"),
	@FieldsGroup(name="security",titleL10N="SECURITY_GROUP_TITLE"),
	@FieldsGroup(name="security-dependencies",depends=@Depends(name="secure")),
	@FieldsGroup(name="credentials"),
	@FieldsGroup(name="credentials-dependencies",depends=@Depends(name="credentials"))
})
@NLSSupportClass(nlsProviderImpl=RMHttpNLSDialogs.class)
public class RMHttpParameters {
	
	@Field(group="target-host", width=8,
			placeholderL10N="HOSTNAME_OR_IPADDRESS")
	@NotEmpty
	private String hostname;
	
	// Offers 80 and 443 as choices. Validation accepts 1 to 65535, but an unset value stays 0, and
	// createUri does not check the range.
	@Field(group="target-host", width=4,
			placeholderL10N="PORT_NUMBER", choiceItems= {@ChoiceItem("80"), @ChoiceItem("443")})
	@NotNull
	@Min(1)
	@Max(65535)
	private int port;
	
	// Selects the https scheme in createUri, and the trusting TLS request factory in both clients.
	@Field(group="security",labelL10N="SECURED")
	private boolean secure;
	
	// Passed as the second argument to TrustingClientHttpsRequestFactory, so it only has an effect
	// when secure is true.
	@Field(group="security-dependencies",labelL10N="TRUST_SELF_SIGNED")
	private boolean trustSelfSignedCertificate;

	// Passed as the first argument to TrustingClientHttpsRequestFactory, and also only applies
	// when secure is true.
	@Field(group="security-dependencies",labelL10N="DO_NOT_VERIFY_HOSTNAME")
	private boolean doNotVerifyHostname;

	// When true, both clients send basic authentication built from the username and password.
	@Field(group="credentials",labelL10N="REQUIRE_CREDENTIALS")
	private boolean credentials;
	
	@Field(group="credentials-dependencies",width=6,
			placeholderL10N="USERNAME")
	@NotEmpty
	private String username;

	// RestHttpClient treats a null password as empty, so user "u" with no password is sent as
	// "u:".
	@Field(group="credentials-dependencies",type=FieldType.password, width=6,
			placeholderL10N="PASSWORD")
	private String password;
	
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
	public String getHostname() {
		return hostname;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setSecure(boolean secure) {
		this.secure = secure;
	}
	
	public boolean isSecure() {
		return secure;
	}
	
	public void setTrustSelfSignedCertificate(boolean trustSelfSignedCertificate) {
		this.trustSelfSignedCertificate = trustSelfSignedCertificate;
	}
	
	public boolean isTrustSelfSignedCertificate() {
		return trustSelfSignedCertificate;
	}
	
	public void setDoNotVerifyHostname(boolean doNotVerifyHostname) {
		this.doNotVerifyHostname = doNotVerifyHostname;
	}
	
	public boolean isDoNotVerifyHostname() {
		return doNotVerifyHostname;
	}
	
	public void setCredentials(boolean credentials) {
		this.credentials = credentials;
	}
	
	public boolean isCredentials() {
		return credentials;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return password;
	}
	
	public URI createUri() throws IllegalArgumentException {
		URI uri = URI.create(new StringBuilder(secure ? "https://" : "http://")
			.append(hostname).append(":").append(port).toString());
		
		return uri;
	}
}
