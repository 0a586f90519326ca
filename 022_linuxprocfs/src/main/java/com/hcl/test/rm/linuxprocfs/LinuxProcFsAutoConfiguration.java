package com.hcl.test.rm.linuxprocfs;

import com.hcl.test.rm.extension.EnableRMDataCollectorLookup;

import org.springframework.context.annotation.ComponentScan;

/**
 * Activate LinuxProcFs services. Will cause the loading of the source bean (specified
 * in the data collector declaration using the sourceImpl parameter)
 * and of the data objects associated with it.
 */
@ComponentScan
@EnableRMDataCollectorLookup
public class LinuxProcFsAutoConfiguration {

}
