package com.hcl.test.rm.linuxprocfs;

import com.hcl.test.rm.model.RMObservableContainer;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Paths given to these methods are relative to the /proc root, so an implementation can map them
 * onto another folder or onto canned data, as tests and mocks do.
 */
public interface ILinuxProcFSProvider {
	
	/**
	 * Filter deciding whether an entry, given by its name, is accepted.
	 */
	@FunctionalInterface
	interface EntryFilter {
		/**
		 * Receives only the entry's name, not its full path; returning false leaves the entry out.
		 */
		boolean accept(String fileName);
	}
	
	/**
	 * Returns an InputStream pointing to the content of a file in the /proc folder hierarchy. The path following the 
	 * /proc. For example, <code>stat</code> will point to /proc/stat for a 'normal' implementation, whereas something else
	 * would be used for tests and mocks.
	 * @param shortenedPath is the path in the filesystem below the /proc root folder.
	 * @return an InputStream that can be used to read the contents of the file
	 */
	public InputStream getInputStreamFor(String shortenedPath) throws FileNotFoundException;
	
	/**
	 * Reads all network interfaces, creating the data objects under the given parent container.
	 */
	public void readAllNetworkInterfaces(RMObservableContainer parent);
	
	/**
	 * Returns the list of /proc/[pid] folders. This is useful to process every process registered in /proc/
	 * @return an array of strings with the process identifiers
	 */
	public String[] listPidFolders(String folder);
	
	/**
	 * Reads all storage devices in the /sys/block folder, creating the data objects as required.
	 */
	public void readAllStorageDevices(RMObservableContainer parent,LinuxProcFsSource source);

	/**
	 * Check whether an entry exists in the procfs
	 * @param folder is the path in the filesystem below the /proc root folder.
	 * @return true if the entry exists
	 */
	public boolean exists(String folder);
	
	/**
	 * Returns a timestamp, by default System.currentTimeMillis(), that can be used over all data in the system. Tests can use
	 * other implementations, of course. 
	 */
	public long getTimestamp();
	
}
