/*
 * Streams report bytes to a server upload session. connect POSTs to open the session, writes fill
 * a fixed buffer that is PUT as one chunk when full or on flush, and complete sends the remainder,
 * then POSTs JSON metadata with the session id and total size. Calls must run in that order, and
 * the synchronized methods share the buffer and byte counters.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

public class ResultsOutputStream extends OutputStream {
	// In the number of bytes. Default is 2Mb, max is 20Mb.
	// Can be set with the JVM parameter rptPublishBufferSize
	public static final String PUBLISH_BUFFER_SIZE_SETTING = "rptPublishBufferSize"; //$NON-NLS-1$
	
	private static final String RESOURCE_ID_HEADER = "Resource-Id"; //$NON-NLS-1$
	private static final String UPLOAD_ID_HEADER = "Upload-Id"; //$NON-NLS-1$
	private static final String UPLOAD_SIZE_HEADER = "Upload-Size"; //$NON-NLS-1$
	private static final String LOCATION_HEADER = "Location"; //$NON-NLS-1$

	private static final String CONTENT_OFFSET_HEADER = "content-offset"; //$NON-NLS-1$
	private static final String DIGEST_HEADER = "digest"; //$NON-NLS-1$

	private static final int DEFAULT_BUFFER_SIZE = 2 * 1024 * 1024; // 2 Mb
	private static final int MAX_BUFFER_SIZE = 20 * 1024 * 1024; // 20 Mb
	
	/**
	 * Read once at class load from the rptPublishBufferSize system property and clamped: 0 becomes
	 * 2097152 bytes, 50000000 becomes 20971520, and a non-integer value yields the default.
	 */
	private static int BUFFER_SIZE = DEFAULT_BUFFER_SIZE;

	static {
		BUFFER_SIZE = Integer.getInteger(PUBLISH_BUFFER_SIZE_SETTING, DEFAULT_BUFFER_SIZE);
		if (BUFFER_SIZE < 1) {
			BUFFER_SIZE = DEFAULT_BUFFER_SIZE;
		} else if (BUFFER_SIZE > MAX_BUFFER_SIZE) {
			BUFFER_SIZE = MAX_BUFFER_SIZE;
		}
	}

	/**
	 * bytesCount is the number of valid leading bytes here; totalBytes counts bytes sent in
	 * earlier chunks.
	 */
	private byte[] buffer;
	private int bytesCount = 0;
	private long totalBytes = 0;

	private final ServerInstance qsInstance;
	private String uploadChunkUri;
	private String sessionId;
	private final ResultsRegistryV10.Work work;

	public ResultsOutputStream(ServerInstance qsInstance, ResultsRegistryV10.Work work) {
		this.qsInstance = qsInstance;
		this.work = work;
		this.buffer = new byte[BUFFER_SIZE];
	}

	public synchronized String connect(String uploadUri) throws IOException {
		IServerResponse response = this.qsInstance.createRequest(uploadUri)
				.method("POST") //$NON-NLS-1$
				.send();
		response.expectStatusCode(201, "Create upload session", null); //$NON-NLS-1$
		sessionId = response.getHeaderField(RESOURCE_ID_HEADER);
		// The session id is appended to uploadUri with no separator, and every chunk PUT targets
		// this URI.
		uploadChunkUri = uploadUri + sessionId;
		return response.getHeaderField(LOCATION_HEADER);
	}

	@Override
	public synchronized void write(int b) throws IOException {
		// bytesCount stays at BUFFER_SIZE only if an earlier upload threw, since a full buffer is
		// otherwise flushed at once; writing then restarts at index 0.
		if (bytesCount == BUFFER_SIZE) {
			bytesCount = 0;
		}
		buffer[bytesCount] = (byte) b;
		bytesCount++;
		checkSending();
	}

	private void checkSending() throws IOException {
		if ((bytesCount == BUFFER_SIZE)) {
			flushBuffer();
		}
	}

	public synchronized void flushBuffer() throws IOException {
		uploadChunk();
		// Counters advance only after the upload returns, so each chunk's content-offset is the
		// count before it, e.g. 0 then 2097152 at the default size.
		totalBytes += bytesCount;
		bytesCount = 0;
	}

	@Override
	public synchronized void flush() throws IOException {
		flushBuffer();
	}

	private synchronized String uploadChunk() throws IOException {
		// With nothing pending no request is sent, so flush and complete on an empty buffer do
		// nothing here.
		if (bytesCount == 0) {
			return null;
		}
		byte[] chunkbuffer;
		// A partial buffer is copied to its exact length so the digest and body cover only valid
		// bytes.
		if (bytesCount < BUFFER_SIZE) {
			chunkbuffer = Arrays.copyOf(buffer, bytesCount);
		} else {
			chunkbuffer = buffer;
		}
		IServerResponse response = this.qsInstance.createRequest(uploadChunkUri)
				.method("PUT") //$NON-NLS-1$
				.contentType("application/octet-stream") //$NON-NLS-1$
				.addHeader(CONTENT_OFFSET_HEADER, Long.toString(totalBytes))
				.addHeader(DIGEST_HEADER, digest(chunkbuffer))
				.content(chunkbuffer)
				.send();
		response.expectStatusCode(204, "Report chunk upload", null); //$NON-NLS-1$
		return response.getHeaderField(LOCATION_HEADER);
	}

	public synchronized String complete(String uri, IServerRequest.IContent metadataContent) throws IOException {
		// Flushing first makes Upload-Size include every byte written.
		flush();
		IServerResponse response = this.qsInstance.createRequest(uri)
				.method("POST") //$NON-NLS-1$
				.contentType("application/json") //$NON-NLS-1$
				.bufferedContent(metadataContent)
				.addHeader(UPLOAD_ID_HEADER, sessionId)
				.addHeader(UPLOAD_SIZE_HEADER, Long.toString(totalBytes))
				.send();
		response.expectStatusCode(201, "Session publication", this.work::resultPublished); //$NON-NLS-1$
		return response.getHeaderField(LOCATION_HEADER);
	}

	protected static String digest(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
			// Yields sha= plus the 28-character Base64 of the 20-byte SHA-1 hash; every Java
			// platform provides SHA-1.
			return "sha=" + Base64.getEncoder().encodeToString(md.digest(data)); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

}
