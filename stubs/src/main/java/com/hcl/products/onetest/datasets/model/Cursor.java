/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the JSON body that opens a cursor on the server.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Cursor {

	private String cursorId;
	private ShareModeEnum shareMode;
	private AccessModeEnum accessMode;
	private FetchModeEnum fetchMode;
	private boolean wrap;

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private final Cursor cursor = new Cursor();

		public Builder cursorId(String cursorId) {
			cursor.cursorId = cursorId;
			return this;
		}

		public Builder shareMode(ShareModeEnum shareMode) {
			cursor.shareMode = shareMode;
			return this;
		}

		public Builder accessMode(AccessModeEnum accessMode) {
			cursor.accessMode = accessMode;
			return this;
		}

		public Builder fetchMode(FetchModeEnum fetchMode) {
			cursor.fetchMode = fetchMode;
			return this;
		}

		public Builder wrap(boolean wrap) {
			cursor.wrap = wrap;
			return this;
		}

		public Cursor build() {
			return cursor;
		}
	}
}
