/*
 * Resolves the sources storage directory on first use and caches it. A JNDI lookup gives a base
 * directory, and a "sources" folder is resolved under it and created if absent. If the lookup
 * fails, the process working directory is used instead.
 */
package com.hcl.test.rm.service.core.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RMFileStorageConfiguration implements IRMFileStorageConfiguration {

	private static Log log = LogFactory.getLog(RMFileStorageConfiguration.class);

	private static final String STORAGE_VAR = "rms/user/dir";
	private static final String STORAGE_FOLDER = "sources";

	private Path sourceStorage;

	@Override
	public Path getSourcesStoragePath() {
		// The path is cached after it is resolved, and later calls return it unchanged. If
		// directory creation throws, the field stays null, so the next call tries again.
		if (sourceStorage == null) {
			try {
				InitialContext context = new InitialContext();
				String dir = (String) context.lookup(STORAGE_VAR);
				Path path = Paths.get(dir).resolve(STORAGE_FOLDER);
				if (!Files.exists(path)) {
					Files.createDirectories(path);
				}
				sourceStorage = path;
			} catch (IOException e) {
				// Directory creation failures are rethrown unchecked and reach the caller.
				throw new RuntimeException(e);
			} catch (NamingException e) {
				// The fallback uses user.dir itself, without a "sources" subfolder, and creates
				// nothing.
				Path currentRelativePath = Paths.get(System.getProperty("user.dir"));
				sourceStorage = currentRelativePath.toAbsolutePath();
			}
			log.info("Storage is "+sourceStorage);
		}
		return sourceStorage;
	}

}
