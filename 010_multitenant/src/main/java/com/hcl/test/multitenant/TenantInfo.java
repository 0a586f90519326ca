/*
 * Holds a tenant's id and name, rejecting null in both setters, and compares and hashes instances
 * by the two values together.
 */
package com.hcl.test.multitenant;

/**
 * POJO Class to hold tenantId and tenantName
 * 
 * 
 */
public class TenantInfo {

	private String tenantId;
	private String tenantName;

	public void setTenantId(String tenantId) {
		// Rejecting null here means that once a field is set, hashCode and equals never meet a
		// null value in it.
		if (tenantId == null) {
			throw new UnsupportedOperationException(
					"null tenantId not supported");
		}
		this.tenantId = tenantId;
	}

	public String getTenantId() {
		return this.tenantId;
	}

	public void setTenantName(String tenantName) {
		if (tenantName == null) {
			throw new UnsupportedOperationException(
					"null tenantName not supported");
		}
		this.tenantName = tenantName;
	}

	public String getTenantName() {
		return this.tenantName;
	}

	@Override
	public int hashCode() {
		// Both setters must have run first, since the fields start null.
		return this.tenantId.hashCode() ^ this.tenantName.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Equal only when the ids and the names both match.
		if ((other instanceof TenantInfo)
				&& ((TenantInfo) other).tenantId.equals(this.tenantId)) {
			if (((TenantInfo) other).tenantName.equals(this.tenantName)) {
				return true;
			}
		}
		return false;
	}

}
