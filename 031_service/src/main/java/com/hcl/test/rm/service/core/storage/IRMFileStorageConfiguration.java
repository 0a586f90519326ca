/*
 * Supplies the filesystem directory used to store sources.
 */
package com.hcl.test.rm.service.core.storage;

import java.nio.file.Path;

public interface IRMFileStorageConfiguration {

	Path getSourcesStoragePath();

}
