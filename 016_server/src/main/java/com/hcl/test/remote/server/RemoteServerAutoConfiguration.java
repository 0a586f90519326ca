package com.hcl.test.remote.server;

import org.springframework.context.annotation.ComponentScan;

/**
 * Class to be called for initializing the automatic spring boot configuration.
 */
@ComponentScan
public class RemoteServerAutoConfiguration {
}
