package com.hcl.test.qs.resultsregistry;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A report that can provide actual content
 */
public interface IReportDetailsWithContents extends IReportDetails {

    /**
     * Fill in the report contents.
     * 
     * @param zout
     *            stream to fill contents
     */
    public void fillContent(ZipOutputStream zout, IProgressMonitor monitor) throws IOException;

}
